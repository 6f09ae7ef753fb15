/*
 * Lets the user set job-search filters (position, industry, city and salary level), prefilled from
 * the signed-in account, and POSTs them to the job-selection endpoint. onCreate calls
 * initBoldText, then initView, then initCityData. That order matters because initView reads the
 * account's city code, and initCityData uses it to find the preselected province and city.
 * Position and industry are chosen in SelectParentListActivity and come back through
 * onActivityResult. City and salary are chosen in wheel dialogs that write straight into the
 * fields. filtrateJob reads whatever the fields hold at submit time, and onResponse passes the
 * returned list on to FiltrateResultActivity.
 */
package com.evrovex.we_linked.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.DBBaseBean;
import com.evrovex.we_linked.dialog.LoadingBar;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkPublishJob;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.ImageUtil;
import com.evrovex.we_linked.utils.ReadLoaclDbFile;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;
import com.evrovex.we_linked.wheel.BasePicker;
import com.evrovex.we_linked.wheel.WheelUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FiltrateActivity extends Activity implements View.OnClickListener, Response.Listener<NetWorkPublishJob>, Response.ErrorListener {

	/**
	 * Province names, indexed the same way as province_list and used as the main column of the
	 * city picker.
	 */
	private String[] provinces;
	/**
	 * Location code sent as locationCode. It starts as the account's city and is later set by the
	 * city picker. It holds a province code when the picked province has no cities.
	 */
	private String code;
	private String jobCode;
	private String industryCode;
	
	/**
	 * Starting selection of the city picker, kept in step with the last pick or the account's
	 * city.
	 */
	private int provinceIndex = 0;
	private int cityIndex = 0;
	/**
	 * 0-based position of the salary in salarys_type; the server gets position + 1. getSalaryType
	 * replaces the default with the account's salary only when that fits the array.
	 */
	private int salaryIndex = 1;
	
	private TextView edit_position_name;
	private TextView edit_industry_name;
	private TextView edit_work_address_name;
	private TextView edit_payment_name;
	/**
	 * Created on the first filter and reused for later ones.
	 */
	private LoadingBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_filtrate);
		initBoldText();
		initView();
		initCityData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void filtrateJob() {
		MobclickAgent.onEvent(FiltrateActivity.this, "JOB-3");
		if(bar == null){
			bar = new LoadingBar(FiltrateActivity.this, "正在筛选");
		}
		// Values are whatever the account supplied or the pickers and sub-screens last set.
		Map<String, String> map = new HashMap<String, String>();
		// 添加业务参数
		map.put("salaryLevel", String.valueOf(salaryIndex + 1));
		map.put("industryId", industryCode);
		map.put("locationCode", code);
		map.put("jobCode", jobCode);
		GsonRequest<NetWorkPublishJob> request = new GsonRequest<NetWorkPublishJob>(
				Request.Method.POST, AppInfoConstant.SELECT_JOB, NetWorkPublishJob.class,
				FiltrateActivity.this, FiltrateActivity.this, map);
		// The bar is handed the request before it is queued and shown.
		bar.setRequest(request);
		RequestManager.getRequestQueue().add(request);
		bar.show();
	}
	
	/**
	 * citys and city_all map a province index to its city names and city beans. Only provinces
	 * with at least one city get an entry, which the city picker checks with containsKey.
	 */
	private List<DBBaseBean> province_list;
	private List<DBBaseBean> city_list;
	private HashMap<Integer, String[]> citys;
	private HashMap<Integer, List<DBBaseBean>> city_all;
	/**
	 * Loads data only while province_list is null. If the first read returns null, every later
	 * call retries, and once a list is loaded the arrays are built just once. city_list is a
	 * reused field, so after the loop it holds the last province's cities.
	 */
	private void initCityData() {
		if(province_list == null){
			// Provinces are the top-level rows. Each one's own code is then used as the parent to
			// fetch its cities.
			province_list =	ReadLoaclDbFile.getBaseData(FiltrateActivity.this, ReadLoaclDbFile.CITY_CODE, "00000");
			if(province_list != null && province_list.size() > 0){
				provinces = new String[province_list.size()];
				citys = new HashMap<Integer, String[]>();
				city_all = new HashMap<Integer, List<DBBaseBean>>();
				for (int i = 0; i < province_list.size(); i++) {
					DBBaseBean parentBean = province_list.get(i);
					provinces[i] = parentBean.getName();
					city_list = ReadLoaclDbFile.getBaseData(FiltrateActivity.this, ReadLoaclDbFile.CITY_CODE, parentBean.getCode());
					if(city_list != null && city_list.size() > 0){
						String[] childs = new String[city_list.size()];
						for (int j = 0; j < city_list.size(); j++) {
							childs[j] = city_list.get(j).getName();
							// Selects the account's city when its code matches. For example, a
							// match on the third city of the second province sets provinceIndex 1
							// and cityIndex 2 and shows "province+city". A province-level code
							// never matches here, so the label stays empty.
							if(code != null && city_list.get(j).getCode().equals(code)){
								provinceIndex = i;
								cityIndex = j;
								edit_work_address_name.setText(parentBean.getName() + childs[j]);
							}
						}
						city_all.put(i, city_list);
						citys.put(i, childs);
					}
				}
			}
		}
	}

	private void initBoldText() {
		((TextView) findViewById(R.id.position_name)).getPaint().setFakeBoldText(true);
		((TextView) findViewById(R.id.industry_name)).getPaint().setFakeBoldText(true);
		((TextView) findViewById(R.id.work_address_name)).getPaint().setFakeBoldText(true);
		((TextView) findViewById(R.id.payment_name)).getPaint().setFakeBoldText(true);
		((TextView) findViewById(R.id.bar_title)).setText(getString(R.string.filtrate));
	}

	private void initView() {
		// These account values must be set before initCityData runs, because it matches against
		// code.
		code = WeLinkedAccountManager.getInstace().getAccount().getCity();
		jobCode = WeLinkedAccountManager.getInstace().getAccount().getJobCode();
		industryCode = WeLinkedAccountManager.getInstace().getAccount().getIndustryId();
		Button okBtn = (Button) findViewById(R.id.addButton);
		okBtn.setOnClickListener(this);
		findViewById(R.id.backButton).setOnClickListener(this);
		okBtn.setVisibility(View.VISIBLE);
		okBtn.setText(getString(R.string.ok));
		okBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
		okBtn.setTextColor(getResources().getColor(R.color.blue));
		// 10dp padding on three sides and 15dp (1.5 times) on the right.
		int px = ImageUtil.dip2px(this, 10);
		okBtn.setPadding(px, px, (int)(1.5*px), px);
		okBtn.getPaint().setFakeBoldText(true);
		
		edit_position_name = (TextView) findViewById(R.id.edit_position_name);
		edit_industry_name = (TextView) findViewById(R.id.edit_industry_name);
		edit_work_address_name = (TextView) findViewById(R.id.edit_work_address_name);
		edit_industry_name.setText(ReadLoaclDbFile.getFullName(this, ReadLoaclDbFile.INDUSTRY_CODE, industryCode, "name"));
		edit_payment_name = (TextView) findViewById(R.id.edit_payment_name);
		// getSalaryType also moves salaryIndex to the account's level, so the salary picker opens
		// there.
		edit_payment_name.setText(getSalaryType(WeLinkedAccountManager.getInstace().getAccount().getJobSalary()));
		edit_position_name.setText(ReadLoaclDbFile.getFullName(this, ReadLoaclDbFile.JOB_CODE, jobCode, "name"));
		findViewById(R.id.position_click).setOnClickListener(this);
		findViewById(R.id.industry_click).setOnClickListener(this);
		findViewById(R.id.work_address_click).setOnClickListener(this);
		findViewById(R.id.payment_click).setOnClickListener(this);
	}
	
	/**
	 * Returns the label of the account's 1-based salary level (0, unset, counts as the first), or ""
	 * if it is past the end. When the label is found, salaryIndex is also set as a side effect.
	 */
	private String getSalaryType(int index) {
		String salaryType = "";
		String[] salaryTypes = getResources().getStringArray(R.array.salarys_type);
		// With 5 labels, a level of 5 gives 5 > 4, so the index is 4. A level of 6 gives 5 > 5,
		// which fails: "" is returned and salaryIndex keeps its default of 1. A level of 0 gives
		// max(-1, 0) = 0.
		if(salaryTypes != null && salaryTypes.length > index - 1){
			salaryIndex = Math.max(index - 1, 0);
			salaryType = salaryTypes[salaryIndex];
		}
		return salaryType;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.position_click:
			Intent position_intent = new Intent(FiltrateActivity.this, SelectParentListActivity.class);
			position_intent.putExtra("table_name", ReadLoaclDbFile.JOB_CODE);
			position_intent.putExtra("code", jobCode);
			// Request code 11 (position) and 12 (industry) are told apart in onActivityResult.
			startActivityForResult(position_intent, 11);
			break;
		case R.id.industry_click:
			Intent industry_intent = new Intent(FiltrateActivity.this, SelectParentListActivity.class);
			industry_intent.putExtra("table_name", ReadLoaclDbFile.INDUSTRY_CODE);
			industry_intent.putExtra("code", industryCode);
			startActivityForResult(industry_intent, 12);
			break;
		case R.id.work_address_click:
			// Retries the load in case it yielded nothing at creation.
			initCityData();
			WheelUtils.showBasePickerDialog(FiltrateActivity.this, new BasePicker.OnPickerChangedListener() {
				@Override
				public void onChangedIndex(BasePicker view, int main_index,
						int minor_index) {
					provinceIndex = main_index;
					cityIndex = minor_index;
					// A province without cities is picked as it is.
					DBBaseBean city = city_all.containsKey(main_index) ? city_all.get(main_index).get(minor_index) : null;
					edit_work_address_name.setText(province_list.get(main_index).getName()
							+ (city != null ? city.getName() : ""));
					// The code falls back to the province's own code when the province has no city
					// list.
					code = (city != null ? city : province_list.get(main_index)).getCode();
				}

				@Override
				public void onChangedData(BasePicker view, String main_data,
						String minor_data) {
				}
			}, provinces, citys, "选择城市", provinceIndex, cityIndex);
			break;
		case R.id.payment_click:
			showSalarytPickerDialog(edit_payment_name, getResources().getStringArray(R.array.salarys_type), "选择薪酬");
			break;
		case R.id.backButton:
			finish();
			break;
		case R.id.addButton:
			filtrateJob();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The pick is applied whenever data comes back; resultCode is not consulted.
		if(requestCode == 11 && data != null){
			jobCode = data.getStringExtra("code");
			String name = data.getStringExtra("name");
			edit_position_name.setText(name);
		}else if(requestCode == 12 && data != null){
			industryCode = data.getStringExtra("code");
			String name = data.getStringExtra("name");
			edit_industry_name.setText(name);
		}
	}
	
	private void showSalarytPickerDialog(final TextView text, final String[] mainData, String title) {
		WheelUtils.showBasePickerDialog(this, new BasePicker.OnPickerChangedListener() {
			@Override
			public void onChangedIndex(BasePicker view, int main_index, int minor_index) {
				// This is the 0-based position in salarys_type; filtrateJob adds one when sending
				// it.
				salaryIndex = main_index;
				text.setText(mainData[main_index]);
			}
			
			@Override
			public void onChangedData(BasePicker view, String main_data, String minor_data) {
			}
		}, mainData, null, title, salaryIndex, 0);
	}

	@Override
	public void onResponse(NetWorkPublishJob response) {
		// bar is non-null here because filtrateJob creates it before queueing the request.
		bar.cancel();
		if(response != null && response.checkNetResult(this)){
			if(response.getData() != null){
				Intent i = new Intent(this, FiltrateResultActivity.class);
				// FiltrateResultActivity reads "beans" back as a List of PublishJob.
				i.putExtra("beans", (Serializable)response.getData());
				startActivity(i);
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		bar.cancel();
		Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
	}
}
