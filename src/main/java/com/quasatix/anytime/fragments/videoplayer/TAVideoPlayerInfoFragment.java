/*
 * Shows the current video's title, category, subcategory, date, length and language as text with a
 * bold label, taken from the first entry of the videoinfo list in
 * TAVideoPlayerActivity.mVideoDetails. Views are found in onCreateView and filled once in
 * onActivityCreated. refreshViews does nothing, so the text shows the details as they were when
 * the activity was created.
 */
package com.quasatix.anytime.fragments.videoplayer;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasatix.anytime.app.TAFragment;
import com.ixrivia.app.R;

public class TAVideoPlayerInfoFragment extends TAFragment{
	private TextView textViewVideoInfoTitle,textViewVideoInfoCategory,textViewVideoInfoSubCategory,textViewVideoInfoDate,textViewVideoInfoLength,textViewVideoInfoLanguage;
	private View mFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout_ attributes are ignored.
		mFragment = inflater.inflate(R.layout.fragment_video_player_info, null);
		initVar();
	return mFragment;
	}

	private void initVar() {
		textViewVideoInfoTitle = (TextView) mFragment.findViewById(R.id.textViewVideoInfoTitle);
		textViewVideoInfoCategory = (TextView) mFragment.findViewById(R.id.textViewVideoInfoCategory);
		textViewVideoInfoSubCategory = (TextView) mFragment.findViewById(R.id.textViewVideoInfoSubCategory);
		textViewVideoInfoDate = (TextView) mFragment.findViewById(R.id.textViewVideoInfoDate);
		textViewVideoInfoLength = (TextView) mFragment.findViewById(R.id.textViewVideoInfoLength);
		textViewVideoInfoLanguage = (TextView) mFragment.findViewById(R.id.textViewVideoInfoLanguage);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindContents();
	}

	private void bindContents() {
		// If the details or the videoinfo list are null, the fields keep their layout text. A
		// non-null but empty list makes get(0) throw IndexOutOfBoundsException.
		if(TAVideoPlayerActivity.mVideoDetails != null  && TAVideoPlayerActivity.mVideoDetails.getVideoinfo() != null){	
       	 // Html.fromHtml makes only the label bold. Values are placed into the HTML as they are,
       	 // so markup inside them is interpreted, and a null value shows as the text "null".
       	 textViewVideoInfoTitle.setText(Html.fromHtml("<b>Title: </b> "
                  + TAVideoPlayerActivity.mVideoDetails.getVideoinfo().get(0).getTitle()
                        ));
			 textViewVideoInfoCategory.setText(Html.fromHtml("<b>Category: </b> " + TAVideoPlayerActivity.mVideoDetails.getVideoinfo().get(0).getCategory()));
			 textViewVideoInfoSubCategory.setText(Html.fromHtml("<b>Sub-Cat: </b> " + TAVideoPlayerActivity.mVideoDetails.getVideoinfo().get(0).getSub_category()));
			 textViewVideoInfoDate.setText(Html.fromHtml("<b>Date: </b> " + TAVideoPlayerActivity.mVideoDetails.getVideoinfo().get(0).getDate()));
			 textViewVideoInfoLength.setText(Html.fromHtml("<b>Length: </b> " + TAVideoPlayerActivity.mVideoDetails.getVideoinfo().get(0).getLength()));
			 textViewVideoInfoLanguage.setText(Html.fromHtml("<b>Language: </b> " + TAVideoPlayerActivity.mVideoDetails.getVideoinfo().get(0).getLanguage()));
		}
	}
	@Override
	public void refreshViews() {
		
	}

}
