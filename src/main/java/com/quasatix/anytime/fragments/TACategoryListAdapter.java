/*
 * Adapts the parsed category list to rows that show each category's name and video count. The row
 * count and each row come straight from the model's category list, which must be non-null when
 * getCount or getView runs.
 */
package com.quasatix.anytime.fragments;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasatix.anytime.web.model.Category;
import com.quasatix.anytime.web.model.TACategoriesModel;
import com.ixrivia.app.R;

public class TACategoryListAdapter extends BaseAdapter {

	private Activity mActivity;
	/* WebServiceData */
	private TACategoriesModel categoryData;
	/* Layout Manager */
	private LayoutInflater inflater;

	public TACategoryListAdapter(Activity activity, TACategoriesModel data) {
		mActivity = activity;
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		categoryData = data;
	}

	@Override
	public int getCount() {
		return categoryData.getCategories().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null, and getItemId returns 0; callers index the model list by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		/* Reuse the recycled row view when one is available */
		if (view == null) {
			// A fresh row is inflated only when no recycled view is given; both text fields are
			// rewritten on every call, so no stale text survives reuse.
			view = inflater.inflate(R.layout.fragment_category_list_item, null);
		}
		// The lecture count is shown with a suffix, so a count of 12 becomes "12 videos".
		Category tempCategory = categoryData.getCategories().get(position);

		((TextView) view.findViewById(R.id.textViewCategoryTitle))
				.setText(tempCategory.getName());
		((TextView) view.findViewById(R.id.textViewCategoryVideos))
				.setText(tempCategory.getLecture() + " videos");
		return view;
	}

}
