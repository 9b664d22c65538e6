package com.quasatix.anytime.web.model;

/**
 * The upcoming holidays section: a heading and its lectures, keyed like WeeklyParasha.
 */
public class UpcomingHolidays extends WeeklyParasha {
}
