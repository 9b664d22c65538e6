/*
 * Builds the rows of the saved-library list from a TAVideoDetailsModel, one row per saved video.
 * Each row shows the speaker, title, category, language, date and length taken from the entry's
 * first videoinfo, and sizes itself to its details block. The model is read on every call rather
 * than copied, so changes to its saved-video list appear once the list redraws or a new adapter is
 * set, as TALibraryFragment does.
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

import com.quasatix.anytime.web.model.TAVideoDetailsModel;
import com.quasatix.anytime.web.model.Videoinfo;
import com.ixrivia.app.R;

public class TALibraryListAdapter extends BaseAdapter {
	private Activity mActivity;

	private LayoutInflater inflater;

	private TAVideoDetailsModel libraryData;

	public TALibraryListAdapter(Activity activity,
			TAVideoDetailsModel libraryData) {
		mActivity = activity;
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.libraryData = libraryData;
	}

	@Override
	public int getCount() {
		// The row count equals the size of the saved-video list; TALibraryFragment builds this
		// adapter only for a non-null model.
		return libraryData.getSavedVideos().size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, and the library fragment's click handlers work from the position
		// instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		// Reused rows keep their views, and every text is overwritten below, so no field from an
		// earlier video stays.
		if (rowView == null)
			rowView = inflater
					.inflate(R.layout.fragment_library_list_item, null);

		// Only the first videoinfo of each saved entry is shown; get(0) requires each entry to
		// hold at least one.
		Videoinfo currentVideo = libraryData.getSavedVideos().get(position)
				.getVideoinfo().get(0);

		ImageView imageViewRecentVideosListSpeaker = (ImageView) rowView
				.findViewById(R.id.imageViewRecentVideosListSpeaker);

		TextView textViewRecentVideosListSpeakerName = (TextView) rowView
				.findViewById(R.id.textViewRecentVideosListSpeakerName);
		textViewRecentVideosListSpeakerName.setText(currentVideo.getSpeaker());

		TextView textViewRecentVideosListVidTitle = (TextView) rowView
				.findViewById(R.id.textViewRecentVideosListVidTitle);
		textViewRecentVideosListVidTitle.setText(currentVideo.getTitle());

		TextView tCategory = (TextView) rowView
				.findViewById(R.id.textViewRecentVideosListCategory);
		// The "" + prefix lets category, language and length be non-string values, and shows a
		// null value as "null".
		tCategory.setText("" + currentVideo.getCategory());

		TextView tLang = (TextView) rowView
				.findViewById(R.id.textViewRecentVideosListLanguage);
		tLang.setText("" + currentVideo.getLanguage());

		TextView textViewRecentVideosListDate = (TextView) rowView
				.findViewById(R.id.textViewRecentVideosListDate);
		textViewRecentVideosListDate.setText(currentVideo.getDate());

		TextView textViewRecentVideosListTime = (TextView) rowView
				.findViewById(R.id.textViewRecentVideosListTime);
		textViewRecentVideosListTime.setText("" + currentVideo.getLength());

		RelativeLayout relativeLayoutRecentListItemDetails = (RelativeLayout) rowView
				.findViewById(R.id.relativeLayoutRecentListItemDetails);

		relativeLayoutRecentListItemDetails
				.setDrawingCacheEnabled(true);
		// The details block is measured unbounded, so a 100-pixel block gives the row a minimum
		// height of 115 pixels and the speaker image a height of exactly 100 pixels.
		relativeLayoutRecentListItemDetails.measure(
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
						.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		rowView.setMinimumHeight(relativeLayoutRecentListItemDetails
				.getMeasuredHeight() + 15);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageViewRecentVideosListSpeaker
				.getLayoutParams();
		layoutParams.height = relativeLayoutRecentListItemDetails
				.getMeasuredHeight();
		imageViewRecentVideosListSpeaker.setLayoutParams(layoutParams);
		// FIT_CENTER keeps the speaker image's aspect ratio within that height.
		imageViewRecentVideosListSpeaker.setScaleType(ImageView.ScaleType.FIT_CENTER);

		return rowView;
	}
}
