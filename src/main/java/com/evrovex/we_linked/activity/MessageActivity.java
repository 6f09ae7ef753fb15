/*
 * Shows the current account's conversation list, one row per other user, built from the local
 * UnReadMessage table and refreshed from the server. Each resume shows the spinner and queues a
 * background query. The query result is stored in beans and handed to the adapter through
 * mHandler. Server replies from getMsgs are sorted, written into the same table and followed by a
 * fresh local query, so the list is redrawn from the table rather than from the response. The
 * first local result decides, via isFirst, how the first server fetch is made. Taps and
 * context-menu actions update both the table and the server.
 */
package com.evrovex.we_linked.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.we_linked.MainApplication;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.adapter.MessageAdatper;
import com.evrovex.we_linked.data.GlobalNotifi;
import com.evrovex.we_linked.data.UnReadMessage;
import com.evrovex.we_linked.dbutil.SQLiteUtils;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.BaseBean;
import com.evrovex.we_linked.network.response.NetWorkGetMsgs;
import com.evrovex.we_linked.ui.XListView;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.ArrayCompareMessage;
import com.evrovex.we_linked.utils.BaseHandler;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener,
		Response.Listener<NetWorkGetMsgs>, Response.ErrorListener, BaseHandler.WorkerArgs, AdapterView.OnItemLongClickListener{
	
	private ListView listView;
	private MessageAdatper mAdapter;
	private BaseHandler baseHandler;
	/**
	 * Latest row per conversation from the last local query, or null when the table had none for
	 * this account. Shared by onFinish, the menu handlers and mHandler.
	 */
	private ArrayList<UnReadMessage> beans;
	/**
	 * Token that doInBackground and onFinish match to recognize the conversation-list query.
	 */
	private static final int QUERY_LAST_MESSAGE_TASKID = 4099;
	/**
	 * Sentinel returned when the query finds no rows. onFinish compares it by identity, so an
	 * empty result is told apart from a list.
	 */
	protected static final Object NO_DATA = new Object();
	/**
	 * True until the first local query finishes. That result chooses getMsgs(1) when the table is
	 * empty and getMsgs(0) otherwise; later resumes call getMsgs(0) directly.
	 */
	private boolean isFirst = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		// Entering the screen sets the message count held in the application's GlobalNotifi to
		// zero.
		GlobalNotifi gn = MainApplication.getInstance().getmGlobalNotifi();
		if(gn != null){
			gn.setMsg(0);
			MainApplication.getInstance().setmGlobalNotifi(gn);
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		networke_status_loading.setVisibility(View.VISIBLE);
		// Local data is shown first. On the first resume the server fetch waits for onFinish;
		// afterwards it runs alongside the query.
		startQuery(QUERY_LAST_MESSAGE_TASKID);
		if(!isFirst){
			getMsgs(0);
		}
	}

	private ProgressBar networke_status_loading;
	private void initView() {
		networke_status_loading = (ProgressBar) findViewById(R.id.networke_status_loading);
		listView = (ListView) findViewById(R.id.x_listview);
		TextView tv_bar_title = ((TextView) findViewById(R.id.bar_title));
		tv_bar_title.setText(getString(R.string.message));
	
		listView.setOnItemClickListener(this);
		listView.smoothScrollToPosition(0);
		
		findViewById(R.id.backButton).setOnClickListener(this);
		
		mAdapter = new MessageAdatper(this);
		listView.setAdapter(mAdapter);
		listView.setOnItemLongClickListener(this);
	}

	
	protected void startQuery(int task) {
		
		// The background worker is fetched once and reused for later queries.
		if (baseHandler == null) {
			baseHandler = BaseHandler.getBackGroundThread();
		}
		if (task == QUERY_LAST_MESSAGE_TASKID) {
			baseHandler.request(task, 1, this);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		UnReadMessage un = (UnReadMessage) parent.getItemAtPosition(position);
		if(un != null){
			if(un.getUnread() > 0){
				// sqlEscapeString quotes the id as a SQL string literal. Only rows still at status
				// 0 for this user are set to 1, which marks the conversation read.
				String whereClause = "otherUserId="+DatabaseUtils.sqlEscapeString(String.valueOf(un.getOtherUserId()))+" and status=0";
				ContentValues cv = new ContentValues();
				cv.put("status", 1);
				SQLiteUtils.getInstance(MainApplication.getInstance()).updateData("UnReadMessage", cv, whereClause);
				// The in-memory row is updated too, so the adapter redraws without waiting for a
				// requery.
				un.setStatus(1);
				if(mAdapter != null){
					mAdapter.notifyDataSetChanged();
				}
			}
			ContactRecordActivity.startContactRecordActivity(this, un);
		}
	}
	
	private void initAlert(){
		// The listener is installed on each long press. Its menu ids 0, 1 and 2 (open, delete,
		// delete all) are the cases handled in onMenuItemSelected.
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {  
            // 长按菜单响应函数  
			
            @Override  
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {    
                  menu.add(0, 0, 0, "打开");  
                  menu.add(0, 1, 0, "删除");  
                  menu.add(0, 2, 0, "删除所有");  
            }  
        });  
	}
	   
	 @Override  
     public boolean onMenuItemSelected(int featureId, MenuItem item){ 
		 // position is the list row, while the adapter and beans are both indexed one lower; for
		 // example, row 3 maps to item 2.
		 AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		 int position = info.position;
		 switch(item.getItemId()){
     	case 0:
     		UnReadMessage un = (UnReadMessage) mAdapter.getItem(position -1);
    		if(un != null){
    			if(un.getUnread() > 0){
    				String whereClause = "otherUserId="+DatabaseUtils.sqlEscapeString(String.valueOf(un.getOtherUserId()))+" and status=0";
    				ContentValues cv = new ContentValues();
    				cv.put("status", 1);
    				SQLiteUtils.getInstance(MainApplication.getInstance()).updateData("UnReadMessage", cv, whereClause);
    				un.setStatus(1);
    				if(mAdapter != null){
    					mAdapter.notifyDataSetChanged();
    				}
    			}
    			ContactRecordActivity.startContactRecordActivity(this, un);
    		}
    		break;   
     	case 1:
     		UnReadMessage bean = (UnReadMessage) mAdapter.getItem(position - 1);
     		if(bean != null){
     			// Restricting by accountId deletes only this account's rows for that conversation.
     			String whereClause = "otherUserId="+DatabaseUtils.sqlEscapeString(String.valueOf(bean.getOtherUserId()))+" and accountId="+WeLinkedAccountManager.getInstace().getAccount().getUserId();
     			SQLiteUtils.getInstance(MainApplication.getInstance()).deleteTable("UnReadMessage", whereClause);
     		}
     		// The server is also asked to delete messages from this sender; its reply goes to
     		// delLitener.
     		delMsgs(bean.getOtherUserId());
     		if(beans != null){
     			// The bounds check keeps remove from throwing when beans is shorter than the
     			// clicked index.
     			if(position - 1 < beans.size()){
     				beans.remove(position - 1);
     			}	
     		}
    		
     		if(mAdapter != null){
     			mAdapter.setData(beans);
    			mAdapter.notifyDataSetChanged();
    		}
	        break; 
     	case 2:
     		// Removes every conversation of the current account. delMsgs is then called with an
     		// empty id, which leaves senderId out of the request.
     		SQLiteUtils.getInstance(MainApplication.getInstance()).deleteTable("UnReadMessage", "accountId=?", WeLinkedAccountManager.getInstace().getAccount().getUserId());
     		beans = null;
     		delMsgs("");
     		
     		if(mAdapter != null){
     			mAdapter.setData(beans);
    			mAdapter.notifyDataSetChanged();
    		}
	        break;    
		}
		return super.onMenuItemSelected(featureId, item);
	 }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Replies to delMsgs are discarded. Failures reach this activity's onErrorResponse, which
	 * reloads the list from the table.
	 */
	private Response.Listener<BaseBean> delLitener = new Response.Listener<BaseBean>() {

		@Override
		public void onResponse(BaseBean response) {
			
		}
	};
	
	private void delMsgs(String senderId) {
		Map<String, String> map = new HashMap<String, String>();
		
		if(!TextUtils.isEmpty(senderId)){
			map.put("senderId", senderId);
		}
		
		GsonRequest<BaseBean> request = new GsonRequest<BaseBean>(Method.POST, AppInfoConstant.DEL_MSGS, BaseBean.class, delLitener, this, map);

		RequestManager.getRequestQueue().add(request);
		
	}
	
	/**
	 * isAll is sent only when positive, so getMsgs(0) posts an empty parameter map and getMsgs(1)
	 * posts isAll=1.
	 */
	private void getMsgs(int isAll) {
		Map<String, String> map = new HashMap<String, String>();
		
		if(isAll > 0){
			map.put("isAll", String.valueOf(isAll));
		}
		
		GsonRequest<NetWorkGetMsgs> request = new GsonRequest<NetWorkGetMsgs>(Method.POST, AppInfoConstant.GET_MSGS, NetWorkGetMsgs.class, this, this, map);

		RequestManager.getRequestQueue().add(request);
	}
		
	@Override
	public void onHideSoftKeyboard() {

	}

	private void onRefreshLoad(){
		
	}

	@Override
	public void onRefresh() {

		getMsgs(0);

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		onRefreshLoad();
		networke_status_loading.setVisibility(View.GONE);
		// On failure the list is still reloaded from the local table.
		startQuery(QUERY_LAST_MESSAGE_TASKID);
	}

	@Override
	public void onResponse(NetWorkGetMsgs response) {
		
		onRefreshLoad();
		networke_status_loading.setVisibility(View.GONE);
		
		if (response != null && response.checkNetResult(MessageActivity.this) ) {
			if(response.getData() != null && response.getData().size() > 0){
				// Rows are sorted with ArrayCompareMessage before being stored under the current
				// account's user id.
				Collections.sort(response.getData(), new ArrayCompareMessage());
				SQLiteUtils.getInstance(getApplicationContext()).insertData(response.getData(), UnReadMessage.class.getSimpleName(), WeLinkedAccountManager.getInstace().getAccount().getUserId());
			}
		}
		// Requeries so the list reflects the table after the insert; this also runs when the reply
		// fails checkNetResult.
		startQuery(QUERY_LAST_MESSAGE_TASKID);
	}

	
	@Override
	public Object doInBackground(int token, int arg, Object attach)
			throws BaseHandler.IException {
		
		Object result = NO_DATA;
		if(token == QUERY_LAST_MESSAGE_TASKID){
			
			String where = "accountId="+WeLinkedAccountManager.getInstace().getAccount().getUserId();
			// The last string is a grouping clause that keeps, for each otherUserId, the row with
			// the largest _id, which is the latest message per conversation. Rows come back newest
			// createTime first.
			List<Object> rows = SQLiteUtils.getInstance(MainApplication.getInstance()).query(null, UnReadMessage.class, where, "createTime desc", "otherUserId having _id = max(_id)");
			if(!rows.isEmpty()){
				result = rows;
			}
		}
		return result;
	}

	@Override
	public void onFinish(int token, int taskId, int connectStatus, Object result) {
		if(token == QUERY_LAST_MESSAGE_TASKID){
			if(result != NO_DATA){
				beans = (ArrayList<UnReadMessage>)(result);
				if(isFirst){
					isFirst = false;
					getMsgs(0);
				}
			}else{
				if(isFirst){
					isFirst = false;
					getMsgs(1);
				}
				beans = null;
			}
			// The list update goes through mHandler. Its handleMessage runs on the main thread
			// that created the activity, whatever thread onFinish runs on.
			mHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View view,
			int position, long id) {
		initAlert();
		// Returning false leaves the long press unconsumed, so the context menu set up by
		// initAlert is shown.
		return false;
	}
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Hides the spinner and rebinds beans. After an empty query or a delete-all, a null
			// beans is passed straight to setData.
			networke_status_loading.setVisibility(View.GONE);
			if(mAdapter != null){
				mAdapter.setData(beans);
				mAdapter.notifyDataSetChanged();
			}
		}
	};
}
