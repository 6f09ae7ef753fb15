/*
 * Shows the job list that FiltrateActivity passes under "beans", using MainJobAdapter. Tapping a
 * row opens JobDetailsActivity with that row's PublishJob under "bean".
 */
package com.evrovex.we_linked.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrovex.we_linked.R;
import com.evrovex.we_linked.adapter.MainJobAdapter;
import com.evrovex.we_linked.data.PublishJob;

import java.util.List;

public class FiltrateResultActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private List<PublishJob> beans;
	private ListView profile_list;
	private MainJobAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_selfprofile);
		initView();
	}

	private void initView() {
		// Unchecked cast of the extra set by FiltrateActivity. It is null if the extra is absent.
		beans = (List<PublishJob>) getIntent().getSerializableExtra("beans");
		profile_list = (ListView) findViewById(R.id.profile_list);
		profile_list.setOnItemClickListener(this);
		findViewById(R.id.backButton).setOnClickListener(this);
		adapter = new MainJobAdapter(this);
		adapter.setData(beans);
		profile_list.setAdapter(adapter);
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(this, JobDetailsActivity.class);
		// The item comes from MainJobAdapter, so it is the same bean that was passed in "beans".
		PublishJob bean = (PublishJob) parent.getItemAtPosition(position);
		i.putExtra("bean", bean);
		startActivity(i);
	}
}
