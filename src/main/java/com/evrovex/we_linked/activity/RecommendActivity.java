/*
 * Shows a list of introducers through IntroducerAdapter. initView builds the adapter over
 * dataList. initData then fills dataList with fifteen Contacts that all carry the same fixed name,
 * company and title, and calls notifyDataSetChanged so the list redraws.
 */
package com.evrovex.we_linked.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovex.we_linked.R;
import com.evrovex.we_linked.adapter.IntroducerAdapter;
import com.evrovex.we_linked.data.Contacts;

import java.util.ArrayList;

public class RecommendActivity extends BaseActivity implements IntroducerAdapter.OnItemSelectListener {

	private ListView listview;
	private IntroducerAdapter adapter;
	private ArrayList<Contacts> dataList = new ArrayList<Contacts>();
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_recommend);
		
		backBtn = (Button) findViewById(R.id.backButton);
		backBtn.setOnClickListener(this);

		titleTxt = (TextView) findViewById(R.id.bar_title);
		titleTxt.setText(R.string.helper_recommend);
		
		listview = (ListView) findViewById(R.id.listview);
		adapter = new IntroducerAdapter(this, dataList);
		adapter.setOnSelectListener(this);
		listview.setAdapter(adapter);
	}

	@Override
	public void initData() {
		for(int i=0; i<15; i++) {
			Contacts contacts = new Contacts();
			contacts.setName("粒子");
			contacts.setCompany("阿李巴巴");
			contacts.setPostTitle("销售总监");
			dataList.add(contacts);
		}
		// Needed because the entries are added after the adapter was set on the ListView.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void handleClickEvent(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.backButton:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemSelect(int position) {
		
	}

}
