/*
 * Lists the users returned by the friend-request endpoint and lets the user send a connect request
 * for each row. loadData posts to FRIENDS_REQUEST, and onResponse replaces dataList, which the
 * inner adapter renders. Each row's connect button carries its position as a tag. Tapping it
 * stores that index in connectIdx and posts ADD_FRIENDS, and the success callback uses connectIdx
 * to switch the row to the connecting state. Tapping the row itself opens that user's profile
 * screen.
 */
package com.evrovex.we_linked.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.mode.images.ImageCacheManager;
import com.evrovex.we_linked.network.response.NetWorkBaseResponse;
import com.evrovex.we_linked.network.response.NetWorkMyRelations;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.ImageUtil;
import com.evrovex.we_linked.utils.UserInfoUtil;
import com.evrovex.we_linked.utils.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @Title: NewFrinedNotificationActivity.java
 * @Package com.evrovex.we_linked.activity
 * @Description: 查看新朋友Activity
 */
public class NewFrinedNotificationActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,Response.Listener<NetWorkMyRelations>,Response.ErrorListener {

	private ListView new_friend_list;
	private LayoutInflater mInflater;
	/**
	 * Backing list for the adapter, replaced as a whole by each non-empty server reply.
	 */
	private ArrayList<UserInfo> dataList = new ArrayList<UserInfo>();
	private NewFriendAdatper mAdapter;
	/**
	 * Index in dataList of the row whose connect request was sent last; it is -1 until the first
	 * tap. The success callback reads it, so a second tap before the first reply moves it to the
	 * newer row.
	 */
	private int connectIdx = -1;
	@Override
	public void initView() {
		setContentView(R.layout.activity_newfriendnotifaction);
		
		TextView tv_bar_title = ((TextView) findViewById(R.id.bar_title));
		tv_bar_title.setText(getString(R.string.new_friend));

		mInflater = LayoutInflater.from(this);
		
		new_friend_list = (ListView) findViewById(R.id.new_friend_list);
		new_friend_list.setOnItemClickListener(this);
		mAdapter = new NewFriendAdatper();
		new_friend_list.setAdapter(mAdapter);
		findViewById(R.id.backButton).setOnClickListener(this);
		Button clearBtn = (Button) findViewById(R.id.addButton);
		clearBtn.setOnClickListener(this);
		findViewById(R.id.backButton).setOnClickListener(this);
		
		clearBtn.setVisibility(View.VISIBLE);
		clearBtn.setText(getString(R.string.clear));
		clearBtn.getPaint().setFakeBoldText(true);
		clearBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
		clearBtn.setTextColor(getResources().getColor(R.color.blue));
		// Right padding is 1.5 times the others; if dip2px returns 20, the padding is 20, 20, 30,
		// 20.
		int px = ImageUtil.dip2px(this, 10);
		clearBtn.setPadding(px, px, (int)(px * 1.5), px);

		// Final visibility is GONE, so the button is configured but not shown.
		clearBtn.setVisibility(View.GONE);
		
	}

	@Override
	public void initData() {
		loadData();
	}
	private void loadData() {
		// The request carries no parameters.
		Map<String, String> map = new HashMap<String, String>();
		
		String url = AppInfoConstant.FRIENDS_REQUEST;
		
		GsonRequest<NetWorkMyRelations> request = new GsonRequest<NetWorkMyRelations>(Method.POST, url, NetWorkMyRelations.class, this, this, map);

		RequestManager.getRequestQueue().add(request);
	}

	private void toConnect(int position) {
		// Rejects -1, the tag of rows already connecting, and any index outside dataList, which
		// may have been replaced since the row was drawn.
		if(position != -1 && position >= 0 && position < dataList.size()){
			connectIdx = position;
			sendConnectRequest();
		}
	}
	
