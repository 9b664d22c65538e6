/*
 * Adapts the sorted live-video list to a ListView with up to two section headers: "Now Showing"
 * above the current videos and "Upcoming Live Lectures" above the rest. The constructor counts
 * both groups once. getCount, isHeader, isUpcoming, isCurrent and getView all work out row roles
 * from those counts, and they assume the list is ordered with current videos first, as the
 * fragment's sort leaves it. Each header row shifts the data by one index, and both getView and
 * the fragment's click handler undo that shift before reading the list.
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
import com.quasatix.anytime.web.model.Livevideo;
import com.quasatix.anytime.web.model.TALiveVideosModel;
import com.ixrivia.app.R;

public class TALiveVideosListAdapter extends BaseAdapter {

	private Activity mActivity;
	private TALiveVideosModel liveVideosData;
	private LayoutInflater inflater;
	/**
	 * These counts are fixed in the constructor and are also read by the fragment to map clicked
	 * rows. Any key other than KEY_CURRENT counts as upcoming.
	 */
	public int upcoming;
	public int current;

	public TALiveVideosListAdapter(Activity activity, TALiveVideosModel liveVideosData) {
		mActivity = activity;
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.liveVideosData = liveVideosData;

		current = 0;
		upcoming = 0;
		for (Livevideo livevideo : this.liveVideosData.getLivevideos()) {
			boolean isCurrent = livevideo.getUpcomingEventKey().equals(TALiveVideosFragment.KEY_CURRENT);
			current += isCurrent ? 1 : 0;
			upcoming += isCurrent ? 0 : 1;
		}
	}

	@Override
	public int getCount() {
		// Adds one header row for each non-empty group. For example, 2 current and 1 upcoming give
		// 3 + 1 + 1 = 5 rows.
		return liveVideosData.getLivevideos().size() + (current > 0 ? 1 : 0) + (upcoming > 0 ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// Takes a data index, not a list row, so callers must remove header offsets first.
		return liveVideosData.getLivevideos().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * With 2 current and 1 upcoming, rows 0 and 3 are headers. With no current videos, only row 0
	 * is a header.
	 */
	public boolean isHeader(int position) {

		// Return header at first if current exists
		// Or return header for upcoming
		if (position == 0 && current > 0) {
			return true;
		} else if (current == 0 && position == 0 && upcoming > 0) {
			return true;
		} else if (current != 0 && position == current + 1 && upcoming > 0) {
			return true;
		}

		return false;
	}

	public boolean isUpcoming(int position) {
		// Also returns true for the upcoming header row itself, so isHeader must be checked first,
		// as getView and the click handler both do.
		return position > current && upcoming > 0;
	}

	public boolean isCurrent(int position) {
		// Returns true for every row after 0 once current videos exist, upcoming rows included,
		// and getView relies on the following isUpcoming check to correct those rows.
		return position > 0 && current > 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isHeader(position)) {
			View vi = inflater.inflate(R.layout.header_list_item, parent, false);

			if (position == 0 && current > 0) {
				((TextView) vi).setText("Now Showing");
			} else {
				((TextView) vi).setText("Upcoming Live Lectures");
			}
			return vi;
		}

		String joinLecture = null;
		// Rows are mapped in two steps. The first decrement removes the Now Showing header, then
		// isUpcoming is tested on the shifted position and removes the upcoming header. With 2
		// current and 1 upcoming, row 4 becomes 3, and since 3 > 2 it becomes index 2 and loses
		// the join text. Row 2 becomes index 1 and keeps it.
		if (isCurrent(position)) {
			position--;
			joinLecture = "Join the Live Lecture";
		}

		if (isUpcoming(position)) {
			position--;
			joinLecture = null;
		}

		View vi = inflater.inflate(R.layout.fragment_live_list_item, parent, false);

		Livevideo livevideoModelReference = liveVideosData.getLivevideos().get(position);

		ImageView imgVwSpeaker = (ImageView) vi.findViewById(R.id.imageViewRecentVideosListSpeaker);
		ImageLoader imgLoader = new ImageLoader(mActivity);
		imgLoader.displayRoundedCornersImage(livevideoModelReference.getSpeakerImage(), imgVwSpeaker, false);
		TextView txtVwName = (TextView) vi.findViewById(R.id.textViewRecentVideosListSpeakerName);
		txtVwName.setText(livevideoModelReference.getSpeakerName());
		TextView txtVwTitle = (TextView) vi.findViewById(R.id.textViewRecentVideosListVidTitle);
		txtVwTitle.setMaxLines(3);
		txtVwTitle.setText(livevideoModelReference.getTitle());
		TextView txtVwCategory = (TextView) vi.findViewById(R.id.textViewRecentVideosListCategory);
		txtVwCategory.setText("");
		txtVwCategory.setVisibility(View.GONE);
		TextView txtVwLanguage = (TextView) vi.findViewById(R.id.textViewRecentVideosListLanguage);
		// Current rows show the join prompt, while upcoming rows show the date followed by the
		// start time.
		txtVwLanguage.setText(joinLecture == null ? livevideoModelReference.getDate() + " " + livevideoModelReference.getTimeFrom() : joinLecture);
		TextView txtVwDate = (TextView) vi.findViewById(R.id.textViewRecentVideosListDate);
		txtVwDate.setText("");
		TextView txtVwTime = (TextView) vi.findViewById(R.id.textViewRecentVideosListTime);
		txtVwTime.setVisibility(View.INVISIBLE);

		RelativeLayout relLayoutDetails = (RelativeLayout) vi.findViewById(R.id.relativeLayoutRecentListItemDetails);
		relLayoutDetails.setDrawingCacheEnabled(true);
		// Measures the details block with no size limit, so the row's minimum height and the
		// speaker image's height follow its text. The row gets 15 pixels more than that height.
		relLayoutDetails.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		vi.setMinimumHeight(relLayoutDetails.getMeasuredHeight() + 15);

		// make the size of the imageview similar to relativelayout of the
		// adapter
		RelativeLayout.LayoutParams imgVwSpeakerLayoutParams = (RelativeLayout.LayoutParams) vi.findViewById(R.id.imageViewRecentVideosListSpeaker).getLayoutParams();
		imgVwSpeakerLayoutParams.height = relLayoutDetails.getMeasuredHeight();
		imgVwSpeaker.setLayoutParams(imgVwSpeakerLayoutParams);
		imgVwSpeaker.setScaleType(ImageView.ScaleType.FIT_CENTER);

		return vi;
	}
}
