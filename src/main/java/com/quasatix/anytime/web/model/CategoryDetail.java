package com.quasatix.anytime.web.model;

/**
 * The "CategoryDetail" object of a sub-topic's lecture list. The screen takes its heading from
 * its own arguments, so no field of it is read.
 */
public class CategoryDetail {

}
