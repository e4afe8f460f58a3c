/*
 * Parses a job or event XML feed with a SAX handler that appends a new model object at each item
 * element and hands it the text of each child element. parseJobs and parseEvents differ only in
 * the item name and the list they fill. parse runs the parser, logs any failure, including one
 * thrown from a model's setValue, and always closes the stream, so callers get whatever was
 * collected before an error.
 */
package com.obrelix.eb.manager;

import android.util.Log;

import com.obrelix.eb.model.Event;
import com.obrelix.eb.model.Job;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the job and event feeds: one element a job or event, one child element per value.
 */
public class SAXParser {

    private static final String TAG = "SAXParser";

    public static List<Job> parseJobs(InputStream in) {
        final ArrayList<Job> jobs = new ArrayList<Job>();
        parse(in, new FeedHandler("job") {
            @Override
            void startItem() {
                jobs.add(new Job());
            }

            @Override
            void setValue(String name, String value) {
                // Values only arrive between an item's start and end tags, so the list already
                // holds the item they belong to.
                jobs.get(jobs.size() - 1).setValue(name, value);
            }
        });
        return jobs;
    }

    public static List<Event> parseEvents(InputStream in) {
        final ArrayList<Event> events = new ArrayList<Event>();
        parse(in, new FeedHandler("event") {
            @Override
            void startItem() {
                events.add(new Event());
            }

            @Override
            void setValue(String name, String value) {
                events.get(events.size() - 1).setValue(name, value);
            }
        });
        return events;
    }

    /**
     * On a broken feed the items read up to the error are kept.
     */
    private static void parse(InputStream in, FeedHandler handler) {
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        } catch (Exception e) {
            Log.e(TAG, "could not parse feed", e);
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                Log.e(TAG, "could not close feed", e);
            }
        }
    }

    private abstract static class FeedHandler extends DefaultHandler {

        private final String itemName;
        private boolean inItem;
        /**
         * Non-null only while the text of a child element inside an item is being collected.
         */
        private StringBuilder text;

        FeedHandler(String itemName) {
            this.itemName = itemName;
        }

        abstract void startItem();

        abstract void setValue(String name, String value);

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            if (qName.equals(itemName)) {
                inItem = true;
                startItem();
            } else if (inItem) {
                text = new StringBuilder();
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // SAX may deliver one element's text in several calls, so the pieces are appended
            // rather than assigned.
            if (text != null) {
                text.append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            if (qName.equals(itemName)) {
                inItem = false;
            } else if (inItem && text != null) {
                setValue(qName, text.toString());
            }
            // Clearing here keeps whitespace between elements out of the next value.
            text = null;
        }
    }
}
