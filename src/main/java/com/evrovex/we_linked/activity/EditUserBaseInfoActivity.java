/*
 * Shows a user's base profile (name, company, position, location, phone, email) and lets the
 * signed-in user edit and save their own. The UserInfo passed as the "bean" extra fills the form,
 * and editing is enabled only when its user id matches the current account. The position comes
 * back from SelectParentListActivity (request 11), and the location comes from a province/city
 * wheel built from the local database. Both choices are kept as codes in jobCode and code, which
 * getJson sends in a POST. A successful response is returned to the caller as "userInfo" and the
 * activity finishes.
 */
package com.evrovex.we_linked.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.DBBaseBean;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.dialog.LoadingBar;
import com.evrovex.we_linked.dialog.WeLinkedDialogUtil;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkUserInfo;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.ImageUtil;
import com.evrovex.we_linked.utils.ReadLoaclDbFile;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;
import com.evrovex.we_linked.wheel.BasePicker;
import com.evrovex.we_linked.wheel.WheelUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself as the click listener and as both Volley listeners, so the save
 * request's results arrive in onResponse and onErrorResponse.
 */
public class EditUserBaseInfoActivity extends Activity implements View.OnClickListener, Response.Listener<NetWorkUserInfo>, Response.ErrorListener {

	private UserInfo userInfo;

	private LoadingBar bar;
	private EditText edit_company_name;

	/**
	 * provinces and citys hold the display names the wheel shows; province_list and city_all hold
	 * the matching beans at the same indices. A province with no cities has no key in citys or
	 * city_all.
	 */
	private String[] provinces;
	private HashMap<Integer, String[]> citys;
	private List<DBBaseBean> province_list;
	private HashMap<Integer, List<DBBaseBean>> city_all;
	private List<DBBaseBean> city_list;
	/**
	 * Indices of the current selection, used to open the wheel on it; they stay 0 when no stored
	 * city code matches.
	 */
	private int provinceIndex = 0;
	private int cityIndex = 0 ;

	private TextView edit_location_name;
	/**
	 * Location code sent as "city": a city code, or a province's own code when that province has
	 * no cities.
	 */
	private String code;
	private String jobCode;

	private EditText edit_user_name;
	private EditText edit_phone_number;
	private EditText edit_email_name;
	private TextView edit_position_name;

