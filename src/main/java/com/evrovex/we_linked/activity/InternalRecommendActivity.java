/*
 * Lets the signed-in user publish an internal referral request: up to three target companies, the
 * wanted industry, job title and city, plus their own company, position, level, years of work and
 * education. initView finds the views and must run before initData, which fills the form from the
 * stored account. Taps on the rows open either a list screen, whose choice comes back through
 * onActivityResult under request code 11 or 12, or a wheel picker that writes an index field
 * directly. publishJob validates the form and posts the fields as a string map through a
 * GsonRequest. onResponse then opens the result screen, and a return from that screen under
 * request code 13 closes this one.
 */
package com.evrovex.we_linked.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.DBBaseBean;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkInRecommendJob;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.ImageUtil;
import com.evrovex.we_linked.utils.ReadLoaclDbFile;
import com.evrovex.we_linked.utils.UserInfoUtil;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;
import com.evrovex.we_linked.wheel.BasePicker;
import com.evrovex.we_linked.wheel.WheelUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：内推界面
 */
public class InternalRecommendActivity extends BaseActivity implements Response.Listener<NetWorkInRecommendJob>, Response.ErrorListener {
	/**
	 * The three target-company fields; publishing needs at least one of them non-blank after
	 * trimming.
	 */
	private EditText companyOneEdit;
	private EditText companyTwoEdit;
	private EditText companyThreeEdit;
	private EditText myCompanyEdit;
	/**
	 * Tappable rows that open a list screen or a wheel picker; each is registered in initView and
	 * dispatched in handleClickEvent.
	 */
	private View industryBlock;
	private View jobTitleBlock;
	private View addrBlock;
	private View myPositionBlock;
	private View jobLevelBlock;
	private View workingYearBlock;
	private View educationBlock;
	/**
	 * Labels showing the chosen names; checkIntegrity tests these texts rather than the matching
	 * code fields.
	 */
	private TextView placeTxt;
	private TextView industryTxt;
	private TextView postTxt;
	private TextView myPostTxt;
	private TextView jobDescTxt;
	private EditText jobDescEdit;

	/**
	 * Holds the last publish request built by publishJob.
	 */
	private GsonRequest<NetWorkInRecommendJob> request;
	/**
	 * Codes sent with the post: jobCode is the wanted job, myJobCode the user's own position and
	 * industryCode the wanted industry. All of them are seeded from the account in initData.
	 */
	private String jobCode = "";
	private String myJobCode = "";
	private String industryCode = "";
	/**
	 * Which label a job-title result updates: 0 for the wanted job, 1 for the user's own position.
	 * It is set just before the shared list screen starts.
	 */
	private int jobTitletype = 0;

	/**
	 * City tables built lazily by initCityData. The maps are keyed by province index, and
	 * provinces with no cities have no key. city_list only holds rows during the loop and ends up
	 * with the last province's rows.
	 */
	private List<DBBaseBean> province_list;
	private String[] provinces;
	private HashMap<Integer, String[]> citys;
	private HashMap<Integer, List<DBBaseBean>> city_all;
	private List<DBBaseBean> city_list;
	/**
	 * The last picked province and city rows, used to reopen the picker where it was left;
	 * locationCode is the code that gets posted.
	 */
	private int provinceIndex = 0;
	private int cityIndex = 0;
	private String locationCode = "";

	/**
	 * Zero-based picker rows; the account and the post both use this value plus one. The initial 1
	 * is replaced in initData.
	 */
	private int workingYearIndex = 1;
	private int educationIndex = 1;
	private int levelIndex = 1;

