package com.quasatix.anytime.web.model;

/**
 * One lecture of a speaker's page, keyed like Recentvideo.
 */
public class SpeakerVideoList extends Recentvideo {
}
