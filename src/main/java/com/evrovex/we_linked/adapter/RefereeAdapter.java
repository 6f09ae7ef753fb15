/*
 * Shows a selectable list of recommended contacts. Each row has a selection image, an avatar
 * loaded through the shared image loader, a name, and the company plus a job title resolved from a
 * local code table. Selection lives in each UserInfo's selFlag and is flipped by one shared click
 * listener, which finds its row through the position stored in the image's tag and then redraws
 * the list. The data list is held by reference, so selFlag changes are visible through the
 * caller's own UserInfo objects.
 */
package com.evrovex.we_linked.adapter;

import android.content.Context;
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
import com.evrovex.we_linked.utils.ReadLoaclDbFile;

import java.util.ArrayList;

/**
* 推荐信息适配器
*/
public class RefereeAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<UserInfo> dataList;
	
	public RefereeAdapter(Context context, ArrayList<UserInfo> dataList) {
		this.dataList = dataList;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
	return (null != dataList) ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the UserInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Child views are looked up once per inflated row and kept in the row's tag, so later
		// binds reuse them.
		if(convertView == null) {
			viewHolder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.item_referee, null);
			viewHolder.smallImg = (ImageView) convertView.findViewById(R.id.small_img);
			viewHolder.largeImg = (NetworkImageView) convertView.findViewById(R.id.large_img);
			viewHolder.leftTopTxt = (TextView) convertView.findViewById(R.id.info_left_top);
			viewHolder.leftBottomTxt = (TextView) convertView.findViewById(R.id.info_left_bottom);
			viewHolder.rightTxt = (TextView) convertView.findViewById(R.id.info_right);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		UserInfo contacts = dataList.get(position);
		int flag = contacts.getSelFlag();
		// Only 0 shows the unselected image; any other value shows the selected one.
		if(flag == 0) {
			viewHolder.smallImg.setImageResource(R.drawable.sel_off);
		} else {
			viewHolder.smallImg.setImageResource(R.drawable.sel_on);
		}
		
		
		viewHolder.smallImg.setOnClickListener(onClickListener);
		// The tag is rewritten on every bind so a recycled image points at the row it currently
		// shows, which the click listener relies on.
		viewHolder.smallImg.setTag(position);
		
		//以下为异步加载
		viewHolder.largeImg.setImageUrl(contacts.getAvatar(), ImageCacheManager
				.getInstance().getImageLoader());
		//联系人名字
		viewHolder.leftTopTxt.setText(contacts.getName());
		//设置公司 职位信息
		viewHolder.leftBottomTxt.setText(contacts.getCompany()+" "+getJobTitle(contacts.getJobCode()));
		// Cleared on each bind so recycled rows never show leftover text.
		viewHolder.rightTxt.setText("");
				
		return convertView;
	}
	
	/**
	* 通过职位编码获取职位全称
	*/
	private String getJobTitle(String jobCode){
		// Reads the "name" column for this job code from the ReadLoaclDbFile.JOB_CODE table; this
		// runs once per bound row.
		return ReadLoaclDbFile.getFullName(context, ReadLoaclDbFile.JOB_CODE, jobCode, "name");
	}
	
	static class ViewHolder{
		NetworkImageView largeImg;
		TextView leftTopTxt;
		TextView leftBottomTxt;
		TextView rightTxt;
		ImageView smallImg;
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int pos = (Integer)v.getTag();
			UserInfo user = dataList.get(pos);
			int flag = user.getSelFlag();
			
			// 1 becomes 0 and every other value becomes 1, so a flag of 0 or 2 both end as 1.
			user.setSelFlag((flag == 1) ? 0 : 1);
			
			// The redraw makes getView swap the selection image for the changed row.
			notifyDataSetChanged();
		}
	};
}
