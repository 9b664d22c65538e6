/*
 * Binds each video in a speaker's video list to one row of a list widget. The adapter keeps the
 * speaker detail model it was built with and reads the nested video list again on every getCount
 * and getView call, so that list alone decides the rows and their count. Each row is rebound in
 * full. The row's thumbnail is sized to the measured height of its text block.
 */
package com.quasatix.anytime.fragments;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasatix.anytime.utils.ImageLoader;
import com.quasatix.anytime.web.model.SpeakerVideoList;
import com.quasatix.anytime.web.model.TASpeakersDetail;
import com.ixrivia.app.R;

public class TASpeakerDetailListAdapter extends BaseAdapter {

	private Activity mActivity;
	private LayoutInflater inflater;
	private TASpeakersDetail mSpeakerDetailData;

	public TASpeakerDetailListAdapter(Activity mActivity, TASpeakersDetail speakerDetail) {
		super();
		this.mActivity = mActivity;
		inflater = (LayoutInflater) this.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mSpeakerDetailData = speakerDetail;
	}

	@Override
	public int getCount() {
		// The row count is the size of the nested video list. The speaker detail, its video detail
		// and the list itself must all be non-null, or this throws.
		return mSpeakerDetailData.getSpeakeVideoDetail().getSpeakerVideoList().size();
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no item object or id here; getView reads the video straight from the list by
		// position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView = null;

		// A recycled row is rebound below in full, so every field shown is overwritten for the new
		// position.
		if (convertView == null) {
			currentView = inflater.inflate(R.layout.fragment_speaker_video_list_item, null);
		} else {
			currentView = convertView;
		}

		SpeakerVideoList video = mSpeakerDetailData.getSpeakeVideoDetail().getSpeakerVideoList().get(position);

		ImageView imageViewListImage = (ImageView) currentView.findViewById(R.id.imageViewRecentVideosListSpeaker);
		ImageLoader loader = new ImageLoader(mActivity);
		loader.displayRoundedCornersImage(video.getImagepath(), imageViewListImage, false);

		((TextView) currentView.findViewById(R.id.textViewRecentVideosListVidTitle)).setText(video.getLectureTitle());
		((TextView) currentView.findViewById(R.id.textViewRecentVideosListCategory)).setText(video.getCategory());
		((TextView) currentView.findViewById(R.id.textViewRecentVideosListLanguage)).setText("" + video.getLanguage());
		((TextView) currentView.findViewById(R.id.textViewRecentVideosListDate)).setText(video.getDate());
		((TextView) currentView.findViewById(R.id.textViewRecentVideosListTime)).setText("" + video.getLength());

		RelativeLayout layout = (RelativeLayout) currentView.findViewById(R.id.relativeLayoutRecentListItemDetails);
		layout.setDrawingCacheEnabled(true);
		// Measuring with UNSPECIFIED in both directions gives the detail block's natural size, not
		// bounded by the row. For example, a natural height of 120 px makes the row at least 135
		// px tall and the thumbnail 120 px high.
		layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		currentView.setMinimumHeight(layout.getMeasuredHeight() + 15);

		RelativeLayout.LayoutParams picParams = (RelativeLayout.LayoutParams) imageViewListImage.getLayoutParams();
		picParams.height = layout.getMeasuredHeight();
		imageViewListImage.setLayoutParams(picParams);
		// FIT_CENTER scales the image into the new height and keeps its aspect ratio.
		imageViewListImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

		return currentView;
	}

}
