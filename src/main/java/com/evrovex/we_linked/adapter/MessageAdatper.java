/*
 * Renders one conversation row per UnReadMessage: setData stores the list, getCount sizes the view
 * from it, and getView binds the avatar, name, a preview, the time, a position line and an unread
 * badge. The preview comes from decoding the message's JSON content with one shared Gson instance
 * into a type chosen by msgType. Each bind also runs two SQLiteUtils lookups, one for the position
 * text and one counting unread rows for the signed-in account and the other user, so the badge
 * reflects the database when the row is drawn, not a field on the bean. setData does not notify
 * the view, so callers must trigger the redraw themselves.
 */
package com.evrovex.we_linked.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.CommonMsg;
import com.evrovex.we_linked.data.InterpolateMsg;
import com.evrovex.we_linked.data.RecommendPositionMsg;
import com.evrovex.we_linked.data.UnReadMessage;
import com.evrovex.we_linked.dbutil.SQLiteUtils;
import com.evrovex.we_linked.mode.images.ImageCacheManager;
import com.evrovex.we_linked.utils.ViewHolder;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;

import java.util.ArrayList;

public class MessageAdatper extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<UnReadMessage> beans;
	private Gson gson;

	public MessageAdatper(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		gson = new Gson();
	}

	/**
	 * Keeps the caller's list object itself; null is allowed and makes getCount return 0.
	 */
	public void setData(ArrayList<UnReadMessage> beans) {
		this.beans = beans;
	}

	@Override
	public int getCount() {
		return beans != null ? beans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_message, parent, false);
		}
		NetworkImageView userPhoto=ViewHolder.get(convertView, R.id.user_photo);
		TextView name=ViewHolder.get(convertView, R.id.user_name);
		TextView message_item_unread=ViewHolder.get(convertView, R.id.message_item_unread);
		TextView message_time=ViewHolder.get(convertView,R.id.message_time);
		TextView message_postion=ViewHolder.get(convertView,R.id.message_postion);
		
		TextView message_cotent=ViewHolder.get(convertView,R.id.message_cotent);
		
		name.getPaint().setFakeBoldText(true);

		UnReadMessage un = beans.get(position);

		userPhoto.setImageUrl(un.getOtherAvatar(), ImageCacheManager
				.getInstance().getImageLoader());
		userPhoto.setDefaultImageResId(R.drawable.icon_user_dufalt);
		userPhoto.setErrorImageResId(R.drawable.icon_user_dufalt);

		name.setText(un.getOtherName());

		// Preview decoding: msgType 1 and 2 are read as CommonMsg, 3 and 4 as InterpolateMsg, and
		// 5 as RecommendPositionMsg. Any other msgType leaves the preview empty. For example,
		// msgType 4 shows InterpolateMsg.getText() of the decoded content.
		String info = "";
		if (un.getMsgType() == 1) {
			CommonMsg cn = gson.fromJson(un.getContent(), CommonMsg.class);
			info = cn.getText();
		} else if (un.getMsgType() == 2) {// CommonMsg
			CommonMsg cn = gson.fromJson(un.getContent(), CommonMsg.class);
			info = cn.getText();
		} else if (un.getMsgType() == 3) {// InterpolateMsg
			InterpolateMsg im = gson.fromJson(un.getContent(),
					InterpolateMsg.class);
			info = im.getText();
		} else if (un.getMsgType() == 4) {// InterpolateMsg
			InterpolateMsg im = gson.fromJson(un.getContent(),
					InterpolateMsg.class);
			info = im.getText();
		} else if (un.getMsgType() == 5) {// recommendpositionmsg
			RecommendPositionMsg rp = gson.fromJson(un.getContent(),
					RecommendPositionMsg.class);
			info = rp.getText();
		}
		
		message_cotent.setText(info);
		// The position line is fetched with a condition built from the other user's id, so
		// otherUserId 42 queries with "userId=42".
		message_time.setText(un.getTime());
		//纯前缀条件，用户id
		message_postion.setText(SQLiteUtils.getInstance(context).queryPostion("userId="+un.getOtherUserId()));
		
		// Counts unread rows (status 0) between the signed-in account and this conversation
		// partner. With account id 7 and other user 42 the clause reads "status = 0 and
		// accountId=7 and otherUserId=42", and the table name passed is UnReadMessage's simple
		// class name.
		String where = "status = 0"
				+ " and accountId="
				+ WeLinkedAccountManager.getInstace().getAccount()
						.getUserId()+" and otherUserId="+un.getOtherUserId();
		int count = SQLiteUtils.getInstance(context).queryUnreadMessage(where,
				UnReadMessage.class.getSimpleName(), "status");
		// Visibility is set in both branches because a recycled row keeps the previous row's
		// badge. A count of 3 shows "3" and a count of 0 hides the badge.
		if (count == 0) {//隐藏未读图标
			message_item_unread.setVisibility(View.GONE);
		}else {//显示未读图标
			message_item_unread.setVisibility(View.VISIBLE);
			message_item_unread.setText(String.valueOf(count));
		}
		return convertView;
	}
}
