/*
 * Renders Relatedvideo items as rows, each showing the speaker image, title, topic, language, date
 * and length. The list is passed in once, held by reference and read by position in getView. After
 * the texts are filled, each row measures its details block and uses that height both for the
 * speaker image and, plus a margin, as the row's minimum height, so rows grow with their text.
 */
package com.quasatix.anytime.fragments.videoplayer;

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
import com.quasatix.anytime.web.model.Relatedvideo;
import com.ixrivia.app.R;

import java.util.List;

public class TARelatedVideosListAdapter extends BaseAdapter {
    private Activity mActivity;
    private LayoutInflater inflater;
    private List<Relatedvideo> relatedVideosData;

    public TARelatedVideosListAdapter(Activity a, List<Relatedvideo> items) {
        mActivity = a;
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        relatedVideosData = items;
    }

    @Override
    public int getCount() {
        // Requires a non-null list; an empty list shows no rows.
        return relatedVideosData.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.fragment_recent_list_item, parent, false);

        Relatedvideo videoItem = relatedVideosData.get(position);

        ImageView speakerImage = (ImageView) vi.findViewById(R.id.imageViewRecentVideosListSpeaker);
        // Loads the speaker image with rounded corners from getImagepath into the row, using a new
        // ImageLoader for each bound row.
        new ImageLoader(mActivity).displayRoundedCornersImage(videoItem.getImagepath(), speakerImage, false);

        TextView speakerName = (TextView) vi.findViewById(R.id.textViewRecentVideosListSpeakerName);
        TextView vidTitle = (TextView) vi.findViewById(R.id.textViewRecentVideosListVidTitle);
        TextView vidCategory = (TextView) vi.findViewById(R.id.textViewRecentVideosListCategory);
        TextView vidLanguage = (TextView) vi.findViewById(R.id.textViewRecentVideosListLanguage);
        TextView vidDate = (TextView) vi.findViewById(R.id.textViewRecentVideosListDate);
        TextView vidTime = (TextView) vi.findViewById(R.id.textViewRecentVideosListTime);
        
        speakerName.setText(videoItem.getSpeaker());
        vidTitle.setText(videoItem.getLectureTitle());
        vidCategory.setText("Topic: " + videoItem.getCategory());
        vidLanguage.setText("Language: " + videoItem.getLanguage());
        vidDate.setText(videoItem.getDate());
        // Concatenation turns the length into text, so setText takes the CharSequence overload; a
        // bare int would be looked up as a resource id.
        vidTime.setText(videoItem.getLength() + "");

        //Layout params calculation starts here
        RelativeLayout detailsLayout = (RelativeLayout) vi.findViewById(R.id.relativeLayoutRecentListItemDetails);

        detailsLayout.setDrawingCacheEnabled(true);
        // Measures the details block with no limit in either direction, so getMeasuredHeight is
        // the height its newly set text needs.
        detailsLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The row is at least that height plus 15 pixels; for example, a 120 pixel details block
        // gives a minimum of 135.
        vi.setMinimumHeight(detailsLayout.getMeasuredHeight() + 15);

        RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams) speakerImage.getLayoutParams();
        // The cast needs the image's parent to be a RelativeLayout. The image takes the details
        // block's height, and CENTER_INSIDE scales it down to fit without cropping.
        layParams.height = detailsLayout.getMeasuredHeight();

        speakerImage.setLayoutParams(layParams);
        speakerImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        //Layout params calculation ends here

        return vi;
    }
}