	/**
	 * Kept in a field so the same request object can be handed to the loading bar before it is
	 * queued.
	 */
	private GsonRequest<NetWorkUserInfo> request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editbaseinfo);
		
		// initView must run before initCityData, because initCityData reads code from the loaded
		// UserInfo and writes into edit_location_name.
		initBoldText();
		
		initView();
		initCityData();
	}

	private void initBoldText() {
		((TextView) findViewById(R.id.user_name)).getPaint().setFakeBoldText(true);
		((TextView) findViewById(R.id.company_name)).getPaint().setFakeBoldText(true);
		((TextView) findViewById(R.id.position_name)).getPaint().setFakeBoldText(true);
		((TextView) findViewById(R.id.location_name)).getPaint().setFakeBoldText(true);
		((TextView) findViewById(R.id.phone_name)).getPaint().setFakeBoldText(true);
		((TextView) findViewById(R.id.email_name)).getPaint().setFakeBoldText(true);
		((TextView)findViewById(R.id.bar_title)).setText(getString(R.string.base_info));
	}

	private void initView() {
		// When the extra is missing, the form stays empty, the controls keep their layout state,
		// and jobCode and code stay null.
		userInfo = (UserInfo) getIntent().getSerializableExtra("bean");

		edit_position_name = (TextView) findViewById(R.id.edit_position_name);
		edit_location_name = (TextView) findViewById(R.id.edit_location_name);

		edit_user_name = (EditText) findViewById(R.id.edit_user_name);

		edit_company_name = (EditText) findViewById(R.id.edit_company_name);
		edit_phone_number = (EditText) findViewById(R.id.edit_phone_number);
		edit_email_name = (EditText) findViewById(R.id.edit_email_name);

		Button button = (Button) findViewById(R.id.addButton);
		button.setOnClickListener(this);
		findViewById(R.id.position_click).setOnClickListener(this);
		findViewById(R.id.location_click).setOnClickListener(this);
		findViewById(R.id.backButton).setOnClickListener(this);
		button.setVisibility(View.VISIBLE);
		button.setText(getString(R.string.save));
		button.setBackgroundColor(getResources().getColor(R.color.transparent));
		button.setTextColor(getResources().getColor(R.color.blue));
		int padding = ImageUtil.dip2px(this, 10);
		button.setPadding(padding, padding, (int)(padding*1.5), padding);
		button.getPaint().setFakeBoldText(true);
		if (userInfo != null) {
			edit_user_name.setText(userInfo.getName());
			edit_company_name.setText(userInfo.getCompany());
			
			jobCode = userInfo.getJobCode();
			// Shows the position's name, looked up in the local job table by the stored job code.
			edit_position_name.setText(ReadLoaclDbFile.getFullName(this, ReadLoaclDbFile.JOB_CODE, userInfo.getJobCode(), "name"));
			
			code = userInfo.getCity();
			edit_phone_number.setText(userInfo.getPhone());
			edit_email_name.setText(userInfo.getEmail());

			// Only the owner of the profile gets the save button and editable fields; anyone else
			// sees a read-only form.
			if (userInfo.getUserId().equals(WeLinkedAccountManager.getInstace().getAccount().getUserId())) {
				button.setVisibility(View.VISIBLE);
				edit_user_name.setEnabled(true);
				edit_company_name.setEnabled(true);
				findViewById(R.id.position_click).setClickable(true);
				findViewById(R.id.location_click).setClickable(true);
				edit_phone_number.setEnabled(true);
				edit_email_name.setEnabled(true);
			} else {
				button.setVisibility(View.GONE);
				edit_user_name.setEnabled(false);
				edit_company_name.setEnabled(false);
				findViewById(R.id.position_click).setClickable(false);
				findViewById(R.id.location_click).setClickable(false);
				edit_phone_number.setEnabled(false);
				edit_email_name.setEnabled(false);
			}
		}
	}
	
	/**
	 * Builds the wheel data once; the province_list null check makes later calls do nothing unless
	 * the first load returned null. Provinces are read under a fixed parent code, and each
	 * province's cities under that province's code. When a city code equals the stored code, its
	 * indices are kept and the label is set to the province name followed by the city name, e.g.
	 * "A" + "B" gives "AB".
	 */
	private void initCityData(){
		if (province_list == null) {
			province_list = ReadLoaclDbFile.getBaseData(EditUserBaseInfoActivity.this, ReadLoaclDbFile.CITY_CODE, "00000");
			if (province_list != null) {
				if (province_list.size() > 0) {
					provinces = new String[province_list.size()];
					citys = new HashMap<Integer, String[]>();
					city_all = new HashMap<Integer, List<DBBaseBean>>();
					for (int i = 0; i < province_list.size(); i++) {
						DBBaseBean province = province_list.get(i);
						provinces[i] = province.getName();
						// city_list is a field that is overwritten on each pass, so after the loop
						// it holds the last province's cities.
						city_list = ReadLoaclDbFile.getBaseData(EditUserBaseInfoActivity.this, ReadLoaclDbFile.CITY_CODE, province.getCode());
						if (city_list != null) {
							if (city_list.size() > 0) {
								String[] tempCityList = new String[city_list.size()];
								for (int j = 0; j < city_list.size(); j++) {
									tempCityList[j] = city_list.get(j).getName();
									if (code != null) {
										if (city_list.get(j).getCode().equals(code)) {
											provinceIndex = i ;
											cityIndex = j ;
											edit_location_name.setText(province.getName() + tempCityList[j]);
										}
									}
								}
								city_all.put(i, city_list);
								citys.put(i, tempCityList);
							}
						}
					}
				}
			}
		}
	}

	private void loadData() {
		if (bar == null) {
			// Created on the first save and reused for later ones.
			bar = new LoadingBar(this, "正在保存");
		}
		Map<String, String> params = new HashMap<String, String>();
		// The whole form goes to the server as one "json" form parameter.
		params.put("json", getJson());
		
		request = new GsonRequest<NetWorkUserInfo>(Request.Method.POST, AppInfoConstant.UPDATE_USER_INFO, NetWorkUserInfo.class, this,
				this, params);
		
		bar.setRequest(request);
		RequestManager.getRequestQueue().add(request);
		bar.show();
	}

	/**
	 * Android's JSONObject.put removes the key when the value is null, so an unset jobCode or code
	 * is left out of the JSON rather than sent.
	 */
	private String getJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("name", edit_user_name.getText().toString());
			json.put("company", edit_company_name.getText().toString());
			json.put("jobCode", jobCode);
			json.put("city", code);
			json.put("phone", edit_phone_number.getText().toString());
			json.put("email", edit_email_name.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the user's own profile, the back key opens the discard dialog and returns false
		// without calling super, so the activity closes only through the dialog's OK button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(userInfo !=null && userInfo.getUserId().equals(WeLinkedAccountManager.getInstace().getAccount().getUserId())){
				show_Dialog();
				return false;
			}else {
				return super.onKeyDown(keyCode, event);
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addButton:
			loadData();
			break;
		case R.id.position_click:
			Intent position = new Intent(this, SelectParentListActivity.class);
			position.putExtra("table_name", ReadLoaclDbFile.JOB_CODE);
			position.putExtra("code", jobCode);
			// Request code 11 is what onActivityResult checks; the current jobCode is passed so
			// the list can start from it.
			startActivityForResult(position , 11);
			break;
		case R.id.backButton:
			show_Dialog();
			break;
		case R.id.location_click:
			// Makes sure the wheel data exists before the picker opens.
			initCityData();
			WheelUtils.showBasePickerDialog(this, new BasePicker.OnPickerChangedListener() {
						@Override
						public void onChangedIndex(BasePicker view, int main_index, int min_index) {
							provinceIndex = main_index ;
							cityIndex = min_index ;
							// A province without cities is picked as it is.
							DBBaseBean city = city_all.containsKey(main_index) ? city_all.get(main_index).get(min_index) : null;
							edit_location_name.setText(province_list.get(main_index).getName() + (city != null ? city.getName() : ""));
							code = (city != null ? city : province_list.get(main_index)).getCode();
						}

						@Override
						public void onChangedData(BasePicker view, String main_data, String min_data) {
						}
					}, provinces, citys, "选择城市", provinceIndex, cityIndex);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; any result with data replaces jobCode with the returned
		// "code" extra and shows the returned "name".
		if(requestCode == 11){
			if(data==null)
				return ;
			jobCode = data.getStringExtra("code") ;
			String name = data.getStringExtra("name") ;
			edit_position_name.setText(name);
		}
	}

	/**
	 * Asks whether to drop unsaved changes. OK dismisses the dialog and finishes without saving;
	 * Cancel or a touch outside only dismisses it. The content is sized to 90% of the screen
	 * width, e.g. 972px on a 1080px-wide screen.
	 */
	private void show_Dialog() {
		final Dialog dialog = WeLinkedDialogUtil.crateDialog(this, null, 0, 0);
		ViewGroup group = (ViewGroup) dialog.findViewById(R.id.content);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		ViewGroup.LayoutParams params = group.getLayoutParams();
		params.width = (int) (dm.widthPixels * 0.9);
		group.setLayoutParams(params);
		TextView title = (TextView) dialog.findViewById(R.id.empty_title);
		title.setText("温馨提示");
		title.getPaint().setFakeBoldText(true);
		((TextView) dialog.findViewById(R.id.title_tv)).setText("是否放弃保存本次操作!");
		Button ok = (Button) dialog.findViewById(R.id.ok);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		Button cancle = (Button) dialog.findViewById(R.id.cancel);
		cancle.setVisibility(View.VISIBLE);
		cancle.setText("取消");
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// bar is always created in loadData before the request is queued, so it exists when either
		// callback runs.
		bar.cancel();
		Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onResponse(NetWorkUserInfo response) {
		bar.cancel();
		// If the response is null or fails checkNetResult, the bar is closed and the form stays
		// open for another try.
		if (response != null && response.checkNetResult(this)) {
			Toast.makeText(this, getString(R.string.save_success), Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			// The server's updated user data is handed back to the calling activity with
			// RESULT_OK.
			intent.putExtra("userInfo", response.getData());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
