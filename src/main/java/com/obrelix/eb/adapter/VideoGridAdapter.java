package com.obrelix.eb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.obrelix.eb.model.YoutubeVideo;

import java.util.ArrayList;

/**
 * Adapter für unser Video Grid.
 */
public class VideoGridAdapter extends ArrayAdapter<YoutubeVideo> {

    private int resource;
    private ArrayList<YoutubeVideo> youtubeVideos;

    /**
     * Constructor
     *
     * @param context  {@link Context}
     * @param resource	Layout-Resource für ein Element des Grids.
     */
    public VideoGridAdapter(Context context, int resource, ArrayList<YoutubeVideo> videos) {
        super(context, resource, videos);
        this.resource = resource;
        // The list is kept so getCount can read it; it is the same list passed to the parent
        // class.
        this.youtubeVideos = videos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View mainView;

        /* Wenn das view schon verwendet worden ist, muss das nicht mehr erstellt werden */
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            mainView = inflater.inflate(this.resource, parent, false);
        } else {
            mainView = convertView;
        }

        // The row is returned without binding any video data, so every cell shows the bare layout.
        return mainView;
    }

    /**
     * Gibt die Anzahl der zu Anzeigenden Elementen zurück.
     */
    @Override
    public int getCount() {
        // Throws if the constructor was given a null list.
        return youtubeVideos.size();
    }
}
