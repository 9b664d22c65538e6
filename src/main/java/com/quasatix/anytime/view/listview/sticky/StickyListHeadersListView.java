package com.quasatix.anytime.view.listview.sticky;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The project's name for the sticky-headers library's list, so layouts and code use this package.
 */
public class StickyListHeadersListView extends se.emilsjolander.stickylistheaders.StickyListHeadersListView {

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
