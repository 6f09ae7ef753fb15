/*
 * Shows the phone's contacts that are not yet app users, with an invite button on each row. Two
 * async inputs feed it: the contact list read by ContactManager, and a server map from phone
 * number to app user id. Each input, once it arrives, posts a message to mHandler. The handler
 * drops every contact whose number has a user id, but only once both inputs are present, then
 * refreshes the list. Tapping a row either sends a friend request to the server or opens the SMS
 * composer with an invitation, and both paths mark the contact as invited.
 */
package com.evrovex.we_linked.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.we_linked.MainApplication;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.UContact;
import com.evrovex.we_linked.dialog.LoadingBar;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkPhoneFriends;
import com.evrovex.we_linked.network.response.NetWorkSendMsg;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.ContactManager;
import com.evrovex.we_linked.utils.ViewHolder;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is itself the listener for the contact read, the server query and row clicks, so
 * all three callbacks share the fields below.
 */
public class PhoneContactFragment extends Fragment implements ContactManager.OnOperateContactCompleteListener,
				Response.Listener<NetWorkPhoneFriends>,Response.ErrorListener, AdapterView.OnItemClickListener{
	
	/**
	 * Contacts the adapter reads directly. Each filter pass replaces it with a new list, so
	 * nothing should keep a reference to an older list.
	 */
	private List<UContact> uContacts;
	
	/**
	 * Phone number to app user id, taken from the server response. It stays null until a
	 * successful response arrives.
	 */
	private HashMap<String, String> data;
	
	private LoadingBar bar;
	
	/**
	 * The handler never checks msg.what, so any message it gets triggers a filter and refresh.
	 */
	private static final int QUERY_CONTACT_FINISH = 0x6602;
	
	private InvitationFriendAdapter mAdapter;
	
	private ListView contactList;
	
	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * constructs the fragment. Whatever thread a callback comes on, the list change and adapter
	 * notification happen there.
	 */
	private Handler mHandler = new Handler(){
		

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Whichever input arrives second does the filtering. Example: data {"111"→"42"} with
			// contacts A("111") and B("222") leaves only B. Later messages filter again, which
			// changes nothing once matched contacts are gone.
			if(data!=null&&uContacts!=null){
				List<UContact> tempData = new ArrayList<UContact>();
				for (UContact contact : uContacts) {
					String userId = getAppUserId(contact.getPhoneNumber());
					
					if(TextUtils.isEmpty(userId)){
						tempData.add(contact);
					}
				}
				uContacts.clear();
				uContacts = tempData;
			}

			if(mAdapter!=null){
				mAdapter.notifyDataSetChanged();
			}
		}
		
	};

	public final static Fragment newInstance(){
		return new PhoneContactFragment();
	}
	
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	
	/**	
	 * 读取后台数据
	 */
	private void getPhoneApp(){
		
		// One LoadingBar is created lazily and shared with addFriend, which only changes its text.
		if (bar == null) {
			bar = new LoadingBar(getActivity());
		}
		bar.setText("正在查询");
		// No parameters are added, so the POST body carries nothing from this fragment.
		Map<String, String> map = new HashMap<String, String>();

		GsonRequest<NetWorkPhoneFriends> request = new GsonRequest<NetWorkPhoneFriends>(Method.POST,
				AppInfoConstant.PHONE_FRIENDS, NetWorkPhoneFriends.class, this, this, map);

		RequestManager.getRequestQueue().add(request);
		bar.show();
		
		
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_phonecontact, container, false);
		initView(view);
		// The contact read starts on every view creation, and so does the server query through
		// initView.
		readPhoneContact();
		return view;
	}

	
    @Override  
    public void onResume() {
        super.onResume();  
        MobclickAgent.onResume(getActivity());
    }  
        
    @Override  
    public void onPause() {    
       super.onPause();  
       MobclickAgent.onPause(getActivity()); 
    } 
	
	private void readPhoneContact(){
		// ContactManager is a shared instance, so this fragment replaces any earlier listener.
		// Token 0 here matches the only token operateContactComplete handles.
		ContactManager contactManager = ContactManager.getInstance(MainApplication.getInstance());
		contactManager.setListener(this);
		contactManager.readAllContact(0);
	}
	
	/**
	 * 初始化View
	 * @param view
	 */
	private void initView(View view){
		contactList = (ListView) view.findViewById(R.id.phone_contact_list);
		mAdapter = new InvitationFriendAdapter(getActivity());
		
		View headerview = new View(getActivity());
		
		// A 20-pixel blank spacer above and below the rows. The header shifts every adapter
		// position by one, which is why clicks subtract 1.
		AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 20);
		headerview.setLayoutParams(headerParams);
		
		View footer = new View(getActivity());
		AbsListView.LayoutParams footerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 20);
		footer.setLayoutParams(footerParams);
		
		contactList.addHeaderView(headerview);
		contactList.addFooterView(footer);
		contactList.setAdapter(mAdapter);
		contactList.setOnItemClickListener(this);
		
		// The query is sent only after the adapter is set, so the handler's refresh always has an
		// adapter to notify.
		getPhoneApp();
	}


	@Override
	public void operateContactComplete(int token, Object data) {
		// Other tokens are ignored. A null result keeps the previous list, but the refresh is
		// still posted.
		if(token==0){
			if(data!=null){
				uContacts = (List<UContact>) data;
			}
			if(bar!=null){
				// The "正在查询" bar is dismissed when the contact read finishes, not when the server
				// answers.
				bar.cancel();
			}
			
			mHandler.sendEmptyMessage(QUERY_CONTACT_FINISH);
		}
	}
	
	
	/**
	 * Returns null when the map has not arrived, the number is null, or the number has no entry.
	 */
	private String getAppUserId(String number){
		String uid = null;
		if(data!=null&&number!=null){
			uid = data.get(number);
		}
		return uid;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Only a toast is shown, and data stays null, so no contacts are filtered.
		Toast.makeText(MainApplication.getInstance(), R.string.network_error, Toast.LENGTH_LONG).show();
	}



	@Override
	public void onResponse(NetWorkPhoneFriends response) {
		
		// If checkNetResult fails, data keeps its previous value and no refresh is posted.
		if (response != null && response.checkNetResult(getActivity())) {
			
			data = response.getData();
			
			mHandler.sendEmptyMessage(QUERY_CONTACT_FINISH);
		}
	}
	
	
	
	
	/**
	 * Reads uContacts from the fragment on every call, so notifyDataSetChanged is enough after the
	 * field is replaced.
	 */
	class InvitationFriendAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		
		private Context context;
		
		public InvitationFriendAdapter(Context context){
			super();
			this.context = context;
			mInflater = LayoutInflater.from(context);
			
		}
		
		@Override
		public int getCount() {
			return uContacts != null ? uContacts.size() : 0;
		}
		
		@Override
		public Object getItem(int position) {
			return uContacts.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_invitationfriend, parent, false);
			}
			
			UContact item = uContacts.get(position);
			
			TextView phone_contact_name = ViewHolder.get(convertView, R.id.phone_contact_name);
			TextView phone_contact_action = ViewHolder.get(convertView, R.id.phone_contact_action);
			
			// isSelect 2 is set after an SMS invitation or a successful friend request. Every
			// other value shows the plain invite label.
			if(item.getIsSelect()==2){
				phone_contact_action.setText("邀请已发送");
			}else{
				phone_contact_action.setText("邀请");
			}
			
			phone_contact_action.setBackgroundResource(R.drawable.icon_invite_friend);
			
			phone_contact_name.getPaint().setFakeBoldText(true);
			
			phone_contact_name.setText(item.getName());
			
			return convertView;
		}
	}
	

	/**
	 * index is the contact's position in uContacts, without the header. MessageListener keeps it
	 * to mark that contact once the request succeeds.
	 */
	private void addFriend(int index, String userId){
		
		if (bar == null) {
			bar = new LoadingBar(getActivity());
		}
		bar.setText("添加好友");
		Map<String, String> map = new HashMap<String, String>();

		map.put("receiverId", userId);
		// The message text is a string resource formatted with the current account's name.
		map.put("content", getString(R.string.add_friend_alert,WeLinkedAccountManager.getInstace().getAccount().getName()));
		
		

		GsonRequest<NetWorkSendMsg> request = new GsonRequest<NetWorkSendMsg>(Method.POST,
				AppInfoConstant.SEND_MSG, NetWorkSendMsg.class, new MessageListener(index), new MessageErrorListener(), map);

		RequestManager.getRequestQueue().add(request);
		bar.setRequest(request);
		bar.show();
		
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		UContact uc = (UContact) parent.getItemAtPosition(position);
		// The blank header and footer rows carry no contact.
		if(uc==null){
			return;
		}
		
		// isSelect 1 sends a friend request through the server, and 0 sends an SMS invitation.
		// Other values, such as 2 for already invited, do nothing.
		if(uc.getIsSelect()==1){
			
			// The receiver id is the server map value for this contact's number. Without one
			// (no map, or no entry) the request fails with the "添加好友失败" toast. position-1
			// removes the header offset before the row index is passed on.
			addFriend(position-1, getAppUserId(uc.getPhoneNumber()));
			
		}else if(uc.getIsSelect()==0){
			if(!TextUtils.isEmpty(uc.getPhoneNumber())){
				
				MobclickAgent.onEvent(getActivity(), "SOCIAL-8");
				
				// Example: tapping the first contact row gives position 1, which is uContacts
				// index 0. The contact is marked before the SMS app opens, and the posted message
				// redraws the row as "邀请已发送".
				uContacts.get(position-1).setIsSelect(2);
				mHandler.sendEmptyMessage(QUERY_CONTACT_FINISH);

				// ACTION_SENDTO with an smsto: URI opens the messaging app addressed to this
				// number, with the invitation in the sms_body extra.
				Uri smsToUri = Uri.parse("smsto:"+ uc.getPhoneNumber());
			    Intent intent = new Intent( android.content.Intent.ACTION_SENDTO, smsToUri );
			    intent.putExtra("sms_body", getString(R.string.invitation_info,WeLinkedAccountManager.getInstace().getAccount().getName(),
			    		WeLinkedAccountManager.getInstace().getAccount().getUserId()));
			    startActivity( intent );
			}else{
				Toast.makeText(getActivity(), "该联系人没有电话号码", Toast.LENGTH_LONG).show();
			}
			
		}
		
		
	}
	
	private class MessageErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(getActivity(), "添加好友失败", Toast.LENGTH_LONG).show();
			bar.cancel();
		}
	}
	
	/**
	 * Remembers which contact the request was for, because the shared response type carries no
	 * contact.
	 */
	private class MessageListener implements Response.Listener<NetWorkSendMsg>{

		private int index;
		
		public MessageListener(int index){
			this.index = index;
		}
		@Override
		public void onResponse(NetWorkSendMsg response) {
			
			if (response != null && response.checkNetResult(getActivity())) {
				Toast.makeText(getActivity(), "添加好友成功", Toast.LENGTH_LONG).show();
			
				Toast.makeText(getActivity(), "添加好友成功", Toast.LENGTH_LONG).show();
				
				// The bound check guards against uContacts shrinking between sending and the
				// response, since a filter pass may have run in between.
				if(uContacts!=null&&index<uContacts.size()){
					uContacts.get(index).setIsSelect(2);
					
					mHandler.sendEmptyMessage(QUERY_CONTACT_FINISH);
				}
				
				bar.cancel();
				
			}else{
				Toast.makeText(getActivity(), "添加好友失败", Toast.LENGTH_LONG).show();
				bar.cancel();
			}
		}
	}
	
	

}
