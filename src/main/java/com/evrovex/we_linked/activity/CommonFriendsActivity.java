package com.evrovex.we_linked.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovex.we_linked.R;
import com.evrovex.we_linked.adapter.CommonFriendsAdapter;
import com.evrovex.we_linked.data.UserInfo;

import java.util.List;

/**
 * Lists the friends the user has in common with a profile's owner. The list comes whole from the
 * "common_user_list" extra; a row opens that friend's profile (the adapter handles the tap).
 */
public class CommonFriendsActivity extends BaseActivity {

	private ListView listView;

	@Override
	public void initView() {
		setContentView(R.layout.activity_common_friends);
		backBtn = (Button) findViewById(R.id.backButton);
		backBtn.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.bar_title);
		titleTxt.setText(R.string.activity_common_friends);
		listView = (ListView) findViewById(R.id.common_friends_listview);
	}

	@Override
	public void initData() {
		List<UserInfo> list = (List<UserInfo>) getIntent().getSerializableExtra("common_user_list");
		listView.setAdapter(new CommonFriendsAdapter(this, list));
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
}
