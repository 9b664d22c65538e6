/*
 * Backs a drawer list with sticky section headers. The rows are the drawer_items string array,
 * getHeaderId splits them into two sections at ACCOUNT_SECTION_START, and getHeaderView titles
 * each section from that id. Every row shows its array entry except LOGIN_POSITION, whose text is
 * worked out from the login data each time the row is drawn.
 */
package com.quasatix.anytime.app;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.view.listview.sticky.StickyListHeadersAdapter;
import com.ixrivia.app.R;

/**
 * The drawer's rows, one per drawer_items entry, so row n opens TAMainActivity.selectItem(n). The
 * login row reads Login or Logout; notifyDataSetChanged refreshes it after a login or logout.
 */
public class TASlidingMenuListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * The array text at this position is never shown; getView replaces it with Login or Logout.
     */
    private static final int LOGIN_POSITION = 9;
    /**
     * Rows from this position on are under the second header.
     */
    private static final int ACCOUNT_SECTION_START = 8;

    private LayoutInflater inflater;
    private String[] mDrawerItems;

    public TASlidingMenuListAdapter(Activity activity) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDrawerItems = activity.getResources().getStringArray(R.array.drawer_items);
    }

    @Override
    public int getCount() {
        return mDrawerItems.length;
    }

    @Override
    public Object getItem(int position) {
        return mDrawerItems[position];
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is its position, so ids stay stable only while the array order does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and the text below is always set again, so a recycled row
        // never keeps another row's label.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sliding_menu_list_item, parent, false);
        }
        TextView textViewDrawerItem = (TextView) convertView.findViewById(R.id.textViewDrawerItem);
        if (position == LOGIN_POSITION) {
            // Login data that is null counts as logged out, so before any login this row reads
            // "Login".
            boolean loggedIn = Utils.getLoginData() != null && Utils.getLoginData().getLoginStatus();
            textViewDrawerItem.setText(loggedIn ? "Logout" : "Login");
        } else {
            textViewDrawerItem.setText(mDrawerItems[position]);
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sliding_menu_list_header, parent, false);
        }
        TextView header = (TextView) convertView.findViewById(R.id.textViewDrawerHeader);
        // Section 0 is titled "Lectures" and section 1 "My Account"; for example, position 3 gets
        // "Lectures" and position 9 gets "My Account".
        header.setText(getHeaderId(position) == 0 ? "Lectures" : "My Account");
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Positions 0 to 7 return 0 and positions 8 and up return 1; for example, 7 gives 0 and 8
        // gives 1, which starts the second section.
        return position < ACCOUNT_SECTION_START ? 0 : 1;
    }
}
