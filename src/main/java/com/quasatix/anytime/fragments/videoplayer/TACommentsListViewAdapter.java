/*
 * Feeds the video player's comment list from the comments in the static
 * TAVideoPlayerActivity.mVideoDetails, and reads that shared state on every count and row request
 * instead of keeping a copy. Both getCount and getView catch NullPointerException, so the list
 * shows no rows until the details are loaded.
 */
package com.quasatix.anytime.fragments.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quasatix.anytime.utils.NotificationUtils;
import com.ixrivia.app.R;

public class TACommentsListViewAdapter extends BaseAdapter {
	private Activity mActivity;
	private LayoutInflater inflater;
	public TACommentsListViewAdapter(Activity a)
	{
		mActivity=a;
		inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	@Override
	public int getCount() {
		
		// Returns 0 while mVideoDetails or its comment list is still null, so the adapter can be
		// attached before loading finishes.
		try{
			return TAVideoPlayerActivity.mVideoDetails.getComments().size();
		}catch(NullPointerException e){
			return 0;
		}
			
		
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Reuses the recycled row when the ListView passes one and inflates a new row only
		// otherwise.
		if (convertView == null) vi = inflater.inflate(R.layout.comments_list_item, null);
		TextView speakerName = (TextView)vi.findViewById(R.id.textViewCommentsSpeaker);
		TextView date = (TextView)vi.findViewById(R.id.textViewCommentsDate);
		TextView comment = (TextView)vi.findViewById(R.id.textViewCommentsComment);
		ImageButton replyButton = (ImageButton)vi.findViewById(R.id.imageButtonCommentsReply);
		try{
			// Concatenation turns a null field into the text "null" instead of throwing. If the
			// comment list itself is missing, the catch below leaves a recycled row showing its
			// old text.
			speakerName.setText(""+TAVideoPlayerActivity.mVideoDetails.getComments().get(position).getUsername());
			date.setText(""+TAVideoPlayerActivity.mVideoDetails.getComments().get(position).getDate());
			comment.setText(""+TAVideoPlayerActivity.mVideoDetails.getComments().get(position).getComment());
			replyButton.setOnClickListener(commentsReplyClickListener);
		}catch(NullPointerException e){}
		return vi;
	}
	
	public View.OnClickListener commentsReplyClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NotificationUtils.showNotificationToast(mActivity, "Reply coming soon");
		}
	};
}
