package com.quasatix.anytime.view.listview.sticky;

/**
 * The project's name for the sticky-headers library's adapter: getHeaderView and getHeaderId on
 * top of ListAdapter.
 */
public interface StickyListHeadersAdapter extends se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {
}
