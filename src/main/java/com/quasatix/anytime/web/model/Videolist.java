package com.quasatix.anytime.web.model;

/**
 * One lecture of the weekly parasha or upcoming holidays lists, keyed like Recentvideo.
 */
public class Videolist extends Recentvideo {
}
