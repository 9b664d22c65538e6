/*
 * Adapts the followed-lectures list to rows showing the speaker image, speaker, title, category,
 * language, date and length. Each getView fills a recycled or new row from the model item at that
 * position. It then sizes the row and the speaker image to the measured height of the details
 * block.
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
import com.quasatix.anytime.web.model.Recentvideo;
import com.quasatix.anytime.web.model.TARecentVideosModel;
import com.ixrivia.app.R;

public class TAFollowingLecturesListAdapter extends BaseAdapter {

	private Activity mActivity;
	/* WebServiceData */
	private TARecentVideosModel recentVideosData;
	/* Layout Manager */
	private LayoutInflater inflater;

	public TAFollowingLecturesListAdapter(Activity activity,
			TARecentVideosModel data) {
		mActivity = activity;
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		recentVideosData = data;
	}

	@Override
	public int getCount() {
		// The size of the model's lecture list; the list must be non-null.
		return recentVideosData.getFollowingLectures().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null, and getItemId returns 0; the fragment indexes the model list by position
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		/* Reuse the recycled row view when one is available */
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_recent_list_item, null);
		}
		Recentvideo tempRecentVideo = recentVideosData.getFollowingLectures()
				.get(position);

		ImageView recentVideosListSpeaker = (ImageView) view
				.findViewById(R.id.imageViewRecentVideosListSpeaker);
		// A new ImageLoader is created for every row that is bound.
		ImageLoader loader = new ImageLoader(mActivity);
		loader.displayRoundedCornersImage(tempRecentVideo.getImagepath(),
				recentVideosListSpeaker, false);
		((TextView) view.findViewById(R.id.textViewRecentVideosListSpeakerName))
				.setText(tempRecentVideo.getSpeaker());
		((TextView) view.findViewById(R.id.textViewRecentVideosListVidTitle))
				.setText(tempRecentVideo.getLectureTitle());
		((TextView) view.findViewById(R.id.textViewRecentVideosListCategory))
				.setText(tempRecentVideo.getCategory() + "");
		((TextView) view.findViewById(R.id.textViewRecentVideosListLanguage))
				.setText(tempRecentVideo.getLanguage() + "");
		((TextView) view.findViewById(R.id.textViewRecentVideosListDate))
				.setText(tempRecentVideo.getDate());
		((TextView) view.findViewById(R.id.textViewRecentVideosListTime))
				.setText(tempRecentVideo.getLength() + "");
		RelativeLayout relativeLayoutRecentListItemDetails = (RelativeLayout) view
				.findViewById(R.id.relativeLayoutRecentListItemDetails);
		relativeLayoutRecentListItemDetails.setDrawingCacheEnabled(true);
		// Measures the details block with unspecified width and height, so it reports its natural
		// size whatever the row's width.
		relativeLayoutRecentListItemDetails.measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		// Makes the row at least 15 px taller than the details block; for example, a 120 px block
		// gives a 135 px minimum.
		view.setMinimumHeight(relativeLayoutRecentListItemDetails
				.getMeasuredHeight() + 15);

		// Assumes the speaker image sits in a RelativeLayout. Its height is set to the block's
		// measured height, 120 in that example, and FIT_CENTER then scales the picture to fit
		// inside it.
		RelativeLayout.LayoutParams parameters = (RelativeLayout.LayoutParams) recentVideosListSpeaker
				.getLayoutParams();
		parameters.height = relativeLayoutRecentListItemDetails
				.getMeasuredHeight();
		recentVideosListSpeaker.setLayoutParams(parameters);

		recentVideosListSpeaker.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return view;
	}
}
