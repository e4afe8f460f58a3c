package com.obrelix.eb.model;

/**
 * A film of the video grid.
 */
public class YoutubeVideo {

    /**
     * The address as listed in the youtube_videos resource array.
     */
    private final String videoUrl;

    public YoutubeVideo(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
