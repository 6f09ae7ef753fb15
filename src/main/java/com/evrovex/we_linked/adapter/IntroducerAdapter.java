/*
 * Lists Contacts as introducer rows, each with a name, the company plus post title, and an action
 * button. Each button carries its row position as its tag. One shared click listener reads that
 * tag back and reports the position to the listener set with setOnSelectListener.
 */
package com.evrovex.we_linked.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.Contacts;

import java.util.ArrayList;

public class IntroducerAdapter extends BaseAdapter {
	private ArrayList<Contacts> dataList;
	private LayoutInflater inflater;

	public IntroducerAdapter(Context context, ArrayList<Contacts> dataList) {
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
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
		ViewHolder holder;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_referee2, null);
			holder.largeImg = (NetworkImageView) convertView.findViewById(R.id.large_img);
			holder.leftTopTxt = (TextView) convertView.findViewById(R.id.info_left_top);
			holder.leftBottomTxt = (TextView) convertView.findViewById(R.id.info_left_bottom);
			holder.operBtn = (Button) convertView.findViewById(R.id.right_btn);
			// The listener is attached once, when the row is created, because it reads the
			// position from the tag instead of capturing it.
			holder.operBtn.setOnClickListener(onClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The tag is refreshed on every bind, so a recycled button reports its current row and not
		// the row it was created for.
		holder.operBtn.setTag(position);
		
		Contacts contacts = dataList.get(position);
		holder.leftTopTxt.setText(contacts.getName());
		// The char ' ' is added to a String, so it joins company and post title with one space;
		// for example, company A and title B give "A B".
		holder.leftBottomTxt.setText(contacts.getCompany() + ' ' + contacts.getPostTitle());
		return convertView;
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();
			// Clicks are ignored until a listener is set.
			if(null != onSelectListener)
				onSelectListener.onItemSelect(position);
		}
	};
	
	private OnItemSelectListener onSelectListener;
	
	public void setOnSelectListener(OnItemSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}
	
	public interface OnItemSelectListener {
		public void onItemSelect(int position);
	}

	static class ViewHolder {
		NetworkImageView largeImg;
		TextView leftTopTxt;
		TextView leftBottomTxt;
		Button operBtn;
	}
}
