/*
 * Backs a list whose first row is a fixed header with two tappable blocks and whose other rows
 * each show one UserInfo contact. Position 0 is the header and position n reads dataList index
 * n-1, so the count is the list size plus one, and it stays 1 when the list is null. Header taps
 * go through one shared click listener, which turns the tapped block into a type constant and
 * passes it to the listener set with setOnTypeClickListener. Content rows are recycled through a
 * ViewHolder kept in the view tag.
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

public class ContactAdapter extends BaseAdapter {
	private static final int TYPE_HEADER_ITEM = 0;
	private static final int TYPE_CONTENT_ITEM = 1;
	/**
	 * Two view types let the list recycle header rows and content rows separately, and
	 * getItemViewType returns only values below this count.
	 */
	private static final int TYPE_MAX_COUNT = 2;

	private ArrayList<UserInfo> dataList;
	private LayoutInflater inflater;

	public ContactAdapter(Context context, ArrayList<UserInfo> dataList) {
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_HEADER_ITEM : TYPE_CONTENT_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getCount() {
		// Example: three contacts give a count of 4, with the header at 0 and the contacts at
		// positions 1 to 3.
		return dataList != null ? dataList.size() + 1 : 1;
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
		int type = getItemViewType(position);
		if (type == TYPE_HEADER_ITEM) {
			// The header row is inflated fresh on every call, and both blocks get the shared
			// listener again each time.
			convertView = inflater.inflate(R.layout.contact_header, null);
			convertView.findViewById(R.id.recruit_block).setOnClickListener(onClickListener);
			convertView.findViewById(R.id.recommend_block).setOnClickListener(onClickListener);
		} else {
			ViewHolder viewHolder = null;
			// A non-null convertView here can only be a content row, because the list recycles
			// each view type separately, so its tag is a ViewHolder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_contact, null);
				viewHolder.smallImg = (ImageView) convertView.findViewById(R.id.right_top_img);
				viewHolder.largeImg = (NetworkImageView) convertView.findViewById(R.id.large_img);
				viewHolder.topTxt = (TextView) convertView.findViewById(R.id.info_left_top);
				viewHolder.topRightTxt = (TextView) convertView.findViewById(R.id.info_left_top_right);
				viewHolder.middleTxt = (TextView) convertView.findViewById(R.id.info_left_mid);
				viewHolder.bottomTxt = (TextView) convertView.findViewById(R.id.info_left_bottom);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (type == TYPE_CONTENT_ITEM) {
				// The index is offset by one because position 0 is the header, so position 1 reads
				// dataList index 0.
				UserInfo contact = dataList.get(position-1);
				// Friend type 2 gets the 2 label, and any other value gets the 1 label.
				if(2 == contact.getFriendType())
					viewHolder.topRightTxt.setText("2度");
				else
					viewHolder.topRightTxt.setText("1度");
				viewHolder.topTxt.getPaint().setFakeBoldText(true);
				viewHolder.topTxt.setText(contact.getName());
				viewHolder.middleTxt.setText(getUserInfo(contact));
				viewHolder.bottomTxt.setText(contact.getDescriptions());
				
				viewHolder.largeImg.setImageUrl(contact.getAvatar(),
						ImageCacheManager.getInstance().getImageLoader());
			}
		}

		return convertView;
	}
	
	/**
	 * Joins the company with the job text directly, with no separator. When jobCode is empty the
	 * raw job is used; otherwise the title looked up from jobCode is used. For example, company
	 * "Acme" and job "Engineer" give "AcmeEngineer".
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
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int vId = view.getId();
			// Taps are dropped when no listener has been set.
			if(null != onTypeClickListener) {
				// A click from any view other than the two blocks leaves type at -1, and that
				// value is still forwarded.
				int type = -1;
				if(vId == R.id.recruit_block) {
					type = OnTypeClickListener.type_left;
				} else if(vId == R.id.recommend_block) {
					type = OnTypeClickListener.type_right;
				}
				onTypeClickListener.onTypeClick(type);
			}
		}
	};
	
	private OnTypeClickListener onTypeClickListener;
	
	public void setOnTypeClickListener(OnTypeClickListener l) {
		onTypeClickListener = l;
	}
	
	/**
	 * type_left is sent for the recruit block and type_right for the recommend block.
	 */
	public interface OnTypeClickListener {
		public static final int type_left  = 0;
		public static final int type_right = 1;
		
		public void onTypeClick(int type);
	}

	static class ViewHolder {
		ImageView smallImg;
		NetworkImageView largeImg;

		TextView topTxt;
		TextView topRightTxt;
		TextView middleTxt;
		TextView bottomTxt;
	}
}
