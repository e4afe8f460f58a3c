package com.obrelix.eb.model;

/**
 * One event of the feed; the date reads dd.MM.yyyy.
 */
public class Event {

    private String title;
    private String date;
    private String location;
    private String url;

    /**
     * Sets the value of one feed element (title, date, location, url); others are ignored.
     */
    public void setValue(String name, String value) {
        // Unknown element names leave the event unchanged; a repeated name overwrites the earlier
        // value.
        switch (name) {
            case "title":
                title = value;
                break;
            case "date":
                // Only the date is trimmed; the other values keep their whitespace as read.
                date = value.trim();
                break;
            case "location":
                location = value;
                break;
            case "url":
                url = value;
                break;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getLocation() {
        return location;
    }

    public String getUrl() {
        return url;
    }
}
