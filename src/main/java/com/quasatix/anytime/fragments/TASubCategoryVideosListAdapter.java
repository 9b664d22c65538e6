/*
 * Supplies the rows for a list of sub-category videos. The row count is the size of the video list
 * nested in a TASubCategoriesVideoModel, and each row is filled from one CategoryVideoList entry
 * with a rounded speaker image and five text fields. After binding, the details block is measured
 * at its natural size, and that height sets both the row's minimum height and the image height.
 * getView reads the same nested chain that getCount checks, so it is only asked for positions
 * below the count getCount returned.
 */
package com.quasatix.anytime.fragments;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasatix.anytime.utils.ImageLoader;
import com.quasatix.anytime.web.model.CategoryVideoDetail;
import com.quasatix.anytime.web.model.CategoryVideoList;
import com.quasatix.anytime.web.model.TASubCategoriesVideoModel;
import com.ixrivia.app.R;

public class TASubCategoryVideosListAdapter extends BaseAdapter {

	private Activity mActivity;
	private LayoutInflater inflater;
	
	/**
	 * Model whose nested video list backs every row; it may be null, which getCount treats as an
	 * empty list.
	 */
	private TASubCategoriesVideoModel subCategoryVideosData;

	public TASubCategoryVideosListAdapter(Activity activity, TASubCategoriesVideoModel videosData) {
		mActivity = activity;
		// The inflater is looked up once here and reused for every row that getView inflates.
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		subCategoryVideosData = videosData;
	}

	@Override
	public int getCount() {
		if(subCategoryVideosData != null)
		{
			CategoryVideoDetail categoryVideoDetail = subCategoryVideosData.getCategoryVideoDetail();
			// Each link of the chain is checked, so a missing model, detail or list gives zero
			// rows instead of an exception.
			if(categoryVideoDetail != null && categoryVideoDetail.getCategoryVideoList() != null)
				return subCategoryVideosData.getCategoryVideoDetail().getCategoryVideoList().size();

		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows are not exposed as items: getItem gives null and getItemId gives 0 for every
		// position, so callers must index the model themselves.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; every field below is set again, so no text from its
		// earlier position remains.
		if (convertView == null)
			convertView = inflater.inflate(
					R.layout.fragment_topic_list_item, null);

		// The position indexes the nested list directly, in the same order the server returned it.
		CategoryVideoList browseVideo = subCategoryVideosData.getCategoryVideoDetail().getCategoryVideoList().get(position);

		ImageView imageViewSpeakerIcon = (ImageView) convertView.findViewById(R.id.imageViewRecentVideosListSpeaker);
		new ImageLoader(mActivity).displayRoundedCornersImage(
				browseVideo.getImagepath(), imageViewSpeakerIcon, false);

		((TextView) convertView.findViewById(R.id.textViewRecentVideosListSpeakerName)).setText(browseVideo.getSpeaker());
		((TextView) convertView.findViewById(R.id.textViewRecentVideosListVidTitle)).setText(browseVideo.getLectureTitle());
		((TextView) convertView.findViewById(R.id.textViewRecentVideosListLanguage)).setText(""+browseVideo.getLanguage());
		((TextView) convertView.findViewById(R.id.textViewRecentVideosListDate)).setText(browseVideo.getDate());
		((TextView) convertView.findViewById(R.id.textViewRecentVideosListTime)).setText(""+browseVideo.getLength());

		RelativeLayout listItem = (RelativeLayout) convertView
				.findViewById(R.id.relativeLayoutRecentListItemDetails);
		listItem.setDrawingCacheEnabled(true);
		// UNSPECIFIED on both axes measures the block at its natural size, whatever the parent's
		// size, and that height drives the two adjustments below.
		listItem.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Example: a details block that measures 120 px gives a row minimum of 135 px, 15 px
		// taller than the block.
		convertView.setMinimumHeight(listItem.getMeasuredHeight() + 15);

		RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) imageViewSpeakerIcon
				.getLayoutParams();
		// The image takes exactly the block height, 120 px in the example above; FIT_CENTER then
		// scales the picture inside it and keeps its aspect ratio. The cast needs the image's
		// parent in the row layout to be a RelativeLayout.
		parms.height = listItem.getMeasuredHeight();

		imageViewSpeakerIcon.setLayoutParams(parms);
		imageViewSpeakerIcon.setScaleType(ScaleType.FIT_CENTER);
		return convertView;
	}
}
