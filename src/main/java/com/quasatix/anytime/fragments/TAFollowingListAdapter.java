/*
 * Supplies the rows of a list of followed speakers from a TAFollowingVideoModel. Each row shows
 * the speaker's image, name and lecture count, and carries an unfollow button. getCount sizes the
 * list from the model's speaker list, and getView reads that same list by position, so the list
 * must not shrink between the two calls. Every button shares one click listener held statically by
 * TAFollowingFragment, which tells the speakers apart by the button's tag. Each row's height is
 * fitted to the measured height of its details block.
 */
package com.quasatix.anytime.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasatix.anytime.utils.ImageLoader;
import com.quasatix.anytime.web.model.TAFollowingVideoModel;
import com.ixrivia.app.R;

public class TAFollowingListAdapter extends BaseAdapter {
    /**
     * The activity this adapter's rows are made in.
     */
    private Activity mActivity;

    private LayoutInflater inflater;

    private ImageLoader imageLoader;

    private TAFollowingVideoModel followingData;

    /**
     * Loaded once in the constructor and reused for every row's button, rather than fetched again
     * for each row.
     */
    private Drawable unfollowBtn;

    public TAFollowingListAdapter(Activity activity, TAFollowingVideoModel followingData) {
        mActivity = activity;
        inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.followingData = followingData;
        imageLoader = new ImageLoader(mActivity);

        if (mActivity != null)
            unfollowBtn = mActivity.getResources().getDrawable(R.drawable.unfollowbtn);
    }

    @Override
    public int getCount() {
        // A null model or a null speaker list throws NullPointerException here, which is caught so
        // the list shows no rows.
        try {
            return followingData.getSpeakerFollowing().size();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just the row positions, so the row at position 3 has id 3.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A recycled row is reused as it is and only a first-time row is inflated; every field
        // below is overwritten, so nothing from an earlier speaker stays.
        if (rowView == null)
            rowView = inflater.inflate(R.layout.speaker_main_list_item, null);
        ImageView imageViewSpeakerImage = (ImageView) rowView
                .findViewById(R.id.imageViewSpeakerMainListSpeaker);
        TextView textViewSpeakerName = (TextView) rowView
                .findViewById(R.id.textViewSpeakerMainListSpeakerName);
        TextView textViewLectures = (TextView) rowView
                .findViewById(R.id.textViewSpeakersMainLectures);
        ImageButton speakerFollowBtn = (ImageButton) rowView.findViewById(R.id.imageButtonSpeakersFollow);

        imageLoader.displayImage(followingData.getSpeakerFollowing().get(position).getSpeakerimage(), imageViewSpeakerImage);

        textViewSpeakerName.setText(followingData.getSpeakerFollowing().get(position).getSpeakerName());
        textViewLectures.setText("Lectures: " + followingData.getSpeakerFollowing().get(position).getLecture());

        speakerFollowBtn.setImageDrawable(unfollowBtn);
        // The tag is the speaker id as a string, so an id of 42 becomes "42"; the shared listener
        // reads it to know which speaker to unfollow.
        speakerFollowBtn.setTag("" + followingData.getSpeakerFollowing().get(position).getSpeakerid());
        speakerFollowBtn.setOnClickListener(TAFollowingFragment.unfollowSpeakerEvent);

        RelativeLayout relativeLayoutSpeakerMainListItemDetails = (RelativeLayout) rowView
                .findViewById(R.id.relativeLayoutSpeakerMainListItemDetails);

        relativeLayoutSpeakerMainListItemDetails
                .setDrawingCacheEnabled(true);
        // Measuring with UNSPECIFIED in both directions gives the details block its natural size,
        // unbounded by the row. The row's minimum height is that size plus 15 pixels and the image
        // is set to exactly that size, so a 120-pixel block gives a 135-pixel row with a 120-pixel
        // image.
        relativeLayoutSpeakerMainListItemDetails.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rowView.setMinimumHeight(relativeLayoutSpeakerMainListItemDetails.getMeasuredHeight() + 15);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageViewSpeakerImage
                .getLayoutParams();
        layoutParams.height = relativeLayoutSpeakerMainListItemDetails
                .getMeasuredHeight();
        imageViewSpeakerImage.setLayoutParams(layoutParams);
        // FIT_CENTER keeps the image's aspect ratio within the height set above.
        imageViewSpeakerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        return rowView;
    }
}
