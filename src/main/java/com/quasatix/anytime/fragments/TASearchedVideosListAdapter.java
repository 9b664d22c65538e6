/*
 * Binds each VideoSearchResult in a TASearchedVideosModel to a row that uses the recent-videos
 * list item layout. getCount follows the result list size, and getView fills a reused or new row
 * with the image, speaker, title, category, language, date and length. It measures the details
 * block to set the row's minimum height, and sizes the speaker image to that same height. getItem
 * and getItemId return placeholders, so the fragment reads clicked results from the model by
 * position.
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
import com.quasatix.anytime.web.model.TASearchedVideosModel;
import com.quasatix.anytime.web.model.VideoSearchResult;
import com.ixrivia.app.R;

/**
 * Adapter class that manages displaying lists resulting from a Search.
 */
public class TASearchedVideosListAdapter extends BaseAdapter{

	/**
	 * Context for the inflater and for each row's ImageLoader.
	 */
	private Activity mActivity;
	/**
	 * The model passed in by the fragment, read again on every call.
	 */
	private TASearchedVideosModel searchedVideosData;
	private LayoutInflater inflater;

	public TASearchedVideosListAdapter(Activity a, TASearchedVideosModel searchedVideos){

		this.mActivity = a;
		inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		searchedVideosData = searchedVideos;
	}
	@Override
	public int getCount() {
		// The count tracks the model's list size, so a new reply needs a new adapter, as
		// refreshViews does.
		return searchedVideosData.getVideoSearchResult().size();
	}

	@Override
	public Object getItem(int position) {
		// No item is exposed; callers index getVideoSearchResult() by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// All rows share id 0.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View viewList = convertView;
		// Only a missing row is inflated; a recycled one is refilled in place.
		if(viewList == null)
			viewList = inflater.inflate(R.layout.fragment_recent_list_item, null);
		
		VideoSearchResult currentSearchResult = searchedVideosData.getVideoSearchResult().get(position);

		ImageView imageView = (ImageView)viewList.findViewById(R.id.imageViewRecentVideosListSpeaker);
		// A separate ImageLoader is created for each bound row.
		ImageLoader loader = new ImageLoader(mActivity);
		loader.displayRoundedCornersImage(currentSearchResult.getImagepath(), imageView, false);

		TextView tv = (TextView)viewList.findViewById(R.id.textViewRecentVideosListSpeakerName);
		tv.setText(currentSearchResult.getSpeakername());

		tv = (TextView)viewList.findViewById(R.id.textViewRecentVideosListVidTitle);
		tv.setText(currentSearchResult.getLectureTitle());
		
		tv = (TextView)viewList.findViewById(R.id.textViewRecentVideosListCategory);
		// The "" + turns the value into text, so a null shows as "null".
		tv.setText(""+currentSearchResult.getCategory());
		
		tv = (TextView)viewList.findViewById(R.id.textViewRecentVideosListLanguage);
		tv.setText(""+currentSearchResult.getLanguage());
		
		tv = (TextView)viewList.findViewById(R.id.textViewRecentVideosListDate);
		tv.setText(currentSearchResult.getDate());
		
		tv = (TextView)viewList.findViewById(R.id.textViewRecentVideosListTime);
		tv.setText(""+currentSearchResult.getLength());
		
		RelativeLayout layout = (RelativeLayout)viewList.findViewById(R.id.relativeLayoutRecentListItemDetails);
		// this is how you measure a view
		layout.setDrawingCacheEnabled(true);
		// With UNSPECIFIED specs the details block reports its natural height, not one limited by
		// the parent.
		layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// this is how you get the measured height
		int height = layout.getMeasuredHeight();
		// The row is at least 15 pixels taller than its details block.
		viewList.setMinimumHeight(height+15);
		
		// The image's layout params are cast to RelativeLayout.LayoutParams, so its parent in the
		// row layout must be a RelativeLayout.
		RelativeLayout.LayoutParams rel_btn = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		// The image height is set to the details block's height, so the picture matches the text
		// beside it.
		rel_btn.height = layout.getMeasuredHeight();
		imageView.setLayoutParams(rel_btn);
		
		// FIT_CENTER scales the whole image to fit the new height while keeping its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		return viewList;
	}
}
