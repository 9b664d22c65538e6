/*
 * Binds each Recentvideo in a TARecentVideosModel to one row of the recent-videos list. getCount
 * follows the size of the model's list, and getView fills a reused or newly inflated row with the
 * speaker image, name, title, category, language, date and length. It then measures the details
 * block so the row is at least as tall as that block. getItem and getItemId return placeholders,
 * so click handlers look rows up in the model by position.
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

/**
 * Adapter class that manages displaying recent videos.
 */
public class TARecentVideosListAdapter extends BaseAdapter{

	/**
	 * Context used for the inflater and for each row's ImageLoader.
	 */
	private Activity mActivity;
	/**
	 * The same model instance the fragment passed in; the adapter reads it on every call and keeps
	 * no copy.
	 */
	private TARecentVideosModel recentVideosData;
	private LayoutInflater inflater;

	public TARecentVideosListAdapter(Activity a, TARecentVideosModel recentVideos){

		this.mActivity = a;
		// The inflater is fetched once here and reused for every row.
		inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		recentVideosData = recentVideos;
	}
	@Override
	public int getCount() {
		// The row count always equals the model's list size, so a new model needs a new adapter to
		// change the count.
		return recentVideosData.getRecentvideos().size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; callers read fragmentData.getRecentvideos() by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View viewList = convertView;
		// A recycled row is reused as is; only a missing one is inflated, without a parent.
		if(viewList == null)
			viewList = inflater.inflate(R.layout.fragment_recent_list_item, null);
		
		Recentvideo currentRecentVideo = recentVideosData.getRecentvideos().get(position);

		ImageView imageView = (ImageView)viewList.findViewById(R.id.imageViewRecentVideosListSpeaker);
		// A new ImageLoader is made for each bound row.
		ImageLoader loader = new ImageLoader(mActivity);
		loader.displayRoundedCornersImage(currentRecentVideo.getImagepath(), imageView, false);

		TextView tv = (TextView)viewList.findViewById(R.id.textViewRecentVideosListSpeakerName);
		tv.setText(currentRecentVideo.getSpeaker());

		tv = (TextView)viewList.findViewById(R.id.textViewRecentVideosListVidTitle);
		tv.setText(currentRecentVideo.getLectureTitle());
		
		tv = (TextView)viewList.findViewById(R.id.textViewRecentVideosListCategory);
		// The "" + turns a non-string value into text, and a null into the text "null".
		tv.setText(""+currentRecentVideo.getCategory());
		
		tv = (TextView)viewList.findViewById(R.id.textViewRecentVideosListLanguage);
		tv.setText(""+currentRecentVideo.getLanguage());
		
		tv = (TextView)viewList.findViewById(R.id.textViewRecentVideosListDate);
		tv.setText(currentRecentVideo.getDate());
		
		tv = (TextView)viewList.findViewById(R.id.textViewRecentVideosListTime);
		tv.setText(""+currentRecentVideo.getLength());
		
		RelativeLayout layout = (RelativeLayout)viewList.findViewById(R.id.relativeLayoutRecentListItemDetails);
		// this is how you measure a view
		layout.setDrawingCacheEnabled(true);
		// UNSPECIFIED specs let the details block take its natural size, free of the parent's
		// width and height.
		layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// this is how you get the measured height
		int height = layout.getMeasuredHeight();
		// The row's minimum height is the measured height plus 15 pixels, so rows grow to fit
		// longer details.
		viewList.setMinimumHeight(height+15);
		return viewList;
	}
}
