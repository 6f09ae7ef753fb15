/*
 * Turns a list of UserInfo contacts into recycled contact rows, one row per list entry, with no
 * header and no position offset. Each row shows the bolded name, the company joined with the job
 * title, the description, and an avatar loaded through the shared image loader.
 */
package com.evrovex.we_linked.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.mode.images.ImageCacheManager;
import com.evrovex.we_linked.utils.UserInfoUtil;

import java.util.ArrayList;

public class ContactListAdapter extends BaseAdapter {
	private ArrayList<UserInfo> dataList;
	private LayoutInflater inflater;

	public ContactListAdapter(Context context, ArrayList<UserInfo> dataList) {
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view instead of failing.
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		// A row is inflated only when no recycled view is offered. The holder keeps the child
		// views it looked up in the view tag, so later binds skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_contact, null);
			viewHolder.smallImg = (ImageView) convertView.findViewById(R.id.right_top_img);
			viewHolder.largeImg = (NetworkImageView) convertView.findViewById(R.id.large_img);

			viewHolder.topTxt = (TextView) convertView.findViewById(R.id.info_left_top);
			viewHolder.middleTxt = (TextView) convertView.findViewById(R.id.info_left_mid);
			viewHolder.bottomTxt = (TextView) convertView.findViewById(R.id.info_left_bottom);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		UserInfo contact = dataList.get(position);
		contact.getFriendType();
		viewHolder.topTxt.getPaint().setFakeBoldText(true);
		viewHolder.topTxt.setText(contact.getName());
		viewHolder.middleTxt.setText(getUserInfo(contact));
		viewHolder.bottomTxt.setText(contact.getDescriptions());

		// The avatar URL is set on every bind, so a recycled row replaces the image of the contact
		// it showed before.
		viewHolder.largeImg.setImageUrl(contact.getAvatar(), ImageCacheManager
				.getInstance().getImageLoader());

		return convertView;
	}
	
	/**
	 * Joins company and job with no separator. The job part is the raw job text when jobCode is
	 * empty, and otherwise the title looked up from jobCode.
	 */
	private String getUserInfo(UserInfo user) {
		String userInfo = user.getCompany();
		String jobCode = user.getJobCode();
		if(TextUtils.isEmpty(jobCode)) {
			userInfo += user.getJob();
		} else {
			userInfo += UserInfoUtil.getJobTitle(null, jobCode);
		}
		return userInfo;
	}

	static class ViewHolder {
		ImageView smallImg;
		NetworkImageView largeImg;

		TextView topTxt;
		TextView middleTxt;
		TextView bottomTxt;
	}
}
