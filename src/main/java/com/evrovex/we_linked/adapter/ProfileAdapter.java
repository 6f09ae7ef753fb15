/*
 * Builds a fixed profile list whose row count, icons and labels come from parallel arrays given to
 * the constructor, with detail strings supplied later through setList. isSelf switches between two
 * layouts of the same rows. In self mode, rows 0–2 are entries with unread badges driven by the
 * application's GlobalNotifi, and detail strings begin at row 3. Otherwise every row shows the
 * detail string at its own index, and rows 0–2 get the selectable background. Section headers sit
 * at hard-coded rows that differ by mode, so the arrays and the list must be ordered to match
 * those positions.
 */
package com.evrovex.we_linked.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.we_linked.MainApplication;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.GlobalNotifi;
import com.evrovex.we_linked.utils.ViewHolder;

import java.util.List;

public class ProfileAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[] nameType;
	/**
	 * Must hold at least as many entries as nameType, because getView indexes it by row position.
	 */
	private int[] iconType;
	/**
	 * In self mode index 0 belongs to row 3; otherwise the index equals the row position.
	 */
	private List<String> list;
	private boolean isSelf;
	private Context context;
	

	public ProfileAdapter(Context context, String[] names, int[] icon, boolean isSelf) {
		mInflater = LayoutInflater.from(context);
		this.nameType = names;
		this.iconType = icon;
		this.isSelf = isSelf;
		this.context = context;
	}

	/**
	 * Replaces the detail strings and redraws at once, unlike the arrays, which are fixed at
	 * construction.
	 */
	public void setList(List<String> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return nameType == null ? 0 : nameType.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_profile_layout, parent, false);
		}
		TextView profile_head_tv = ViewHolder.get(convertView,
				R.id.profile_head_tv);

		ImageView profile_item_icon = ViewHolder.get(convertView,
				R.id.profile_item_icon);
		
		TextView profile_item_name = ViewHolder.get(convertView,
				R.id.profile_item_name);
		profile_item_name.getPaint().setFakeBoldText(true);

		TextView profile_item_unread = ViewHolder.get(convertView,
				R.id.profile_item_unread);

		TextView profile_item_content = ViewHolder.get(convertView,
				R.id.profile_item_content);

		View profile_layout = ViewHolder.get(convertView,
				R.id.profile_layout);
		
		// The badge is reset to the red background, empty text and GONE on every bind, so a
		// recycled row never keeps a previous row's badge.
		GlobalNotifi gn = MainApplication.getInstance().getmGlobalNotifi();
		profile_item_unread.setBackgroundResource(R.drawable.message_tips_red_bg);
		profile_item_unread.setText("");
		profile_item_unread.setVisibility(View.GONE);
		//设置背景色
		if(!isSelf){
			profile_item_content.setTextColor(context.getResources().getColorStateList(R.color.title_txt_color));
			if(position>2){
				profile_layout.setBackgroundColor(Color.WHITE);
			}else{
				profile_layout.setBackgroundResource(R.drawable.bg_proflie_list_sel);
			}
			
		}
		//个人信息中未读信息
		if(position==0&&isSelf){
			if(gn!=null&&gn.getMsg()>0){
				profile_item_unread.setVisibility(View.VISIBLE);
				profile_item_unread.setText(gn.getMsg()+"");
			}else{
				profile_item_unread.setVisibility(View.GONE);
			}
		}
		//推荐连接未读信息
		if(position==1&&isSelf){
			//更改未读样式
			profile_item_unread.setBackgroundResource(R.drawable.icon_notice_red);
			// && binds tighter than ||, so the badge shows when GlobalNotifi exists and either the
			// new-friend or the friends count is positive. Only the notice icon is shown, with no
			// number.
			if(gn!=null&&gn.getNewfriend()>0||gn!=null&&gn.getFriends()>0){
				profile_item_unread.setVisibility(View.VISIBLE);
			}else{
				profile_item_unread.setVisibility(View.GONE);
			}
		}
		// INVISIBLE hides the text in the first three self rows but keeps its space, so the row
		// heights stay the same.
		if(position<3&&isSelf){
			//隐藏未知信息
			profile_item_content.setVisibility(View.INVISIBLE);
		}else{
			//个人信息
			if (list!= null) {
				if (isSelf) {
					// Example: row 5 in self mode reads list.get(2), so the list must hold
					// nameType.length − 3 entries.
					profile_item_content.setText(list.get(position-3));
				} else {
					profile_item_content.setText(list.get(position));	
				}
			}
			profile_item_content.setVisibility(View.VISIBLE);
		}

		// Headers appear on row 0 only for another user's profile and on row 3 in both modes. The
		// education header is on row 8 in self mode and row 7 otherwise. The tag header is on row
		// 10 in self mode only, and every other row hides its header.
		if (position == 0 && !isSelf) {
			profile_head_tv.setVisibility(View.VISIBLE);
			profile_head_tv.setText("联系方式");
		} else if (position == 3) {
			profile_head_tv.setVisibility(View.VISIBLE);
			profile_head_tv.setText("职业信息");
		}else if(position == 8&&isSelf){
			profile_head_tv.setVisibility(View.VISIBLE);
			profile_head_tv.setText("教育背景");
		}else if(position == 7&&!isSelf){
			profile_head_tv.setVisibility(View.VISIBLE);
			profile_head_tv.setText("教育背景");
		}else if(position == 10&&isSelf){
			profile_head_tv.setVisibility(View.VISIBLE);
			profile_head_tv.setText("职脉标签");
		} else {
			profile_head_tv.setVisibility(View.GONE);
		}

		profile_item_icon.setBackgroundResource(iconType[position]);

		profile_item_name.setText(nameType[position]);
		return convertView;
	}

}
