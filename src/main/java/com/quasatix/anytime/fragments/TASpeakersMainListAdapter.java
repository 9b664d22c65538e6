/*
 * Feeds a sticky-header list of speakers from one speakers model, drawing each row from the
 * speaker at the same index. Each row shows the speaker image, name and lecture count, plus a
 * follow or unfollow button. The button's tag holds the speaker id as text, and its click listener
 * is one of two shared listeners on TASpeakersFragment. Header ids and header text both come from
 * the first character of the speaker's last name, so rows whose last names start with the same
 * character get the same header id. The section index offers "#" and A to Z for fast scrolling.
 */
package com.quasatix.anytime.fragments;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quasatix.anytime.utils.ImageLoader;
import com.quasatix.anytime.view.listview.sticky.StickyListHeadersAdapter;
import com.quasatix.anytime.web.model.TASpeakersModel;
import com.ixrivia.app.R;

public class TASpeakersMainListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer 
{
	private Activity mActivity;
	private TASpeakersModel speakersMainData;
	private LayoutInflater inflater;
	/**
	 * Twenty-seven section labels, "#" then the 26 capital letters, which getSections splits into
	 * one string per character.
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private ImageLoader imageLoader;
	
	public TASpeakersMainListAdapter(Activity mActivity,TASpeakersModel speakerMainData)
	{
		this.mActivity = mActivity;
		this.inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.speakersMainData = speakerMainData;
		imageLoader = new ImageLoader(mActivity);
	}
	@Override
	public int getCount() 
	{
		// A null model or a null speaker list yields 0 rows instead of throwing.
		try
		{
			return speakersMainData.getSpeakers().size();
		}
		catch(NullPointerException e)
		{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.speaker_main_list_item, null);
		}
		ImageView imageViewSpeakerMainListSpeaker = (ImageView) convertView.findViewById(R.id.imageViewSpeakerMainListSpeaker);
		TextView textViewSpeakerMainListSpeakerName = (TextView) convertView.findViewById(R.id.textViewSpeakerMainListSpeakerName);
		TextView textViewSpekersMainLectures = (TextView) convertView.findViewById(R.id.textViewSpeakersMainLectures);
		ImageButton imageButtonSpeakersFollow = (ImageButton) convertView.findViewById(R.id.imageButtonSpeakersFollow);
		imageLoader.displaySpeakerImage(speakersMainData.getSpeakers().get(position).getSpeakerimage(), imageViewSpeakerMainListSpeaker, ImageView.ScaleType.FIT_CENTER);
		textViewSpeakerMainListSpeakerName.setText(speakersMainData.getSpeakers().get(position).getName());
		textViewSpekersMainLectures.setText("Lectures: "+speakersMainData.getSpeakers().get(position).getLecture());
		// Followed speakers get the unfollow icon and listener, and the others get the follow
		// ones; both branches tag the button with the id as a string, so id 42 gives "42".
		if(speakersMainData.getSpeakers().get(position).isFollow())
		{
			imageButtonSpeakersFollow.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.unfollowbtn));
			imageButtonSpeakersFollow.setTag(""+speakersMainData.getSpeakers().get(position).getId());
			imageButtonSpeakersFollow.setOnClickListener(TASpeakersFragment.unfollowSpeakerEvent);
		}
		else
		{
			imageButtonSpeakersFollow.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.followbtn));
			imageButtonSpeakersFollow.setTag(""+speakersMainData.getSpeakers().get(position).getId());
			imageButtonSpeakersFollow.setOnClickListener(TASpeakersFragment.followSpeakerEvent);
		}
		RelativeLayout detailLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutSpeakerMainListItemDetails);
		detailLayout.setDrawingCacheEnabled(true);
		// The details block is measured with no size limit to learn its natural height before
		// layout. The row's minimum height is that height plus 15 pixels, and the image gets
		// exactly that height, so a 120-pixel block gives a 135-pixel row with a 120-pixel image.
		detailLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
			    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		convertView.setMinimumHeight(detailLayout.getMeasuredHeight()+15);
		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) imageViewSpeakerMainListSpeaker.getLayoutParams();
		relativeParams.height = detailLayout.getMeasuredHeight();
		imageViewSpeakerMainListSpeaker.setLayoutParams(relativeParams);
		imageViewSpeakerMainListSpeaker.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if(convertView==null)
		{
			convertView = inflater.inflate(R.layout.speaker_main_list_header, null);
		}
		TextView header = (TextView) convertView.findViewById(R.id.textViewDrawerHeader);
		try
		{
			// Header text is the first character as written, so "Cohen" gives "C". An empty last
			// name throws StringIndexOutOfBoundsException, caught as IndexOutOfBoundsException, a
			// null one throws NullPointerException, and both leave the header blank.
			header.setText(""+speakersMainData.getSpeakers().get(position).getLastname().charAt(0));
		}
		catch(IndexOutOfBoundsException e)
		{
			header.setText("");
		}
		catch(NullPointerException e)
		{
			header.setText("");
		}
		
		return convertView;
	}
	@Override
	public long getHeaderId(int position) 
	{
		try
		{
			// The id is the character code, so "Cohen" gives 67 and "cohen" gives 99, two
			// different ids. A bad position or an empty or null last name gives 0, so all such
			// rows share that id.
			return speakersMainData.getSpeakers().get(position).getLastname().charAt(0);
		}
		catch(IndexOutOfBoundsException e)
		{
			return 0;
		}
		catch(NullPointerException e)
		{
			return 0;
		}
	}
	@Override
	public int getPositionForSection(int section) 
	{
		// Scans the speakers from the top and compares the code of the upper-cased first character
		// directly with the section number, returning the first matching row, or -1 when none
		// matches.
		for(int i=0;i<speakersMainData.getSpeakers().size();i++)
		{
			// A null or empty last name belongs to no letter, as in the header methods.
			String lastname = speakersMainData.getSpeakers().get(i).getLastname();
			if(!TextUtils.isEmpty(lastname) && (lastname.toUpperCase()).charAt(0)==section)
				return i;
		}
		return -1;
	}
	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0, the "#" label.
		return 0;
	}
	@Override
	public Object[] getSections() {
		String[] sectionsArr = new String[mSections.length()];
        for (int i=0; i<mSections.length(); i++)
            sectionsArr[i] = String.valueOf(mSections.charAt(i));
        return sectionsArr;
	}

}
