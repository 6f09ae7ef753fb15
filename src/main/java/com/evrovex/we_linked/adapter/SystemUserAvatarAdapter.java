/*
 * Shows user avatars with names from a backing list that is never null after construction.
 * refreshData replaces the list's contents in place and addData appends to it, and both then
 * redraw. Rows keep their child views in the row tag and load avatars through the shared image
 * loader.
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

import java.util.ArrayList;
import java.util.List;

public class SystemUserAvatarAdapter extends BaseAdapter {

	private Context mContext;
	private List<UserInfo> mUserList;
	private LayoutInflater mInflater;

	public SystemUserAvatarAdapter(Context context) {
		// Delegates with a null list, which makes the other constructor install an empty
		// ArrayList.
		this(context, null);
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	public SystemUserAvatarAdapter(Context context, List<UserInfo> users) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Keeps the caller's list object, not a copy, so refreshData and addData change that same
		// object. A null argument gets a fresh empty list instead.
		if (users != null) {
			this.mUserList = users;
		} else {
			this.mUserList = new ArrayList<UserInfo>();
		}
	}

	@Override
	public int getCount() {
		return mUserList != null ? mUserList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mUserList != null ? mUserList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if(convertView == null){
			convertView=mInflater.inflate(R.layout.system_user_avatar_item, null);
			holder = new ViewHolder();
			
			holder.mUserAvatarRootView = convertView
					.findViewById(R.id.user_avatar_item);
			holder.mUserAvatar = (NetworkImageView) convertView
					.findViewById(R.id.user_avatar);
			holder.user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// A null entry skips binding for that row.
		final UserInfo mBean = mUserList.get(position);
		if (mBean != null) {
			holder.mUserAvatar.setImageUrl(mBean.getAvatar(), ImageCacheManager
					.getInstance().getImageLoader());
			holder.user_name.setText(mBean.getName());
		}
		
		holder.mUserAvatarRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		return convertView;
	}
	
	/**
	 * Empties the backing list and then copies the new entries in, keeping the same list object.
	 * Afterwards the row count equals list.size().
	 */
	public void refreshData(List list) {
		mUserList.clear();
		mUserList.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Appends at the end, so a 10-row list plus addData of 5 entries gives 15 rows.
	 */
	public void addData(List list) {
		mUserList.addAll(list);
		notifyDataSetChanged();
	}
	
	static class ViewHolder{
		View mUserAvatarRootView;
		NetworkImageView mUserAvatar;
		TextView user_name;
	}

}