	private void updateList() {
		// Marks the row at connectIdx. With selFlag 1, getView draws it as connecting, with no
		// click handler. A row already flagged is left as it is.
		UserInfo user = dataList.get(connectIdx);
		if(user.getSelFlag() == 0){
			user.setSelFlag(1);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void sendConnectRequest() {
		showLoadingBar("添加好友...");
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("friendId", dataList.get(connectIdx).getUserId());
		
		String url = AppInfoConstant.ADD_FRIENDS;
		
		GsonRequest<NetWorkBaseResponse> request = new GsonRequest<NetWorkBaseResponse>(Method.POST, url, NetWorkBaseResponse.class, succListener, errorListener, map);

		RequestManager.getRequestQueue().add(request);
	}
	
	private Response.Listener<NetWorkBaseResponse> succListener = new Response.Listener<NetWorkBaseResponse>() {
		@Override
		public void onResponse(NetWorkBaseResponse response) {
			hideLoadingbar();
			showTipsMsg("加好友请求发送成功");
			updateList();
		}
	};
	
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			hideLoadingbar();
			showTipsMsg("加好友请求发送失败，再试试吧");
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// type is 1 when the user has no phone number and 0 otherwise. It is passed with
		// self=false and the user's id.
		UserInfo user = dataList.get(position);
		Intent i = new Intent(this, SelfProfileActivity.class);
		i.putExtra("self", false);
		int type = 0;
		if(TextUtils.isEmpty(user.getPhone())){
			type = 1;
		}
		i.putExtra("type", type);
		i.putExtra("otherUserId", user.getUserId());
		startActivity(i);
	}
	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;

		default:
			break;
		}
	}

	class NewFriendAdatper extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows dataList directly, so calling notifyDataSetChanged after
			// changing the list is enough.
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {		
			// Recycled rows are reused. Both branches below reset text, colors, background,
			// listener and tag, so no state carries over from a previous row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_new_friend, parent,false);
			}
			TextView contact_content_tv = ViewHolder.get(convertView, R.id.contact_content_tv);
			NetworkImageView user_photo = ViewHolder.get(convertView, R.id.user_photo);
			TextView contact_name_tv = ViewHolder.get(convertView, R.id.contact_name_tv);
			TextView other_action = ViewHolder.get(convertView, R.id.other_action);			
			UserInfo user = dataList.get(position);
			
			contact_name_tv.setText(user.getName());
			// The subtitle is the company, a space, then the job title for the job code.
			contact_content_tv.setText(user.getCompany()+" "+UserInfoUtil.getJobTitle(null, user.getJobCode()));
			// Connecting rows get tag -1 and no listener. Other rows get their position, which
			// onClickListener reads back.
			if(user.getSelFlag() == 1){
				other_action.setText(R.string.connecting);
				other_action.setTextColor(getResources().getColor(R.color.title_txt_color));
				other_action.setBackgroundResource(R.color.transparent);
				other_action.setOnClickListener(null);
				other_action.setTag(-1);
			}else{
				other_action.setText(R.string.connect);
				other_action.setTextColor(getResources().getColor(R.color.white));
				other_action.setBackgroundResource(R.color.list_pressed);

				other_action.setOnClickListener(onClickListener);
				other_action.setTag(position);
			}
			
			user_photo.setDefaultImageResId(R.drawable.icon_user_dufalt);
			user_photo.setErrorImageResId(R.drawable.icon_user_dufalt);
			// The default image shows while loading, and the same drawable is shown on failure.
			user_photo.setImageUrl(user.getAvatar(), ImageCacheManager.getInstance().getImageLoader());
			
			return convertView;
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		showTipsMsg("发生错误了，再试试吧");
	}

	@Override
	public void onResponse(NetWorkMyRelations resp) {
		// A null or empty list keeps the current rows instead of clearing them.
		List<UserInfo> list = resp.getData();
		if(list != null && list.size() > 0){
			dataList.clear();
			dataList.addAll(list);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Every connect button has an Integer tag set in getView, either -1 or its row
			// position.
			int position = (Integer) v.getTag();
			toConnect(position);
		}
	};
}
