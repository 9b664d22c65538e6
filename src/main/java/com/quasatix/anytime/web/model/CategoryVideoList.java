package com.quasatix.anytime.web.model;

/**
 * One lecture of a sub-topic, keyed like Recentvideo.
 */
public class CategoryVideoList extends Recentvideo {
}
