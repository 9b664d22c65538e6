/*
 * Turns a subcategories model into list rows, each showing the name and lecture count of the
 * subcategory at the same index.
 */
package com.quasatix.anytime.fragments;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasatix.anytime.web.model.Subcategory;
import com.quasatix.anytime.web.model.TASubCategoriesModel;
import com.ixrivia.app.R;

public class TASubCategoryListAdapter extends BaseAdapter
{
	private Activity mActivity;
	private TASubCategoriesModel subCategoryData;
	private LayoutInflater inflater;
	
	public TASubCategoryListAdapter(Activity mActivity,TASubCategoriesModel subCategoryData)
	{
		this.mActivity = mActivity;
		this.inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.subCategoryData = subCategoryData;
	}

	@Override
	public int getCount() 
	{
		// There is no null check here, so the model and its subcategory list must both be
		// non-null.
		return subCategoryData.getSubcategories().size();
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		// Every row reports id 0 and a null item, so TASubCategoryFragment resolves clicks by
		// position against the model.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if(convertView==null)
		{
			convertView = inflater.inflate(R.layout.fragment_category_list_item, null);
		}
		Subcategory data = subCategoryData.getSubcategories().get(position);
		TextView textViewCategoryTitle = (TextView) convertView.findViewById(R.id.textViewCategoryTitle);
		textViewCategoryTitle.setText(data.getName());
		TextView textViewCategoryVideos = (TextView) convertView.findViewById(R.id.textViewCategoryVideos);
		// A lecture count of 12 shows as "12 videos".
		textViewCategoryVideos.setText(data.getLecture()+" videos");
		return convertView;
	}

}
