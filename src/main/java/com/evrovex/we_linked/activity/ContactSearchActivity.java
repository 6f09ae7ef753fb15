/*
 * Searches contacts by keyword through a server request, lists the matches and opens a profile
 * when one is tapped. A tap on the search button clears the list and calls loadData, which checks
 * the keyword, shows a loading bar and posts it. onResponse or onErrorResponse then hides the bar
 * and either fills the shared dataList shown by the adapter or shows a tip.
 */
package com.evrovex.we_linked.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.adapter.ContactListAdapter;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkMyRelations;
import com.evrovex.we_linked.utils.AppInfoConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactSearchActivity extends BaseActivity implements Response.Listener<NetWorkMyRelations>,
		Response.ErrorListener, AdapterView.OnItemClickListener{

	private EditText searchEdit;
	private Button searchBtn;
	
	/**
	 * Created in the constructor and handed to the adapter, so it is changed in place rather than
	 * replaced.
	 */
	private ArrayList<UserInfo> dataList;
	private ContactListAdapter adapter;
	private ListView listView;
	public ContactSearchActivity() {
		dataList=new ArrayList<UserInfo>();
	}
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_search);
		searchEdit=(EditText)findViewById(R.id.search_edit);
		searchBtn=(Button)findViewById(R.id.search);
		searchBtn.setOnClickListener(this);
		listView=(ListView)findViewById(R.id.listview);
		adapter=new ContactListAdapter(this, dataList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void initData() {}
	
	private void loadData() {
		// Whitespace-only input is trimmed to empty and rejected before any request.
		String keyWord = searchEdit.getText().toString().trim();
		if(TextUtils.isEmpty(keyWord)){
			showTipsMsg("请输入搜索关键字");
			return;
		}
		showLoadingBar("正在搜索...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("keyWord", keyWord);
		String url = AppInfoConstant.SEARCH_WEIBO_CONTACT;
		GsonRequest<NetWorkMyRelations> request = new GsonRequest<NetWorkMyRelations>(Method.POST,url, NetWorkMyRelations.class, this, this, params);
		RequestManager.getRequestQueue().add(request);
	}
	
	@Override
	public void handleClickEvent(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.search:
			// Old results are cleared before searching, so a blank query also leaves the list
			// empty.
			dataList.clear();
			adapter.notifyDataSetChanged();
			loadData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingbar();
		showTipsMsg("发生错误了, 再试试吧");
	}

	@Override
	public void onResponse(NetWorkMyRelations resp) {
		hideLoadingbar();
		// A null response only hides the bar; a null or empty data list keeps the cleared list and
		// shows a tip.
		if(resp!=null){
			List<UserInfo> list = resp.getData();
			if(list!=null && list.size()>0){
				dataList.clear();
				dataList.addAll(list);
				adapter.notifyDataSetChanged();
				listView.setSelection(0);
			} else {
				showTipsMsg("没有找到匹配的人脉");
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UserInfo user = dataList.get(position);
		Intent intent = new Intent(this, SelfProfileActivity.class);
		intent.putExtra("self", false);
		// Type is 0 when the user has a phone number and 1 when it is empty; it goes to the
		// profile screen along with self false and the user id.
		int type = 0;
		if(TextUtils.isEmpty(user.getPhone())){
			type = 1;
		}
		intent.putExtra("type", type);
		intent.putExtra("otherUserId", user.getUserId());
		startActivity(intent);
	}

}
