package com.obrelix.eb.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Background Service: handles creating XML file for Events and Vacancies
 * After Download is finished the service send back a broadcast: {@link com.obrelix.eb.services}.XMLDownloadService.receiver
 */
public class XMLDownloadService extends IntentService {

    private static final String TAG = "XMLDownloadService";
    /**
     * Shared by both downloads in one intent; each downloadFile call sets it on every path before
     * it is read.
     */
    private int result = Activity.RESULT_CANCELED;

    public XMLDownloadService() {
        super("XMLDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent i) {
        Log.i(TAG, "onHandleItem");
        Bundle extras = i.getExtras();
        // An intent without extras is dropped, so no file is fetched and no broadcast is sent.
        if (extras == null) {
            return;
        }

        // the extras are read, but the fixed feed URLs below are downloaded
        i.getStringExtra("urlpath");
        i.getStringExtra("filename");

        // job xml
        downloadFile("http://feeds.example/employerbranding/jobs.xml", "jobs.xml");
        // event xml
        downloadFile("http://feeds.example/employerbranding/events.xml", "events.xml");

    }

    /**
     * Fetches one feed into the cache directory and broadcasts the outcome. Null arguments return
     * without a broadcast.
     */
    private void downloadFile(String urlpath, String filename) {

        if (urlpath == null) {
            return;
        }
        if (filename == null) {
            return;
        }

        InputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;

        // try to start downloading...
        File xmlFile = null;
        try {
            URL url = new URL(urlpath);
            connection = (HttpURLConnection) url.openConnection();
            Log.d(TAG, "url " + url);
            connection.connect();

            // input stream to read file
            input = url.openConnection().getInputStream();
            xmlFile = new File(getCacheDir(), filename);
            long lastMod = connection.getLastModified();
            long lastModXML = xmlFile.lastModified();
            Log.v(TAG, "lastmod connection: " + lastMod);
            Log.v(TAG, "lastmod xml: " + lastModXML);

            // A successful download stamps the file with the server's Last-Modified, so equal
            // times mean the cached copy is current. A missing file also reports 0, hence the
            // exists check.
            if (xmlFile.exists() && lastMod == lastModXML) {
                Log.i(TAG, "Cancel Downloading File (already exists): " + urlpath);
                // local xml is already up to date: report it but do not update anything
                result = Activity.RESULT_FIRST_USER;
            } else {
                Log.i(TAG, "Start Downloading File: " + urlpath);
                if (xmlFile.exists()) {
                    xmlFile.delete();
                }

                output = new FileOutputStream(xmlFile);
                // download the file
                byte data[] = new byte[4096];
                int count;
                // read returns -1 at end of stream, and may fill less than the buffer, so only
                // count bytes are written.
                while ((count = input.read(data)) != -1) {
                    // write data to file
                    output.write(data, 0, count);
                }
                result = Activity.RESULT_OK;
            }
        } catch (Exception e) {
            // error download file
            Log.e(TAG, "download file ", e);
            result = Activity.RESULT_CANCELED;
        }finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e(TAG, "download file ", e);
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    Log.e(TAG, "download file ", e);
                }
            }
        }
        if (xmlFile != null) {
            // set lastModified date from connection to file, unless the download broke off
            if (result != Activity.RESULT_CANCELED) {
                // connection is non-null here, because xmlFile is only assigned after the
                // connection was opened.
                xmlFile.setLastModified(connection.getLastModified());
            }
            // One broadcast per file, so a single intent normally yields two. Nothing is sent if
            // the URL failed before the file was created.
            publishResults(xmlFile.getAbsolutePath(), result);
        }
    }

    /**
     * send result to broadcast reveiver
     * - {@link com.obrelix.eb.services}.XMLDownloadService.receiver
     *
     * @param path file path to filename
     * @param result result code of the download
     */
    private void publishResults(String path, int result) {
        Intent intent = new Intent("com.obrelix.eb.services.XMLDownloadService.receiver");
        intent.putExtra("filepath", path);
        intent.putExtra("result", result);
        sendBroadcast(intent);
    }
}
