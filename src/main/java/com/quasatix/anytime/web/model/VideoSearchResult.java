package com.quasatix.anytime.web.model;

/**
 * One lecture of a search's results, keyed like Recentvideo.
 */
public class VideoSearchResult extends Recentvideo {

    public String getSpeakername() {
        return getSpeaker();
    }
}
