/*
 * Turns the video list inside a TAWeeklyParash into ListView rows, building each row from the
 * Videolist entry at the same position. It keeps the data object it was given and reads it on each
 * call, so the fragment sets a new adapter when a new page arrives. getView fills in the texts and
 * a rounded thumbnail, then measures the details block to size both the row and the image.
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
import com.quasatix.anytime.web.model.TAWeeklyParash;
import com.quasatix.anytime.web.model.Videolist;
import com.ixrivia.app.R;

public class TAWeeklyParashaListAdapter extends BaseAdapter
{
	private Activity mActivity;
	private TAWeeklyParash weeklyParashaVideosData;
	private LayoutInflater inflater;

	public TAWeeklyParashaListAdapter(Activity mActivity, TAWeeklyParash weeklyParashaVideosData)
	{
		super();
		this.mActivity = mActivity;
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.weeklyParashaVideosData = weeklyParashaVideosData;
	}

	@Override
	public int getCount()
	{
		// The row count follows the current size of the video list.
		return this.weeklyParashaVideosData.getWeeklyParasha().getVideolist().size();
	}

	@Override
	public Object getItem(int position)
	{
		// No item object and an id of 0 are returned; the fragment's click handler reads the video
		// by position from its own reference to the data.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		// A recycled row is reused when the ListView offers one, so every field below is set each
		// time to overwrite the old row's values.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.fragment_topic_list_item, null);
		}
		Videolist video = this.weeklyParashaVideosData.getWeeklyParasha().getVideolist().get(position);

		ImageView imageViewRecentVidThumb = (ImageView) convertView.findViewById(R.id.imageViewRecentVideosListSpeaker);

		// A new ImageLoader is created each time a row is bound.
		new ImageLoader(mActivity).displayRoundedCornersImage(video.getImagepath(), imageViewRecentVidThumb, false);
		((TextView) convertView.findViewById(R.id.textViewRecentVideosListSpeakerName)).setText(video.getSpeaker());
		((TextView) convertView.findViewById(R.id.textViewRecentVideosListVidTitle)).setText(video.getLectureTitle());
		((TextView) convertView.findViewById(R.id.textViewRecentVideosListLanguage)).setText(""+video.getLanguage());
		((TextView) convertView.findViewById(R.id.textViewRecentVideosListDate)).setText(video.getDate());
		((TextView) convertView.findViewById(R.id.textViewRecentVideosListTime)).setText("" + video.getLength());

		//Minimum height of the list item follows the measured details layout
		RelativeLayout rLayout = ((RelativeLayout) convertView.findViewById(R.id.relativeLayoutRecentListItemDetails));
		rLayout.setDrawingCacheEnabled(true);
		// UNSPECIFIED in both directions lets the details block measure at its natural size, with
		// no limit from the row.
		rLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Example: a details block measuring 120 px gives a row at least 135 px tall and a
		// thumbnail 120 px tall.
		convertView.setMinimumHeight(rLayout.getMeasuredHeight() + 15);

		//set the height of the image view to that of the details layout
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageViewRecentVidThumb.getLayoutParams();
		layoutParams.height = rLayout.getMeasuredHeight();
		imageViewRecentVidThumb.setLayoutParams(layoutParams);
		// FIT_CENTER scales the image to fit inside the fixed-height view while keeping its aspect
		// ratio.
		imageViewRecentVidThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);

		return convertView;
	}
}
