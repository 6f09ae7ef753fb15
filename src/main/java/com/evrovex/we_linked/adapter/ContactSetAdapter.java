/*
 * Feeds a list view from a list of ContactSet. getCount and getItem read the list given to the
 * constructor, and getView inflates a two-column row once for each recycled view and refills it on
 * every call.
 */
package com.evrovex.we_linked.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.ContactSet;

import java.util.ArrayList;

/**
 * Groups of friends (by company or by job title): the title on the left, the number of friends
 * in the group on the right.
 */
public class ContactSetAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<ContactSet> dataList;

	public ContactSetAdapter(Context context, ArrayList<ContactSet> dataList) {
		this.context = context;
		this.dataList = dataList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as empty, so the list view never asks getItem or getView for any
		// position.
		return (null != dataList) ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A fresh row stores its two TextViews in a ViewHolder kept as the view's tag, so a
		// recycled row reuses them without calling findViewById again.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_contact2, parent, false);
			viewHolder.leftTxt = (TextView) convertView.findViewById(R.id.info_left);
			viewHolder.rightTxt = (TextView) convertView.findViewById(R.id.info_right);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ContactSet item = dataList.get(position);
		viewHolder.leftTxt.setText(item.getTitle());
		// The count is joined straight onto the people string, so a count of 5 shows "5" followed
		// by that string with no space added.
		viewHolder.rightTxt.setText(item.getCount() + context.getString(R.string.people));
		return convertView;
	}

	static class ViewHolder {
		TextView leftTxt;
		TextView rightTxt;
	}
}
