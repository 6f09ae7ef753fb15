/*
 * Lists education entries passed in under "data" and opens EditEducationActivity to edit one or to
 * add one. Edits return a whole replacement list under "data", while adds return one entry under
 * "data1", which is appended here. Back key and back button both return the current list with
 * RESULT_OK, so the caller always gets the latest state. When isSelf is false the add button is
 * hidden, but tapping a row still opens the editor, with isSelf passed along.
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
import com.evrovex.we_linked.data.UserEducation;
import com.evrovex.we_linked.utils.ViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EduExpActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener  {

	private LayoutInflater mInflater;
	private List<UserEducation> education;
	private ListView work_exp_list;
	private WorkExpAdapter mAdapter;
	private boolean isSelf;
	/**
	 * Request codes that tell onActivityResult whether a whole list or one new entry is coming
	 * back.
	 */
	private static final int UPDATE_EDUCATION = 0x1101;
	private static final int ADD_EDUCATION = 0x1102;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The work-experience layout is reused, with the title and add button restyled for
		// education.
		setContentView(R.layout.activity_workexp);
		initView();
	}
	
	private void initView(){
		education = (List<UserEducation>) getIntent().getSerializableExtra("data");
		isSelf = getIntent().getBooleanExtra("isSelf", true);
		mInflater = LayoutInflater.from(this);
		work_exp_list = (ListView) findViewById(R.id.work_exp_list);
		work_exp_list.setOnItemClickListener(this);
		mAdapter = new WorkExpAdapter();
		((TextView)findViewById(R.id.bar_title)).setText(getString(R.string.education_exp));
		work_exp_list.setAdapter(mAdapter);
		findViewById(R.id.backButton).setOnClickListener(this);
		findViewById(R.id.add_workexp).setOnClickListener(this);
		findViewById(R.id.add_workexp).setBackgroundResource(R.drawable.btn_edu_exp);
		if(!isSelf){
			findViewById(R.id.add_workexp).setVisibility(View.GONE);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean dispatch = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// dispatch is never cleared, so the key always reaches super.onKeyDown. The result is
			// set first so it is in place before default back handling runs.
			Intent i = new Intent();
			i.putExtra("data",(Serializable)education);
			setResult(RESULT_OK, i);
			break;
		}
		return dispatch ? super.onKeyDown(keyCode, event) : dispatch ;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A reply without an Intent leaves the list unchanged.
		if(data == null){
			return ;
		}
		switch (requestCode) {
		case UPDATE_EDUCATION:
			if(data != null){
				// The returned list replaces the local one entirely, so edits or removals made by
				// the editor show up at once.
				education = (List<UserEducation>) data.getSerializableExtra("data");
				mAdapter.notifyDataSetChanged();
			}
			break;

		case ADD_EDUCATION:
			if(data != null){
				UserEducation bean = (UserEducation) data.getSerializableExtra("data1");
				if(bean != null){
					// The list may have arrived null, so it is created on the first add.
					if(education == null){
						education = new ArrayList<UserEducation>();
					}
					education.add(bean);
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			Intent i = new Intent();
			i.putExtra("data",(Serializable)education);
			setResult(RESULT_OK, i);
			finish();
			break;
		case R.id.add_workexp:
			Intent intent = new Intent(this, EditEducationActivity.class);
			// No list or position is passed, so the editor starts with an empty entry.
			startActivityForResult(intent, ADD_EDUCATION);
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, EditEducationActivity.class);
		// The whole list goes out with the index, and the editor sends it back changed under
		// UPDATE_EDUCATION.
		intent.putExtra("data", (Serializable)education);
		intent.putExtra("position", position);
		intent.putExtra("isSelf", isSelf);
		startActivityForResult(intent, UPDATE_EDUCATION);
	}
	
	class WorkExpAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null list shows as empty rather than failing.
			return education != null ? education.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return education.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the id argument of onItemClick carries no meaning.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				// Recycled rows are reused, and ViewHolder.get looks up each child view from the
				// row.
				convertView = mInflater.inflate(R.layout.item_workexp, parent,false);
			}
			TextView work_item_name = ViewHolder.get(convertView, R.id.work_item_name);
			work_item_name.getPaint().setFakeBoldText(true);
			TextView work_item_postion = ViewHolder.get(convertView, R.id.work_item_postion);
			TextView work_item_time = ViewHolder.get(convertView, R.id.work_item_time);
			UserEducation bean = education.get(position);
			work_item_name.setText(bean.getSchool());
			work_item_postion.setText(bean.getDepartment());
			work_item_time.setText(bean.getYear());
			return convertView;
		}
		
	}

}