	/**
	 * Updates the character counter on each edit, passing the whole text length rather than the
	 * changed count.
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			changeJobDescTxt(s.length());
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	@Override
	public void initView() {
		setContentView(R.layout.internal_commend);
		backBtn = (Button) findViewById(R.id.backButton);
		backBtn.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.bar_title);
		titleTxt.setText(R.string.internal_recommend);
		
		operBtn = (Button)findViewById(R.id.addButton);
		operBtn.setOnClickListener(this);
		operBtn.setVisibility(View.VISIBLE);
		operBtn.setBackgroundColor(Color.TRANSPARENT);
		operBtn.setText(R.string.publish);
		operBtn.setTextColor(0xff1c84f0);
		operBtn.setTextSize(16);
		operBtn.getPaint().setFakeBoldText(true);
		// 10 dp converted to pixels; the right padding is half again as large, so 20 px gives a
		// right padding of 30 px.
		int px= ImageUtil.dip2px(this, 10);
		operBtn.setPadding(px, px, (int)(px*1.5), px);
		
		progressbar = (ProgressBar) findViewById(R.id.networke_status_loading);
		
		companyOneEdit = (EditText) findViewById(R.id.company_one_edit);
		companyTwoEdit = (EditText) findViewById(R.id.company_two_edit);
		companyThreeEdit = (EditText) findViewById(R.id.company_three_edit);
		industryBlock = findViewById(R.id.industry_block);
		industryBlock.setOnClickListener(this);
		jobTitleBlock = findViewById(R.id.job_title_block);
		jobTitleBlock.setOnClickListener(this);
		addrBlock = findViewById(R.id.addr_block);
		addrBlock.setOnClickListener(this);
		myCompanyEdit = (EditText) findViewById(R.id.my_company_edit);
		myPositionBlock = findViewById(R.id.my_position_block);
		myPositionBlock.setOnClickListener(this);
		jobLevelBlock = findViewById(R.id.level_block);
		jobLevelBlock.setOnClickListener(this);
		workingYearBlock = findViewById(R.id.working_year_block);
		workingYearBlock.setOnClickListener(this);
		educationBlock = findViewById(R.id.education_block);
		educationBlock.setOnClickListener(this);
		
		jobDescTxt = (TextView) findViewById(R.id.job_desc_txt);
		changeJobDescTxt(0);
		jobDescEdit = (EditText) findViewById(R.id.job_desc_edit);
		jobDescEdit.addTextChangedListener(watcher);
		
		industryTxt = (TextView) findViewById(R.id.industry_txt);
		postTxt = (TextView) findViewById(R.id.job_title_txt);
		myPostTxt = (TextView) findViewById(R.id.my_position_txt);
		placeTxt = (TextView) findViewById(R.id.addr_txt);
	}

	@Override
	public void initData() {
		UserInfo user = WeLinkedAccountManager.getInstace().getAccount();
		String myCompany = user.getCompany();
		myCompanyEdit.setText(myCompany);
		
		industryCode =user.getIndustryId();
		industryTxt.setText(UserInfoUtil.getIndustry(this, industryCode));
		jobCode = user.getJobCode();
		postTxt.setText(UserInfoUtil.getJobTitle(this, jobCode));
		myJobCode = jobCode;
		myPostTxt.setText(UserInfoUtil.getJobTitle(this, jobCode));
		locationCode = user.getCity();
		placeTxt.setText(UserInfoUtil.getCity(this, locationCode));

		// Account values are one-based and picker rows are zero-based. A job level of 3 gives row
		// 2 and is posted back as 3; a value of 0 or less is clamped to row 0 and posted as 1.
		levelIndex = user.getJobLevel()-1;
		if (levelIndex < 0) {
			levelIndex = 0;
		}
		TextView levelTxt = (TextView) findViewById(R.id.level_txt);
		levelTxt.setText(UserInfoUtil.getLevel(this, levelIndex));
		
		workingYearIndex = user.getJobYear() - 1;
		if (workingYearIndex < 0) {
			workingYearIndex = 0;
		}
		TextView workingYearTxt = (TextView) findViewById(R.id.working_year_txt);
		workingYearTxt.setText(UserInfoUtil.getWorkingYear(this, workingYearIndex));
		
		educationIndex = user.getEducation()-1;
		if (educationIndex < 0) {
			educationIndex = 0;
		}
		TextView educationTxt = (TextView) findViewById(R.id.education_txt);
		educationTxt.setText(UserInfoUtil.getEducation(this, educationIndex));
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

	@Override
	public void handleClickEvent(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.backButton:
			finish();
			break;
		case R.id.addButton:
			publishJob();
			break;
		case R.id.industry_block:
			selectIndustry();
			break;
		case R.id.job_title_block:
			selectJobTitle();
			break;
		case R.id.addr_block:
			selectAddr();
			break;
		case R.id.my_position_block:
			selectMyJobTitle();
			break;
		case R.id.level_block:
			selectJobLevel();
			break;
		case R.id.working_year_block:
			selectWorkingYear();
			break;
		case R.id.education_block:
			selectEducation();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fills the counter label from the position_desc format string, with count as its argument.
	 */
	public void changeJobDescTxt(int count) {
		String txt = String.format(getResources().getString(R.string.position_desc), count);
		jobDescTxt.setText(txt);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			if (requestCode == 11) {
				//职位
				String code = data.getStringExtra("code");
				String name = data.getStringExtra("name");
				// The shared job-title screen serves both fields, so jobTitletype decides which
				// label and code take the result.
				if (jobTitletype == 0) {
					postTxt.setText(name);
					jobCode = code;
				} else {
					myPostTxt.setText(name); 
					myJobCode = code;
				}
			} else if (requestCode == 12) {
				//行业
				industryCode = data.getStringExtra("code");
				String name = data.getStringExtra("name");
				System.out.println(industryCode + " <--###--> " + name);
				industryTxt.setText(name);
			} else if (requestCode == 13) {
				// Once the result screen reports back, this form is done and closes.
				finish();
			}
		}
	}
	
	private void publishJob() {
		// The loading bar is shown before validation, so the failure branch has to hide it again.
		showProgressBar(true);
		showLoadingBar("正在发布内推信息...");
		boolean rs = checkIntegrity();
		if (!rs) {
			showProgressBar(false);
			hideLoadingbar();
			// When no company is given, checkIntegrity has already shown its own tip, and this
			// generic one follows it.
			showTipsMsg("请填写完整相关信息");
		} else {
			MobclickAgent.onEvent(this, "SOCIAL-4");
			
			// Picker rows are sent one-based to match the account values read in initData; for
			// example, levelIndex 2 goes out as "3". The poster name comes from the current
			// account.
			Map<String, String> map = new HashMap<String, String>();
			map.put("company1", companyOneEdit.getText().toString().trim());
			map.put("company2", companyTwoEdit.getText().toString().trim());
			map.put("company3", companyThreeEdit.getText().toString().trim());
			map.put("currentCompany", myCompanyEdit.getText().toString().trim());
			map.put("currentJob", myJobCode);
			map.put("currentLevel", (levelIndex+1)+"");
			map.put("education", (educationIndex+1)+"");
			map.put("howLong", (workingYearIndex+1)+"");
			map.put("industryId", industryCode);
			map.put("jobCode", jobCode);
			map.put("locationCode", locationCode);
			map.put("poster", WeLinkedAccountManager.getInstace().getAccount().getName());
			map.put("posterId", "");
			map.put("descriptions", jobDescEdit.getText().toString().trim());
			
			// This activity serves as both listener and error listener, so the reply arrives in
			// onResponse or onErrorResponse.
			request = new GsonRequest<NetWorkInRecommendJob>(Request.Method.POST, AppInfoConstant.PUBLISH_RECOMMENDED, 
						NetWorkInRecommendJob.class, this, this, map);
			RequestManager.getRequestQueue().add(request);
		}
	}
	
	/**
	 * Returns true only when at least one target company and every other field is filled. Values
	 * chosen from pickers and list screens are checked through their label texts, and the company
	 * edits through their trimmed input.
	 */
	private boolean checkIntegrity() {
		boolean rs = false;
		
		String company1 = companyOneEdit.getText().toString().trim();
		String company2 = companyTwoEdit.getText().toString().trim();
		String company3 = companyThreeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(company1) && TextUtils.isEmpty(company2) && TextUtils.isEmpty(company3)) {
			showTipsMsg("请至少填写一个意向公司");
			return rs;
		}
		String str = industryTxt.getText().toString();
		if (TextUtils.isEmpty(str)) {
			return rs;
		}
		str = postTxt.getText().toString();
		if (TextUtils.isEmpty(str)) {
			return rs;
		}
		
		str = placeTxt.getText().toString();
		if (TextUtils.isEmpty(str)) {
			return rs;
		}
		str = myCompanyEdit.getText().toString().trim();
		if (TextUtils.isEmpty(str)) {
			return rs;
		}
		
		str = myPostTxt.getText().toString();
		if (TextUtils.isEmpty(str)) {
			return rs;
		}
		TextView levelTxt = (TextView) findViewById(R.id.level_txt);
		str = levelTxt.getText().toString();
		if (TextUtils.isEmpty(str)) {
			return rs;
		}
		
		TextView workingYearTxt = (TextView) findViewById(R.id.working_year_txt);
		str = workingYearTxt.getText().toString();
		if (TextUtils.isEmpty(str)) {
			return rs;
		}
		
		TextView educationTxt = (TextView) findViewById(R.id.education_txt);
		str = educationTxt.getText().toString();
		if (TextUtils.isEmpty(str)) {
			return rs;
		}
		rs = true;
		return rs;
	}
	
	/**
	 * Opens the shared list screen on the industry table; the choice comes back under request 12.
	 */
	private void selectIndustry() {
		Intent i = new Intent(this, SelectParentListActivity.class);
		i.putExtra("table_name", ReadLoaclDbFile.INDUSTRY_CODE);
		startActivityForResult(i, 12);
	}
	
	private void selectJobTitle() {
		jobTitletype = 0;
		toSelectJobTitle();
	}
	
	/**
	 * Both job-title fields use this launch with request 11, so callers must set jobTitletype
	 * first.
	 */
	private void toSelectJobTitle() {
		Intent i = new Intent(this, SelectParentListActivity.class);
		i.putExtra("table_name", ReadLoaclDbFile.JOB_CODE);
		startActivityForResult(i, 11);
	}
	
	private void selectMyJobTitle() {
		jobTitletype = 1;
		toSelectJobTitle();
	}
	
	/**
	 * Loads the provinces and their cities from the local tables once. If the province query
	 * returns null, the next call tries again; an empty list is kept, and no arrays are built from
	 * it.
	 */
	private void initCityData() {
		if (province_list == null) {
			province_list = ReadLoaclDbFile.getBaseData(this, ReadLoaclDbFile.CITY_CODE, "00000");
			if (province_list != null && province_list.size() > 0) {
				provinces = new String[province_list.size()];
				citys = new HashMap<Integer, String[]>();
				city_all = new HashMap<Integer, List<DBBaseBean>>();
				for (int i = 0; i < province_list.size(); i++) {
					DBBaseBean parentBean = province_list.get(i);
					provinces[i] = parentBean.getName();
					city_list = ReadLoaclDbFile.getBaseData(this, ReadLoaclDbFile.CITY_CODE, parentBean.getCode());
					if (city_list != null && city_list.size() > 0) {
						// Names for the wheel, in the same order as city_list, so one picker row
						// indexes both.
						String[] childs = new String[city_list.size()];
						for (int j = 0; j < city_list.size(); j++) {
							childs[j] = city_list.get(j).getName();
						}
						city_all.put(i, city_list);
						citys.put(i, childs);
					}
				}
			}
		}
	}
	
	private void selectAddr() {
		// The city tables must exist before the picker is built from provinces and citys.
		initCityData();
		WheelUtils.showBasePickerDialog(this, new BasePicker.OnPickerChangedListener() {
			
			@Override
			public void onChangedIndex(BasePicker view, int main_index,
					int minor_index) {
				// Kept so the next dialog opens on the same province and city.
				provinceIndex = main_index;
				cityIndex = minor_index;
				
				// Both indexes come from the picker and address province_list and city_all
				// directly. The chosen location code comes from the stored row, not from the
				// displayed name. A province without cities is picked as it is.
				DBBaseBean city = city_all.containsKey(main_index) ? city_all.get(main_index).get(minor_index) : null;
				String txt = province_list.get(main_index).getName()+
						(city != null ? " "+city.getName() : "");
				placeTxt.setText(txt);
				locationCode = (city != null ? city : province_list.get(main_index)).getCode();
			}
			
			@Override
			public void onChangedData(BasePicker view, String main_data,
					String minor_data) {
				
			}
		}, provinces, citys, "选择工作地点", provinceIndex, cityIndex);
	}
	
	/**
	 * Lists the choices from the ages_limit array; the chosen row, plus one, is what publishJob
	 * sends as howLong.
	 */
	private void selectWorkingYear() {
		TextView workingYearTxt = (TextView) findViewById(R.id.working_year_txt);
		String title = getResources().getString(R.string.select_working_year);
		String[] yearAry = getResources().getStringArray(R.array.ages_limit);
		showWorkingYearPickerDialog(workingYearTxt, yearAry, title);
	}
	
	private void showWorkingYearPickerDialog(final TextView text, final String[] mainData, final String title) {
		// The single-column wheel starts on the current row. The chosen row is stored, and its
		// label is shown; only the index callback acts.
		WheelUtils.showBasePickerDialog(this, new BasePicker.OnPickerChangedListener() {
			
			@Override
			public void onChangedIndex(BasePicker view, int main_index,
					int minor_index) {
				workingYearIndex = main_index;
				text.setText(mainData[main_index]);
			}
			
			@Override
			public void onChangedData(BasePicker view, String main_data,
					String minor_data) {
				
			}
		}, mainData, null, title, workingYearIndex, 0);
	}

	/**
	 * Same pattern with the education_type array; educationIndex plus one is posted as education.
	 */
	private void selectEducation() {
		TextView educationTxt = (TextView) findViewById(R.id.education_txt);
		String title = getResources().getString(R.string.select_education);
		String[] educationAry = getResources().getStringArray(R.array.education_type);
		showEducationPickerDialog(educationTxt, educationAry, title);
	}
	
	private void showEducationPickerDialog(final TextView text, final String[] mainData, final String title) {
		// Starts on educationIndex and writes the chosen row and its label back.
		WheelUtils.showBasePickerDialog(this, new BasePicker.OnPickerChangedListener() {
			
			@Override
			public void onChangedIndex(BasePicker view, int main_index,
					int minor_index) {
				educationIndex = main_index;
				text.setText(mainData[main_index]);
			}
			
			@Override
			public void onChangedData(BasePicker view, String main_data,
					String minor_data) {
				
			}
		}, mainData, null, title, educationIndex, 0);
	}
	
	/**
	 * Same pattern with the levels_type array; levelIndex plus one is posted as currentLevel.
	 */
	private void selectJobLevel() {
		TextView levelTxt = (TextView) findViewById(R.id.level_txt);
		String title = getResources().getString(R.string.select_level);
		String[] levelAry = getResources().getStringArray(R.array.levels_type);
		showLevelPickerDialog(levelTxt, levelAry, title);
	}
	
	private void showLevelPickerDialog(final TextView text, final String[] mainData, final String title) {
		// Starts on levelIndex and writes the chosen row and its label back.
		WheelUtils.showBasePickerDialog(this, new BasePicker.OnPickerChangedListener() {
			
			@Override
			public void onChangedIndex(BasePicker view, int main_index,
					int minor_index) {
				levelIndex = main_index;
				text.setText(mainData[main_index]);
			}
			
			@Override
			public void onChangedData(BasePicker view, String main_data,
					String minor_data) {
				
			}
		}, mainData, null, title, levelIndex, 0);
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		showProgressBar(false);
		hideLoadingbar();
		showTipsMsg("内推信息发布失败, 再试试吧");
	}

	@Override
	public void onResponse(NetWorkInRecommendJob resp) {
		showProgressBar(false);
		hideLoadingbar();
		// The identity returned by the server is passed to the result screen as recommendedId,
		// with type 1. A refused publish shows the server's message and leaves the form as it was.
		if (resp != null && resp.checkNetResult(this)) {
			int recommendedId = resp.getData().getIdentity();
			showRecommendRs(recommendedId);
		}
	}
	
	/**
	 * Opens the result screen with type 1 and the new id under request 13; its return closes this
	 * form through onActivityResult.
	 */
	private void showRecommendRs(int recommendedId) {
		Intent intent = new Intent(this, RequestRecommendActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("recommendedId", recommendedId);
		startActivityForResult(intent, 13);
	}
}
