/*
 * Backs a conversation-history list in which each row is a CommunicationReacordItem that renders
 * one UnReadMessage, given a flag for whether to show its timestamp. That flag comes from
 * comparing a row's createTime with the previous row's, so the list is expected in ascending time
 * order. reSendMessage sets a message's status and unread to 1, passes its decoded text back to
 * the owning ContactRecordActivity to send again, and redraws.
 */
package com.evrovex.we_linked.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.activity.ContactRecordActivity;
import com.evrovex.we_linked.data.CommonMsg;
import com.evrovex.we_linked.data.UnReadMessage;
import com.evrovex.we_linked.ui.CommunicationReacordItem;
import com.evrovex.we_linked.utils.ViewHolder;

import java.util.ArrayList;

public class ViewContactRecordFragmentAdapter extends BaseAdapter {

	private ContactRecordActivity context;
	private LayoutInflater inflater;

	private ArrayList<UnReadMessage> recordItems;

	/**
	 * Created lazily in reSendMessage, the only place that decodes content.
	 */
	private Gson gson;

	public ViewContactRecordFragmentAdapter(ContactRecordActivity context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setRecordItems(ArrayList<UnReadMessage> recordItems) {

		this.recordItems = recordItems;
		for(UnReadMessage um : recordItems) {
			
		}
	}

	@Override
	public int getCount() {
		return null != recordItems ? recordItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void reSendMessage(int position) {
		// Positions at or beyond the end of the list are ignored.
		if (position < recordItems.size()) {
			UnReadMessage item = recordItems.get(position);
			item.setStatus(1);
			item.setUnread(1);
			if (context != null) {
				if (gson == null) {
					gson = new Gson();
				}
				// The content is read as CommonMsg whatever the message's msgType is.
				CommonMsg cn = gson.fromJson(item.getContent(), CommonMsg.class);
				String info = cn.getText();
				context.reSendMessage(item.getOtherUserId(), info,item.getCreateTime());
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.communication_record_item,null);
		}

		CommunicationReacordItem itemView = ViewHolder.get(convertView,R.id.mCommunicationReacordItem);

		UnReadMessage item = recordItems.get(position);

		boolean isShowTime = false;

		if (position == 0) {
			isShowTime = true;
		}else{
			long createTime=item.getCreateTime();
			long last=recordItems.get(position-1).getCreateTime();
			// The threshold is 120000 ms. A gap of 150000 shows the time, while a gap of exactly
			// 120000, or a negative gap from a row older than the one before it, does not.
			if (createTime - last > 1 * 60 * 1000 * 2) {//当时间大于2分钟的时候，显示时间
				isShowTime = true;
			} else {
				isShowTime = false;
			}
		}
		
		// The row also receives this adapter and its own position along with the message and the
		// flag.
		itemView.setItemView(item, isShowTime, this,position);

		return convertView;
	}

}
