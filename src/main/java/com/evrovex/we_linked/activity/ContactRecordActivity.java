/*
 * Shows a one-to-one chat with another user, opened with either an UnReadMessage or a UserInfo
 * extra, and keeps it in step with a local SQLite table. Database queries run through BaseHandler:
 * doInBackground reads the rows, and onFinish posts to mHandler, which refreshes the list or shows
 * the add-friend alert. A WorkHandler on its own looper thread polls the server every ten seconds
 * through getMsgs; returned messages are inserted into the table and trigger a requery. Sending
 * writes a local row first, keyed by its creation time, and the send callbacks later replace or
 * mark that row by the same time. The beans list is shared by these paths and replaced whole on
 * each query that finds rows.
 */
package com.evrovex.we_linked.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.evrovex.we_linked.MainApplication;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.adapter.ViewContactRecordFragmentAdapter;
import com.evrovex.we_linked.data.UnReadMessage;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.dbutil.SQLiteUtils;
import com.evrovex.we_linked.dialog.LoadingBar;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.mode.images.ImageCacheManager;
import com.evrovex.we_linked.network.response.BaseBean;
import com.evrovex.we_linked.network.response.NetWorkGetMsgs;
import com.evrovex.we_linked.network.response.NetWorkSendMsg;
import com.evrovex.we_linked.ui.ResizeLayout;
import com.evrovex.we_linked.ui.XListView;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.BaseHandler;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactRecordActivity extends Activity implements View.OnClickListener, BaseHandler.WorkerArgs,
		XListView.IXListViewListener, Response.Listener<NetWorkGetMsgs>, Response.ErrorListener,
		ResizeLayout.LayoutChangedListener {

	/**
	 * What WorkHandler posts to itself; it shares 0x1101 with QUERY_LAST_MESSAGE_TASKID, but this
	 * one only goes to workHandler and the other only to baseHandler, so the two never meet.
	 */
	private static final int START_MESSAGE = 0x1101;
	/**
	 * Poll interval in milliseconds: 10 * 1000 = 10,000, so one getMsgs request every ten seconds
	 * while isExit is false.
	 */
	private static final long QUERY_MESSAGE_TIME = 10 * 1000;
	private static final int QUERY_LAST_MESSAGE_TASKID = 0x1101;
	/**
	 * Task id for looking up otherId in contact_table; onFinish also reuses it as the mHandler
	 * message code that shows the alert.
	 */
	private static final int SEARCH_FRIEND_TASKID = 0x1112;
	/**
	 * Returned by doInBackground when a query finds no rows or the task id is unknown; onFinish
	 * compares it by identity, so an empty message result leaves beans as it was.
	 */
	protected static final Object NO_DATA = new Object();

	/**
	 * Messages shown in the list, oldest first as loaded from the table; null until the first
	 * query returns rows or a message is sent.
	 */
	private ArrayList<UnReadMessage> beans;

	private EditText editText;
	private Button sendButton;
	private XListView listView;
	private ViewContactRecordFragmentAdapter mViewContactRecordFragmentAdapter;
	private BaseHandler baseHandler;
	private WorkHandler workHandler;
	/**
	 * Set by stopWorkHandler; once true, WorkHandler stops rescheduling itself even if a poll
	 * message was already on its way.
	 */
	private boolean isExit;
	private LinearLayout alert_layout;
	private NetworkImageView user_photo_alert;
	private TextView user_name_alert, bar_title;
	private Button add_friend;
	private ResizeLayout resizeLayout;
	/**
	 * True when otherId has a row in contact_table; when false, the add-friend alert is shown.
	 */
	private boolean isFriend;
	private String otherId;
	private LoadingBar bar;
	private UnReadMessage message;
	/**
	 * When the message extra is present this stays null, and the other party's details come from
	 * message instead.
	 */
	private UserInfo friendBean;
	private String avatr;
	private String otherName;
	private View overspread;
	
	/**
	 * Opens the chat from an existing conversation; init takes the other user's id, avatar and
	 * name from this message.
	 */
	public static void startContactRecordActivity(Context context, UnReadMessage message){
		Intent i=new Intent();
		i.putExtra("message", message);
		i.setClass(context, ContactRecordActivity.class);
		context.startActivity(i);
	}
	
	/**
	 * Opens the chat from a contact; with no message extra, init takes the other user's details
	 * from this UserInfo.
	 */
	public static void startContactRecordFriendActivity(Context context, UserInfo friend){
		Intent i=new Intent();
		i.putExtra("friend", friend);
		i.setClass(context, ContactRecordActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_record);
		init();
	}

	/**
	 * Resolves otherId first, since both the friend lookup and the message query select by it.
	 * Then it wires the views, starts the polling thread and schedules the first poll ten seconds
	 * out rather than at once.
	 */
	protected void init() {
		alert_layout = (LinearLayout) findViewById(R.id.alert_layout);
		overspread = findViewById(R.id.overspread);
		user_photo_alert = (NetworkImageView) findViewById(R.id.user_photo_alert);
		user_photo_alert.setOnClickListener(this);
		user_name_alert = (TextView) findViewById(R.id.user_name_alert);
		bar_title = (TextView) findViewById(R.id.bar_title);
		add_friend = (Button) findViewById(R.id.add_friend);
		add_friend.setOnClickListener(this);
		findViewById(R.id.backButton).setOnClickListener(this);
		message = (UnReadMessage) getIntent().getSerializableExtra("message");
		if(message == null){
			friendBean = (UserInfo) getIntent().getSerializableExtra("friend");
			otherId = friendBean.getUserId();
			avatr = friendBean.getAvatar();
			otherName = friendBean.getName();
		} else {
			otherId = message.getOtherUserId();
			avatr = message.getOtherAvatar();
			otherName = message.getOtherName();
		}
		// Queued before the list exists; its result only touches the alert views found above and
		// beans, which the handler checks for null.
		startQuery(SEARCH_FRIEND_TASKID);
		if(message!=null){
			bar_title.setText(message.getOtherName());
		} else {
			bar_title.setText(friendBean.getName());
		}
		resizeLayout = (ResizeLayout) findViewById(R.id.resizeLayout);
		resizeLayout.setListener(this);
		listView = (XListView) findViewById(R.id.contact_communication_list);
		// Both pull gestures are disabled, so the list is filled only from queries.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		mViewContactRecordFragmentAdapter = new ViewContactRecordFragmentAdapter(this);
		listView.setAdapter(mViewContactRecordFragmentAdapter);
		sendButton = (Button) findViewById(R.id.sendButton);
		sendButton.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.send_edit);
		initWorkHandler();
		// Loads the stored conversation right away; the network poll only starts after the delay
		// on the next line.
		startQuery(QUERY_LAST_MESSAGE_TASKID);
		workHandler.sendEmptyMessageDelayed(START_MESSAGE, QUERY_MESSAGE_TIME);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the polling thread however the screen goes, also when it is recreated.
		workHandler.getLooper().quit();
	}

	/**
	 * Posts a friend request for otherId while a loading bar tied to the request is shown. On a
	 * passing result the alert and its overlay are hidden; a null body or a network error only
	 * shows a toast and leaves the alert up.
	 */
	private void confirmFriend(){
		if (otherId != null) {
			// The bar is created once and reused if the button is pressed again.
			if(bar == null) {
				bar = new LoadingBar(ContactRecordActivity.this);
			}
			bar.setText("添加好友");
			Map<String, String> map = new HashMap<String, String>();
			map.put("friendId", otherId);
			GsonRequest<BaseBean> request = new GsonRequest<BaseBean>(Method.POST, AppInfoConstant.CONFIRM_FRIEND,
					BaseBean.class, new Response.Listener<BaseBean>() {

						@Override
						public void onResponse(BaseBean response) {
							bar.cancel();
							if (response != null) {
								if (response.checkNetResult(ContactRecordActivity.this)) {
									alert_layout.setVisibility(View.GONE);
									overspread.setVisibility(View.GONE);
									Toast.makeText(ContactRecordActivity.this, "申请已经发送", Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(ContactRecordActivity.this, "申请发送失败", Toast.LENGTH_LONG).show();
							}
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(ContactRecordActivity.this, "申请发送失败", Toast.LENGTH_LONG).show();
							bar.cancel();
						}
					}, map);
			RequestManager.getRequestQueue().add(request);
			bar.setRequest(request);
			bar.show();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back from the title bar goes through stopWorkHandler like the hardware back key, so the
		// status update and the end of polling run either way.
		case R.id.backButton:
			stopWorkHandler();
			hideSoftKeyboard(editText);
			finish();
			break;
		case R.id.sendButton:
			String info = editText.getText().toString();
			// Empty input is ignored; the field is cleared before sending, so a second tap finds
			// it empty and sends nothing.
			if (!TextUtils.isEmpty(info)) {
				editText.setText("");
				sendMessage(info);
			}
			break;
		case R.id.user_photo_alert:
			Intent i = new Intent(this, SelfProfileActivity.class);
			i.putExtra("self", false);
			i.putExtra("type", 1);
			i.putExtra("otherUserId", otherId);
			startActivity(i);
			break;
		case R.id.add_friend:
			confirmFriend();
			break;
		default:
			break;
		}
	}

	/**
	 * Retries a send for an existing row: passing its original createTime as time makes the
	 * callbacks update or replace that row rather than add one.
	 */
	public void reSendMessage(String recvId, String info, long time) {
		sendMsg(recvId, info, time);
	}

	/**
	 * Builds the outgoing message locally, appends it to beans and refreshes the list at once,
	 * stores it, and only then posts it. The current time is both the row's createTime and the
	 * token the callbacks use to find it again.
	 */
	private void sendMessage(String info) {
		UnReadMessage un = new UnReadMessage();
		String recvId = null;
		if(message!=null){
			recvId=message.getOtherUserId();
			un.setOtherUserId(recvId);
			un.setOtherAvatar(message.getOtherAvatar());
			un.setOtherName(message.getOtherName());
		} else {
			recvId=friendBean.getUserId();
			un.setOtherUserId(recvId);
			un.setOtherAvatar(friendBean.getAvatar());
			un.setOtherName(friendBean.getName());
		}
		// The stored content is JSON, e.g. the text hi becomes {"text":"hi"}, while sendMsg posts
		// the raw text.
		JSONObject js = new JSONObject();
		try {
			js.put("text", info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		un.setContent(js.toString());
		un.setMsgType(1);
		long time = System.currentTimeMillis();
		un.setCreateTime(time);
		un.setUserId(WeLinkedAccountManager.getInstace().getAccount().getUserId());
		un.setMsgType(1);
		// Status 1 for the new row; the callbacks later put a server copy with status 0 in its
		// place on success, or set status 2 on failure.
		un.setStatus(1);
		un.setUnread(1);
		if (beans == null) {
			beans = new ArrayList<UnReadMessage>();
		}
		beans.add(un);
		// Refreshes the list before the database insert, so the message appears without waiting
		// for a query.
		mHandler.sendEmptyMessage(0);
		SQLiteUtils.getInstance(MainApplication.getInstance()).insertOnlyClassData(un, null,
				WeLinkedAccountManager.getInstace().getAccount().getUserId());
		sendMsg(un.getOtherUserId(), info, time);
	}

	/**
	 * Posts the text only; token is not sent, and the two listeners keep it to find the local row
	 * by createTime.
	 */
	private void sendMsg(String receiverId, String content, long token) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("receiverId", receiverId);
		map.put("content", content);
		GsonRequest<NetWorkSendMsg> request = new GsonRequest<NetWorkSendMsg>(Method.POST, AppInfoConstant.SEND_MSG,
				NetWorkSendMsg.class, new MessageListener(token), new MessageErrorListener(token), map);
		RequestManager.getRequestQueue().add(request);
	}

	/**
	 * Created during activity construction, so it handles messages on the main thread. Code 0
	 * pushes beans into the adapter and scrolls to the last item; SEARCH_FRIEND_TASKID shows the
	 * add-friend alert for someone who is not a contact.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (mViewContactRecordFragmentAdapter != null) {
					mViewContactRecordFragmentAdapter.setRecordItems(beans);
					mViewContactRecordFragmentAdapter.notifyDataSetChanged();
					// Index size-1 is the newest message, since rows load in createTime ascending
					// order.
					listView.setSelection(beans.size()-1);
					// For a non-contact whose first stored message has isSender 0, the add button
					// is greyed out and disabled; otherId "10000" is left out of this.
					if(!isFriend && !(otherId.equals("10000")) && beans!=null && beans.size()>0 && beans.get(0).getIsSender() == 0){
						add_friend.setEnabled(false);
						add_friend.setText("申请已发送");
						add_friend.setTextColor(getResources().getColorStateList(R.color.title_txt_color));
						add_friend.setBackgroundColor(Color.parseColor("#FF272727"));
					}
				}
				break;
			case SEARCH_FRIEND_TASKID:
				// Shows the alert only when the peer is not a contact and otherId is not "10000".
				// The button is disabled here only if the message query has already filled beans;
				// otherwise case 0 disables it later.
				if(!isFriend && !(otherId.equals("10000"))){
					alert_layout.setVisibility(View.VISIBLE);
					overspread.setVisibility(View.VISIBLE);
					user_name_alert.setText(otherName);
					if(beans!=null && beans.size()>0 && beans.get(0).getIsSender() == 0){
						add_friend.setEnabled(false);
						add_friend.setText("申请已发送");
						add_friend.setBackgroundColor(Color.parseColor("#FF272727"));
						add_friend.setTextColor(getResources().getColorStateList(R.color.title_txt_color));
					}
					ImageLoader loader = ImageCacheManager.getInstance().getImageLoader();
					// Any exception from setting the avatar URL is swallowed, so the alert still
					// shows.
					try {
						user_photo_alert.setImageUrl(avatr, loader);
					} catch (Exception e) {
					}
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Handles the send reply for the row whose createTime equals token, then requeries so the list
	 * shows the row's new state.
	 */
	private class MessageListener implements Response.Listener<NetWorkSendMsg> {

		private long token;

		public MessageListener(long token) {
			this.token = token;
		}

		@Override
		public void onResponse(NetWorkSendMsg response) {
			if (response != null) {
				if (response.checkNetResult(ContactRecordActivity.this)) {
					UnReadMessage un = response.getData();
					// On success the local row is deleted and replaced by the server copy with
					// status 0. A null body, a zero id or a rejected result marks the row status 2
					// instead, and unread 2, which the row reads to show the resend icon.
					if (un != null && un.getId() != 0) {
						un.setStatus(0);
						String whereClause = "createTime =" + token;
						SQLiteUtils.getInstance(MainApplication.getInstance()).deleteTable(
								UnReadMessage.class.getSimpleName(), whereClause);
						SQLiteUtils.getInstance(MainApplication.getInstance()).insertOnlyClassData(un, null,
								WeLinkedAccountManager.getInstace().getAccount().getUserId());
					} else {
						ContentValues cv = new ContentValues();
						cv.put("status", 2);
						cv.put("unread", 2);
						String whereClause = "createTime=" + token;
						SQLiteUtils.getInstance(MainApplication.getInstance()).updateData(
								UnReadMessage.class.getSimpleName(), cv, whereClause);
					}
				} else {
					ContentValues cv = new ContentValues();
					cv.put("status", 2);
					cv.put("unread", 2);
					String whereClause = "createTime=" + token;
					SQLiteUtils.getInstance(MainApplication.getInstance()).updateData(
							UnReadMessage.class.getSimpleName(), cv, whereClause);
				}
			} else {
				ContentValues cv = new ContentValues();
				cv.put("status", 2);
				cv.put("unread", 2);
				String whereClause = "createTime=" + token;
				SQLiteUtils.getInstance(MainApplication.getInstance()).updateData(
						UnReadMessage.class.getSimpleName(), cv, whereClause);
			}
			// Requeries on every outcome, so the list picks up either the server copy or the
			// failed status.
			startQuery(QUERY_LAST_MESSAGE_TASKID);
		}

	}

	private class MessageErrorListener implements Response.ErrorListener {

		private long token;

		public MessageErrorListener(long token) {
			this.token = token;
		}

		/**
		 * Any network error marks the row status 2 (and unread 2 for the resend icon) and
		 * reloads the list.
		 */
		@Override
		public void onErrorResponse(VolleyError error) {
			ContentValues cv = new ContentValues();
			cv.put("status", 2);
			cv.put("unread", 2);
			String whereClause = "createTime=" + token;
			SQLiteUtils.getInstance(MainApplication.getInstance()).updateData(UnReadMessage.class.getSimpleName(), cv,
					whereClause);
			startQuery(QUERY_LAST_MESSAGE_TASKID);
		}

	}

	/**
	 * The thread is reached only through workHandler's looper, which onDestroy quits.
	 */
	public void initWorkHandler() {
		HandlerThread handlerThread = new HandlerThread("ParserHandler");
		handlerThread.setPriority(Thread.MAX_PRIORITY);
		handlerThread.start();
		workHandler = new WorkHandler(handlerThread.getLooper());
	}

	// Polls the server for new messages until the screen is left.
	class WorkHandler extends Handler {

		public WorkHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A poll that was already queued when isExit was set still arrives here, so this check
			// is what ends the chain of self-rescheduled polls.
			if (!isExit) {
				getMsgs();
				sendEmptyMessageDelayed(START_MESSAGE, QUERY_MESSAGE_TIME);
			}
		}

	}

	@Override
	public void onSizeChanged(boolean shrunk) {
		// Keeps the end of the list in view when the layout shrinks.
		if (shrunk && listView != null && beans != null) {
			listView.setSelection(beans.size());
		}
	}
	
	/**
	 * Does nothing; pull refresh is disabled in init.
	 */
	@Override
	public void onRefresh() {
	}
	
	@Override
	public void onHideSoftKeyboard() {
		hideSoftKeyboard(editText);
	}
	
	private void hideSoftKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Does nothing; pull loading is disabled in init.
	 */
	@Override
	public void onLoadMore() {
	}

	/**
	 * Rows from this peer with status 0 are set to status 1; then polling stops, with isExit
	 * blocking rescheduling and removeMessages dropping any pending poll. The peer id is escaped
	 * with sqlEscapeString because it is joined into the where clause.
	 */
	private void stopWorkHandler() {
		if(message!=null){
			String whereClause="otherUserId="+DatabaseUtils.sqlEscapeString(String.valueOf(message.getOtherUserId()))+" and status=0";
			ContentValues cv=new ContentValues();
			cv.put("status", 1);
			SQLiteUtils.getInstance(MainApplication.getInstance()).updateData(UnReadMessage.class.getSimpleName(), cv, whereClause);
		} else if(friendBean!=null){
			String whereClause="otherUserId="+DatabaseUtils.sqlEscapeString(String.valueOf(friendBean.getUserId()))+" and status=0";
			ContentValues cv=new ContentValues();
			cv.put("status", 1);
			SQLiteUtils.getInstance(MainApplication.getInstance()).updateData(UnReadMessage.class.getSimpleName(), cv, whereClause);
		}
		isExit = true;
		workHandler.removeMessages(START_MESSAGE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is only intercepted to stop polling; the super call still lets the default back
		// handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopWorkHandler();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Gets the shared background handler on first use and queues taskId with arg 1 and this as the
	 * worker; doInBackground and onFinish receive the same id as token.
	 */
	protected void startQuery(int taskId) {
		if (baseHandler == null) {
			baseHandler = BaseHandler.getBackGroundThread();
		}
		baseHandler.request(taskId, 1, this);
	}

	@Override
	public Object doInBackground(int token, int arg, Object attach) throws BaseHandler.IException {
		Object result = NO_DATA;
		if (token == QUERY_LAST_MESSAGE_TASKID) {
			String selection = "accountId=" + WeLinkedAccountManager.getInstace().getAccount().getUserId() + " and "
					+ "otherUserId=" + DatabaseUtils.sqlEscapeString(String.valueOf(otherId));
			List<Object> rows = SQLiteUtils.getInstance(MainApplication.getInstance()).query(null,
					UnReadMessage.class, selection, "createTime asc", null);
			if (!rows.isEmpty()) {
				result = rows;
			}
		} else if(token == SEARCH_FRIEND_TASKID){
			String selection = "accountId=" + WeLinkedAccountManager.getInstace().getAccount().getUserId() + " and "
					+ "userId=" + DatabaseUtils.sqlEscapeString(String.valueOf(otherId));
			List<Object> rows = SQLiteUtils.getInstance(MainApplication.getInstance()).query("contact_table",
					UserInfo.class, selection, null, null);
			if (!rows.isEmpty()) {
				result = rows;
			}
		}
		return result;
	}

	@Override
	public void onFinish(int token, int arg, int arg2, Object result) {
		if (token == QUERY_LAST_MESSAGE_TASKID) {
			if (result != NO_DATA) {
				// The rows come back as List<Object>; this cast relies on the query returning an
				// ArrayList of UnReadMessage rows.
				beans = (ArrayList<UnReadMessage>) result;
				mHandler.sendEmptyMessage(0);
			}
		} else if (token == SEARCH_FRIEND_TASKID){
			if(result == NO_DATA){
				isFriend = false;
			} else {
				isFriend = true;
			}
			// The token itself becomes the mHandler message code, so the alert case runs whether
			// or not a contact row was found.
			mHandler.sendEmptyMessage(token);
		}
	}

	/**
	 * The request names no peer; onResponse stores every returned message, and the requery then
	 * selects only this peer's rows.
	 */
	private void getMsgs() {
		Map<String, String> map = new HashMap<String, String>();
		GsonRequest<NetWorkGetMsgs> request = new GsonRequest<NetWorkGetMsgs>(Method.POST, AppInfoConstant.GET_MSGS,
				NetWorkGetMsgs.class, this, this, map);
		RequestManager.getRequestQueue().add(request);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}

	@Override
	public void onResponse(NetWorkGetMsgs response) {
		if (response != null) {
			if (response.checkNetResult(this)) {
				if (response.getData().size() > 0) {
					SQLiteUtils.getInstance(getApplicationContext()).insertData(response.getData(),
							UnReadMessage.class.getSimpleName(), WeLinkedAccountManager.getInstace().getAccount().getUserId());
					startQuery(QUERY_LAST_MESSAGE_TASKID);
				}
			}
		}
	}
}
