package com.quasatix.anytime.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

import com.quasatix.anytime.fragments.TASpeakersFragment;
import com.quasatix.anytime.view.listview.sticky.StickyListHeadersListView;

/**
 * The letter index beside the speakers' list. A touch on a letter shows it in the speakers'
 * indexScroller and scrolls the list to the first row of that letter, which the list's
 * SectionIndexer adapter finds from the letter's character code.
 */
public class Sidebar extends View {

    private static final String DEFAULT_SECTIONS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private StickyListHeadersListView listView;
    private Object[] sections = toSections(DEFAULT_SECTIONS);
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float letterTextSize;

    public Sidebar(Context context) {
        super(context);
        init();
    }

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Sidebar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        letterTextSize = 12 * getResources().getDisplayMetrics().density;
    }

    /**
     * Binds the index to the list; the letters are sized from the screen width in pixels.
     */
    public void setListView(StickyListHeadersListView listView, int widthPixels) {
        this.listView = listView;
        letterTextSize = widthPixels / 30f;
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof SectionIndexer) {
            sections = ((SectionIndexer) adapter).getSections();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float letterHeight = (float) getHeight() / sections.length;
        paint.setTextSize(Math.min(letterTextSize, letterHeight));
        float x = getWidth() / 2f;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), x, letterHeight * (i + 1) - (letterHeight - paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index = (int) (event.getY() * sections.length / getHeight());
                index = Math.max(0, Math.min(sections.length - 1, index));
                String letter = String.valueOf(sections[index]);
                if (TASpeakersFragment.indexScroller != null) {
                    TASpeakersFragment.indexScroller.setText(letter);
                    TASpeakersFragment.indexScroller.setVisibility(View.VISIBLE);
                }
                scrollToLetter(letter);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (TASpeakersFragment.indexScroller != null) {
                    TASpeakersFragment.indexScroller.setVisibility(View.INVISIBLE);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The adapter is read on each touch, since the speakers' page sets a new one on every refresh.
     * A letter with no speaker leaves the list where it is.
     */
    private void scrollToLetter(String letter) {
        if (listView == null || letter.length() == 0) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        if (!(adapter instanceof SectionIndexer)) {
            return;
        }
        int position = ((SectionIndexer) adapter).getPositionForSection(letter.charAt(0));
        if (position != -1) {
            listView.setSelection(position);
        }
    }

    private static Object[] toSections(String letters) {
        String[] result = new String[letters.length()];
        for (int i = 0; i < letters.length(); i++) {
            result[i] = String.valueOf(letters.charAt(i));
        }
        return result;
    }
}
