package com.evrovex.we_linked.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.DBBaseBean;
import com.evrovex.we_linked.utils.ReadLoaclDbFile;
import com.evrovex.we_linked.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks an entry of a code table of mobile_job.db ("table_name": job_code or industry_code): first
 * the top-level entries, then the children of the one tapped. The chosen child (or a top-level
 * entry without children) is returned as "code" and "name" with RESULT_OK. The current choice
 * ("code", optional) is marked in the list.
 */
public class SelectParentListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * parentCode of the top-level rows.
	 */
	private static final String ROOT_CODE = "00000";

	private String tableName;
	private String curCode;
	private String curParentCode;
	private String curName;
	/**
	 * The parent whose children are shown; null while the top level is shown.
	 */
	private DBBaseBean parentBean;
	private List<DBBaseBean> dataList = new ArrayList<DBBaseBean>();
	private SelectAdapter adapter;

	@Override
	public void initView() {
		setContentView(R.layout.activity_selectparent);
		tableName = getIntent().getStringExtra("table_name");
		curCode = getIntent().getStringExtra("code");
		backBtn = (Button) findViewById(R.id.backButton);
		backBtn.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.bar_title);

		ListView listView = (ListView) findViewById(R.id.listview);
		adapter = new SelectAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		if (!TextUtils.isEmpty(curCode)) {
			curParentCode = ReadLoaclDbFile.getFullName(this, tableName, curCode, "parentCode");
			curName = ReadLoaclDbFile.getFullName(this, tableName, curCode, "name");
		}
		showList(null);
	}

	private void showList(DBBaseBean parent) {
		parentBean = parent;
		List<DBBaseBean> list = ReadLoaclDbFile.getBaseData(this, tableName, parent == null ? ROOT_CODE : parent.getCode());
		dataList.clear();
		if (list != null) {
			dataList.addAll(list);
		}
		adapter.notifyDataSetChanged();
		if (parent != null) {
			titleTxt.setText(parent.getName());
		} else if (ReadLoaclDbFile.JOB_CODE.equals(tableName)) {
			titleTxt.setText(R.string.select_post);
		} else {
			titleTxt.setText(R.string.select_industry);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DBBaseBean bean = dataList.get(position);
		if (parentBean == null) {
			List<DBBaseBean> children = ReadLoaclDbFile.getBaseData(this, tableName, bean.getCode());
			if (children != null && !children.isEmpty()) {
				showList(bean);
				return;
			}
		}
		Intent data = new Intent();
		data.putExtra("code", bean.getCode());
		data.putExtra("name", bean.getName());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// From the children, back returns to the top level.
		if (parentBean != null) {
			showList(null);
			return;
		}
		super.onBackPressed();
	}

	class SelectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_select_name, parent, false);
			}
			DBBaseBean bean = dataList.get(position);
			TextView parentName = ViewHolder.get(convertView, R.id.parent_name);
			TextView childName = ViewHolder.get(convertView, R.id.child_name);
			parentName.setText(bean.getName());
			parentName.setTextColor(getResources().getColor(
					bean.getCode().equals(curCode) ? R.color.blue : R.color.text_color));
			// On the top level, the parent of the current choice shows the choice's name.
			if (parentBean == null && bean.getCode().equals(curParentCode)) {
				childName.setText(curName);
				childName.setVisibility(View.VISIBLE);
			} else {
				childName.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
