/*
 * Shows a person's work-experience entries in a list and hands adds and edits off to
 * EditWorkExpActivity. The list arrives as a serializable "data" extra and is drawn by the inner
 * WorkExpAdapter. It changes only through results from the editor: a returned full list replaces
 * it, and a single returned entry is appended. Leaving by the back key or the back button returns
 * the current list as the "data" result. When "isSelf" is false the add button is hidden and the
 * flag is passed on to the editor.
 */
package com.evrovex.we_linked.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.PracticeBean;
import com.evrovex.we_linked.utils.ReadLoaclDbFile;
import com.evrovex.we_linked.utils.ViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WrokeExpActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView work_exp_list;
	private WorkExpAdapter mAdapter;
	private LayoutInflater mInflater;
	private List<PracticeBean> practice;
	/**
	 * Request codes given to startActivityForResult, so onActivityResult can tell an add result
	 * from an edit result.
	 */
	private static final int ADD_PRACTICE = 0x1102;
	private static final int UPDATE_PRACTICE = 0x1101;
	/**
	 * Defaults to true when the caller sends no "isSelf" extra.
	 */
	private boolean isSelf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workexp);
		initView();
	}

	private void initView() {
		// May be null if the caller sent no list; the adapter then shows zero rows, and the first
		// add creates a new list.
		practice = (List<PracticeBean>) getIntent().getSerializableExtra("data");
		isSelf = getIntent().getBooleanExtra("isSelf", true);
		mInflater = LayoutInflater.from(this);
		work_exp_list = (ListView) findViewById(R.id.work_exp_list);
		work_exp_list.setOnItemClickListener(this);
		mAdapter = new WorkExpAdapter();
		((TextView) findViewById(R.id.bar_title))
				.setText(getString(R.string.work_exp));
		work_exp_list.setAdapter(mAdapter);
		findViewById(R.id.backButton).setOnClickListener(this);
		findViewById(R.id.add_workexp).setOnClickListener(this);
		// When viewing someone else's entries, the add button goes away, but rows stay clickable
		// and pass isSelf on to the editor.
		if (!isSelf) {
			findViewById(R.id.add_workexp).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the result before the default handling closes the screen, so the caller gets the
		// list with any adds or edits made here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			i.putExtra("data", (Serializable) practice);
			setResult(Activity.RESULT_OK, i);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			switch (requestCode) {
			// The editor returns the whole list, which replaces this one rather than being merged
			// into it.
			case UPDATE_PRACTICE:
				if (data != null) {
					practice = (List<PracticeBean>) data
							.getSerializableExtra("data");
					mAdapter.notifyDataSetChanged();
				}

				break;
			// The editor returns only the new entry, under "data1"; it is appended at the end, so
			// with two existing entries the new one becomes position 2.
			case ADD_PRACTICE:
				if (data != null) {
					PracticeBean bean = (PracticeBean) data
							.getSerializableExtra("data1");
					if (bean != null) {
						if (practice == null)
							practice = new ArrayList<PracticeBean>();
						practice.add(bean);
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			Intent i = new Intent();
			i.putExtra("data", (Serializable) practice);
			setResult(Activity.RESULT_OK, i);
			// Sends the same result as the back key, then finishes explicitly.
			finish();
			break;
		case R.id.add_workexp:
			Intent intent = new Intent(WrokeExpActivity.this,
					EditWorkExpActivity.class);
			startActivityForResult(intent, ADD_PRACTICE);
			break;
		default:
			break;
		}

	}

	/**
	 * Reads the activity's practice field directly, so a replaced list is picked up on the next
	 * notifyDataSetChanged.
	 */
	class WorkExpAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return practice != null ? practice.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return practice.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_workexp, parent,
						false);
			}

			TextView work_item_name = ViewHolder.get(convertView,
					R.id.work_item_name);
			work_item_name.getPaint().setFakeBoldText(true);
			TextView work_item_postion = ViewHolder.get(convertView,
					R.id.work_item_postion);
			TextView work_item_time = ViewHolder.get(convertView,
					R.id.work_item_time);

			PracticeBean bean = practice.get(position);
			work_item_name.setText(bean.getCompanyName());
			// The entry stores a job code; the displayed position is the "name" value that
			// ReadLoaclDbFile looks up for it.
			work_item_postion.setText(ReadLoaclDbFile.getFullName(
					WrokeExpActivity.this, ReadLoaclDbFile.JOB_CODE,
					bean.getJobCode(), "name"));
			work_item_time.setText(bean.getYear());
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(WrokeExpActivity.this,
				EditWorkExpActivity.class);
		// The editor gets the full list plus the tapped index, and its result comes back through
		// the UPDATE_PRACTICE branch.
		i.putExtra("data", (Serializable) practice);
		i.putExtra("position", position);
		i.putExtra("isSelf", isSelf);
		startActivityForResult(i, UPDATE_PRACTICE);
	}
}
