/*
 * Edits one work-experience entry picked by index from a list passed in the launching Intent, or a
 * new entry when the index is past the list's end or there is no list. onCreate fills the year
 * arrays first, then initView binds the views and, through updateView, loads the entry into the
 * form. Save sends the whole entry as JSON and delete sends only its id. Both requests share this
 * activity's onResponse, which tells the cases apart by whether the returned entry has an id and
 * passes the updated list back with setResult.
 */
package com.evrovex.we_linked.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.PracticeBean;
import com.evrovex.we_linked.dialog.LoadingBar;
import com.evrovex.we_linked.dialog.WeLinkedDialogUtil;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkWorkExp;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.ImageUtil;
import com.evrovex.we_linked.utils.ReadLoaclDbFile;
import com.evrovex.we_linked.wheel.IrrelevancyPicker;
import com.evrovex.we_linked.wheel.WheelUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditWorkExpActivity extends Activity implements View.OnClickListener,
														TextWatcher,
														Response.Listener<NetWorkWorkExp>,
														Response.ErrorListener{

	//公司名称
	private EditText edit_company_name;
	//职位
	private TextView edit_position_name;
	//工作内容
	private EditText edit_content;
	//工作时间
	private TextView edit_time_name;
	
	//删除
	private Button del_workexp;
	
	/**
	 * Live counter for the description field, refreshed in afterTextChanged.
	 */
	private TextView check_num;
	/**
	 * List passed in under "data". It is changed in place by onResponse and handed back as the
	 * result.
	 */
	private List<PracticeBean> practice;
	private String jobCode;
	private boolean isSelf;
	/**
	 * Index of the entry being edited. A value at or past practice.size() means a new entry.
	 */
	private int position;
	/**
	 * Entry shown in the form. After updateView it is never null, which is what lets initView call
	 * bean.getId() right away.
	 */
	private PracticeBean bean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editworkexp);
		initDate();
		initBoldText();
		initView();
	}
	
	private void initBoldText(){
		((TextView)findViewById(R.id.company_name)).getPaint().setFakeBoldText(true);
		((TextView)findViewById(R.id.position_name)).getPaint().setFakeBoldText(true);
		((TextView)findViewById(R.id.time_name)).getPaint().setFakeBoldText(true);
	}
	
	
	private void initView(){
		// isSelf defaults to true and position to 0, so a bare Intent opens an editable, blank
		// form.
		practice = (List<PracticeBean>) getIntent().getSerializableExtra("data");
		isSelf = getIntent().getBooleanExtra("isSelf", true);
		position = getIntent().getIntExtra("position", 0);
		edit_company_name = (EditText)findViewById(R.id.edit_company_name);
		edit_position_name = (TextView)findViewById(R.id.edit_position_name);
		edit_content = (EditText)findViewById(R.id.edit_content);
		check_num = (TextView)findViewById(R.id.check_num);
		edit_time_name = (TextView)findViewById(R.id.edit_time_name);
		edit_content.addTextChangedListener(this);
		findViewById(R.id.time_click).setOnClickListener(this);
		findViewById(R.id.position_click).setOnClickListener(this);
		// Input is capped at 40 characters here, and onClick enforces the minimum of 2 before
		// saving.
		edit_company_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
		edit_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
		((TextView)findViewById(R.id.bar_title)).setText(getString(R.string.work_exp));
		findViewById(R.id.backButton).setOnClickListener(this);
		del_workexp = (Button) findViewById(R.id.del_workexp);
		del_workexp.setOnClickListener(this);
		if(isSelf){
			Button saveBtn = (Button) findViewById(R.id.addButton);
			saveBtn.setOnClickListener(this);
			saveBtn.setVisibility(View.VISIBLE);
			saveBtn.setText(getString(R.string.save));
			saveBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
			saveBtn.setTextColor(getResources().getColor(R.color.blue));
			int px =  ImageUtil.dip2px(this, 10);
			saveBtn.setPadding(px,px,(int) (1.5*px),px);
			saveBtn.getPaint().setFakeBoldText(true);
			
		}else{
			edit_company_name.setEnabled(false);
			findViewById(R.id.position_click).setEnabled(false);
			findViewById(R.id.time_click).setEnabled(false);
			edit_content.setEnabled(false);
			
		}
		// Must run before the next check, because bean is only assigned inside updateView.
		updateView();
		// Only a stored entry (one with an id) owned by the user can be deleted.
		if(bean.getId() == null || !isSelf){
			del_workexp.setVisibility(View.GONE);
		}
	}
	
	private void updateView(){
		if(practice != null &&  position < practice.size()){
			 bean = practice.get(position);
			edit_company_name.setText(bean.getCompanyName());
			jobCode = bean.getJobCode();
			// The stored job code is turned into a display name through the local lookup table, so
			// the code itself is kept separately in jobCode for saving.
			String name = ReadLoaclDbFile.getFullName(this,
					ReadLoaclDbFile.JOB_CODE, jobCode, "name");
			edit_position_name.setText(name);
			edit_content.setText(bean.getJobDesc());
			edit_time_name.setText(bean.getYear());
		}else{
			 bean = new PracticeBean();
		}
		
	
	}
	
	private String getTextFilter() {
		// Returns the trimmed description, or null before the view is bound.
		return edit_content != null ? edit_content.getEditableText()
				.toString().trim() : null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean dispatch = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// For the owner, back is not passed to super.onKeyDown, so the discard dialog
				// decides whether to close.
				if(isSelf){
					dispatch = false;
					show_Dialog();
				}
				break;
		}
		return dispatch ? super.onKeyDown(keyCode, event) : dispatch ;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.position_click:
			Intent intent = new Intent(this, SelectParentListActivity.class);
			intent.putExtra("table_name", ReadLoaclDbFile.JOB_CODE);
			intent.putExtra("code", jobCode);
			// Request code 11 is matched in onActivityResult, which takes the new code and display
			// name.
			startActivityForResult(intent, 11);
			break;
		case R.id.backButton:
			
			if(isSelf){
				show_Dialog();
			}else{
				finish();
			}
			break;
		case R.id.addButton:
			if(edit_company_name.getText().length() < 2){
				Toast.makeText(this, "公司名称 2-40字符", Toast.LENGTH_LONG).show();
			}else{
				saveData();
			}
			
			break;
			case R.id.time_click:
				showIndestryPickerDialog(edit_time_name);
				break;
		case R.id.del_workexp:
			delData();
			break;
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so any reply that carries an Intent updates the position.
		if (requestCode == 11 && data != null) {
			jobCode = data.getStringExtra("code");
			String name = data.getStringExtra("name");
			edit_position_name.setText(name);
		}
	}
	
	private LoadingBar bar;
	private void delData(){
		// Unsaved entries have nothing on the server to delete, so the click does nothing.
		if(bean != null && bean.getId() != null){
			// One LoadingBar is reused for both delete and save. It is created before any request,
			// so the response callbacks can cancel it.
			if(bar == null){
				bar = new LoadingBar(this);
			}
			bar.setText("正在删除");
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", bean.getId());
			GsonRequest<NetWorkWorkExp> request = new GsonRequest<NetWorkWorkExp>(
					Method.POST, AppInfoConstant.DEL_JOB,
					NetWorkWorkExp.class, this, this,map);
			RequestManager.getRequestQueue().add(request);
			bar.setRequest(request);
			bar.show();
		}
		
	}
	

	private void saveData(){
		if(bar == null){
			bar = new LoadingBar(this);
		}
		bar.setText("正在保存");
		// Form values are copied into the same bean, so the fields it already has, such as id, go
		// out with the JSON.
		bean.setCompanyName(edit_company_name.getText().toString());
		bean.setJobCode(jobCode);
		bean.setJobDesc(edit_content.getText().toString());
		bean.setYear(edit_time_name.getText().toString());
		
		Gson gson = new Gson();
		
		Map<String, String> map = new HashMap<String, String>();
		// The whole entry is sent as one JSON string under the "json" form key, not as separate
		// fields.
		map.put("json", gson.toJson(bean));
		GsonRequest<NetWorkWorkExp> request = new GsonRequest<NetWorkWorkExp>(
				Method.POST, AppInfoConstant.SAVE_JOB, NetWorkWorkExp.class,
				this, this,map);
		RequestManager.getRequestQueue().add(request);
		bar.setRequest(request);
		bar.show();
	
	}
	
	private String[] mainData;
	private String[] minorData;
	private final static int START_YEAR = 1971;
	private int end_yrear;
	/**
	 * Builds parallel year lists from the current year down to START_YEAR. With current year Y
	 * both hold Y-1970 entries, and index 0 is Y. The end list swaps index 0 for a fixed label, so
	 * the range can be left open.
	 */
	private void initDate() {
		end_yrear = Calendar.getInstance().get(Calendar.YEAR);
		if (end_yrear - START_YEAR + 1 != 0) {
			mainData = new String[end_yrear - START_YEAR + 1];
			minorData = new String[end_yrear - START_YEAR + 1];
			for (int i = 0; i < mainData.length; i++) {
				mainData[i] = String.valueOf(end_yrear - i);
				minorData[i] = String.valueOf(end_yrear - i);
			}
			minorData[0] = "至今";
		}
	}
	private int mainDataIndex = 0;
	private int minorDataIndex = 0;
	
	private void showIndestryPickerDialog(final TextView text) {
		WheelUtils.showIndestryPickerDialog(this, new IrrelevancyPicker.OnPickerChangedListener() {

			@Override
			public void onChangedIndex(IrrelevancyPicker view, int main_index,
					int minor_index) {
				// Indices are kept so that the next time the picker opens, it starts at the last
				// choice.
				mainDataIndex = main_index;
				minorDataIndex = minor_index;
				String end;
				String start = mainData[main_index];
				end = minorData[minor_index];
				// Shown as "start-end", and this same text is saved as the entry's year.
				text.setText(start +"-" + end);
			}

			@Override
			public void onChangedData(IrrelevancyPicker view, String main_data,
					String minor_data) {
			}
		}, mainData, minorData,
				"选择", mainDataIndex, minorDataIndex);
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String content = getTextFilter();
		if (!TextUtils.isEmpty(content)) {
			// Counts characters after trimming, so leading or trailing spaces do not count.
			check_num.setText(getString(R.string.edit_content, content.length()));
		} else {
			check_num.setText(getString(R.string.edit_content, 0));
		}
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		bar.cancel();
		Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
	}
	@Override
	public void onResponse(NetWorkWorkExp result) {
		bar.cancel();
		// checkNetResult(this) decides whether a server reply is accepted. When it is false, the
		// activity stays open after the loading bar closes.
		if(result != null && result.checkNetResult(this)) {
			bean = result.getData();
			Toast.makeText(this, getString(R.string.save_success), Toast.LENGTH_LONG).show();
			// A returned entry with an id is treated as a save. It replaces the list item at
			// position, is appended when position is past the end (a new entry), or is returned
			// alone as "data1" when there is no list.
			if(bean != null && bean.getId() != null){
			 if(practice != null && practice.size() > 0){
				 Intent i = new Intent();
				 if(position < practice.size()){
					 practice.set(position, bean);
				 }else{
					 practice.add(bean);
				 }
				 i.putExtra("data",(Serializable)practice);
				 setResult(RESULT_OK, i);
				 finish();
				 }else{
					Intent intent = new Intent();
					intent.putExtra("data1", bean);
					setResult(RESULT_OK, intent);
					finish();
				}
			}else{
				Intent i = new Intent();
				practice.remove(position);
				 i.putExtra("data",(Serializable)practice);
				 setResult(RESULT_OK, i);
			     finish();
			}
		}
		
	    
	}
	private void show_Dialog() {
		final Dialog		d	= WeLinkedDialogUtil.crateDialog(EditWorkExpActivity.this,
				null, Gravity.NO_GRAVITY, 0);
		ViewGroup			container = (ViewGroup) d.findViewById(R.id.content);
		DisplayMetrics		m		  = this.getResources().getDisplayMetrics();
		ViewGroup.LayoutParams	p		  = container.getLayoutParams();
		// The dialog content is sized to 90% of the screen width.
		p.width = (int) (m.widthPixels * 0.90);
		container.setLayoutParams(p);
		TextView title = ((TextView) d.findViewById(R.id.empty_title));
		title.setText("温馨提示");
		title.getPaint().setFakeBoldText(true);
		((TextView) d.findViewById(R.id.title_tv)).setText("是否放弃保存本次操作!");
		Button ok = (Button) d.findViewById(R.id.ok);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming closes the activity without saving and without setting a result.
				d.dismiss();
				EditWorkExpActivity.this.finish();
			}
		});
		Button cancle = (Button) d.findViewById(R.id.cancel);
		cancle.setVisibility(View.VISIBLE);
		cancle.setText("取消");
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});

		d.setCanceledOnTouchOutside(true);
		d.show();
	}

}
