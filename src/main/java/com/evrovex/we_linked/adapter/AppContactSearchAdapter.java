/*
 * Shows contact search results in the same row layout as the sectioned contact list, but without
 * section headers. setData replaces the list reference and redraws. Each row shows the name, the
 * avatar, and the company followed by the job name looked up from the job code.
 */
package com.evrovex.we_linked.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.mode.images.ImageCacheManager;
import com.evrovex.we_linked.utils.ReadLoaclDbFile;
import com.evrovex.we_linked.utils.ViewHolder;

import java.util.List;

public class AppContactSearchAdapter extends BaseAdapter {
	private List<UserInfo> mData;
	private LayoutInflater mInflater;
	private Context context;

	public AppContactSearchAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Stores the given list by reference without copying; a null list gives zero rows.
	 */
	public void setData(List<UserInfo> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_app_contact, parent,
					false);
		}
		TextView contact_content_tv = ViewHolder.get(convertView,
				R.id.contact_content_tv);
		final TextView contactHeadTv = ViewHolder.get(convertView,
				R.id.contact_head_tv);

		NetworkImageView user_photo = ViewHolder.get(
				convertView, R.id.user_photo);
		TextView contact_name_tv = ViewHolder.get(convertView,
				R.id.contact_name_tv);
		// The shared layout includes a letter header, but search results have no sections, so the
		// header is always hidden.
		contactHeadTv.setVisibility(View.GONE);
		UserInfo bean = mData.get(position);
		contact_name_tv.setText(bean.getName());
		contact_name_tv.getPaint().setFakeBoldText(false);
		// Unlike the sectioned contact list, no default or error image is set here.
		user_photo.setImageUrl(bean.getAvatar(), ImageCacheManager
				.getInstance().getImageLoader());
		contact_content_tv.setText(bean.getCompany()+"   "+ReadLoaclDbFile.getFullName(context, ReadLoaclDbFile.JOB_CODE, bean.getJobCode(),"name"));
		return convertView;
	}
}
