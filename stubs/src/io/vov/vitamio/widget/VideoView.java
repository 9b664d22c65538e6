// Stand-in for the Vitamio media renderer, which no registry serves: its video surface. The code
// only inflates it and sets its layout (the audio player plays through MusicService, not here).
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class VideoView extends SurfaceView {
    private static final int VIDEO_LAYOUT_STRETCH = 2;

    private int mVideoLayout = 1;
    private float mAspectRatio = 0;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param layout      0 original size, 1 scaled to fit, 2 stretched to fill, 3 zoomed
     * @param aspectRatio the width/height ratio to keep; 0 means the video's own
     */
    public void setVideoLayout(int layout, float aspectRatio) {
        mVideoLayout = layout;
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // No video is decoded here, so ratio 0 (the video's own) keeps the given space; a given
        // ratio is fitted inside it unless stretching.
        if (mVideoLayout != VIDEO_LAYOUT_STRETCH && mAspectRatio > 0 && width > 0 && height > 0) {
            if (width > height * mAspectRatio)
                width = (int) (height * mAspectRatio);
            else
                height = (int) (width / mAspectRatio);
        }
        setMeasuredDimension(width, height);
    }
}
