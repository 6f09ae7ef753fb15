/*
 * Lets the user fill in a job posting and either publish it as a new job or, when a JobDetails
 * arrives in the "bean" extra, edit that job. initView binds the form, initData picks the mode and
 * prefills the fields, and each tapped block opens a picker: a list activity for position and
 * industry, wheel dialogs for the rest. Each picker writes both the shown text and a code or
 * zero-based index into fields. The top-right button builds a form map from those fields and posts
 * it with Volley. Edits return the updated bean to the caller; new jobs need an account email
 * first and pass through a recommendation screen before the job details screen opens.
 */
package com.evrovex.we_linked.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.DBBaseBean;
import com.evrovex.we_linked.data.JobDetails;
import com.evrovex.we_linked.data.PublishJob;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.dialog.WeLinkedDialogUtil;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.BaseBean;
import com.evrovex.we_linked.network.response.NetWorkPublishJobSucc;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.ImageUtil;
import com.evrovex.we_linked.utils.ReadLoaclDbFile;
import com.evrovex.we_linked.utils.SharedPreferencesUtil;
import com.evrovex.we_linked.utils.UserInfoUtil;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;
import com.evrovex.we_linked.wheel.BasePicker;
import com.evrovex.we_linked.wheel.WheelUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity itself listens to the publish request through onResponse and onErrorResponse below;
 * the edit request uses the separate listener and errorListener fields instead.
 */
public class PublishJobActivity extends BaseActivity implements
		Response.Listener<NetWorkPublishJobSucc>, Response.ErrorListener {
	private EditText companyEdit;
	private View positionBlock, workingPlaceBlock, salaryBlock, levelBlock,
			workigYearBlock, educationBlock, industryBlock;
	private EditText jobDescEdit;
	private TextView postTxt, placeTxt, industryTxt, jobDescTxt;
	/**
	 * Filled lazily by initCityData. provinces holds province names by position, and citys and
	 * city_all hold that province's city names and rows under the same position; a province
	 * without cities has no key in either map.
	 */
	private String[] provinces;
	private HashMap<Integer, String[]> citys;
	private HashMap<Integer, List<DBBaseBean>> city_all;
	private List<DBBaseBean> province_list;
	private List<DBBaseBean> city_list;

	@Override
	public void initView() {
		setContentView(R.layout.publish_job);
		backBtn = (Button) findViewById(R.id.backButton);
		backBtn.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.bar_title);
		titleTxt.setText(R.string.publish_job);
		operBtn = (Button) findViewById(R.id.addButton);
		operBtn.setOnClickListener(this);
		operBtn.setVisibility(View.VISIBLE);
		operBtn.setBackgroundColor(Color.TRANSPARENT);
		operBtn.setText(R.string.publish);
		operBtn.setTextColor(0xff1c84f0);
		// The right padding is half again the others, so 10dp at 30 px gives 30, 30, 45, 30.
		int px = ImageUtil.dip2px(this, 10);
		operBtn.setPadding(px, px, (int) (1.5 * px), px);
		operBtn.getPaint().setFakeBoldText(true);
		operBtn.setTextSize(16f);

		progressbar = (ProgressBar) findViewById(R.id.networke_status_loading);
		companyEdit = (EditText) findViewById(R.id.company_edit);
		positionBlock = findViewById(R.id.position_block);
		positionBlock.setOnClickListener(this);
		workingPlaceBlock = findViewById(R.id.working_place_block);
		workingPlaceBlock.setOnClickListener(this);
		salaryBlock = findViewById(R.id.salary_block);
		salaryBlock.setOnClickListener(this);
		levelBlock = findViewById(R.id.level_block);
		levelBlock.setOnClickListener(this);
		workigYearBlock = findViewById(R.id.working_year_block);
		workigYearBlock.setOnClickListener(this);
		educationBlock = findViewById(R.id.education_block);
		educationBlock.setOnClickListener(this);
		industryBlock = findViewById(R.id.industry_block);
		industryBlock.setOnClickListener(this);
		jobDescTxt = (TextView) findViewById(R.id.job_desc_txt);
		// Starts the counter at 0; from here on the watcher keeps it current, including when
		// initData sets an existing description.
		changeJobDescTxt(0);
		jobDescEdit = (EditText) findViewById(R.id.job_desc_edit);
		jobDescEdit.addTextChangedListener(watcher);
		postTxt = (TextView) findViewById(R.id.position_edit);
		placeTxt = (TextView) findViewById(R.id.working_place_txt);
		industryTxt = (TextView) findViewById(R.id.industry_txt);
	}

	/**
	 * As a field initializer this is built with the instance, so it already exists when initView
	 * registers it.
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// s is the whole current text, so the counter shows its full length, not the size of
			// the change.
			changeJobDescTxt(s.length());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void initData() {
		// The presence of the "bean" extra alone decides between edit mode and publish mode for
		// the life of the screen.
		jobDetails = (JobDetails) getIntent().getSerializableExtra("bean");
		if (jobDetails != null) {
			isEditJob = true;
			titleTxt.setText("编辑职位");
			operBtn.setText("完成");
			companyEdit.setText(jobDetails.getCompany());
			industryCode = jobDetails.getIndustryId();
			industryTxt.setText(UserInfoUtil.getIndustry(this, industryCode));
			jobCode = jobDetails.getJobCode();
			postTxt.setText(UserInfoUtil.getJobTitle(this, jobCode));
			locationCode = jobDetails.getLocationCode();
			placeTxt.setText(UserInfoUtil.getCity(this, locationCode));

			// Stored levels are one-based while the string arrays and pickers are zero-based, so a
			// salary level of 3 becomes index 2; the submit paths add the 1 back.
			salaryIndex = jobDetails.getSalaryLevel() - 1;
			TextView salaryTxt = (TextView) findViewById(R.id.salary_txt);
			salaryTxt.setText(UserInfoUtil.getSalary(this, salaryIndex));
			levelIndex = jobDetails.getJobLevel() - 1;
			TextView levelTxt = (TextView) findViewById(R.id.level_txt);
			levelTxt.setText(UserInfoUtil.getLevel(this, levelIndex));
			workingYearIndex = jobDetails.getHowLong() - 1;
			TextView workingYearTxt = (TextView) findViewById(R.id.working_year_txt);
			workingYearTxt.setText(UserInfoUtil.getWorkingYear(this,
					workingYearIndex));
			educationIndex = jobDetails.getEducation() - 1;
			TextView educationTxt = (TextView) findViewById(R.id.education_txt);
			educationTxt.setText(UserInfoUtil
					.getEducation(this, educationIndex));
			String desc = jobDetails.getDescribes();
			if (!TextUtils.isEmpty(desc)) {
				jobDescEdit.setText(desc);
			}
		} else {
			// Only company, industry and location are prefilled for a new job; position, salary,
			// level, working years and education stay blank until picked.
			UserInfo user = WeLinkedAccountManager.getInstace().getAccount();
			companyEdit.setText(user.getCompany());
			industryCode = user.getIndustryId();
			industryTxt.setText(UserInfoUtil.getIndustry(this, industryCode));
			locationCode = user.getCity();
			placeTxt.setText(UserInfoUtil.getCity(this, locationCode));
		}
	}

	/**
	 * Formats the length into the position_desc resource string, which is expected to hold one
	 * integer placeholder.
	 */
	public void changeJobDescTxt(int length) {
		String txt = String.format(getResources().getString(
				R.string.position_desc), length);
		jobDescTxt.setText(txt);
	}

	private JobDetails jobDetails;
	/**
	 * Set only by initData; jobDetails is non-null exactly when this is true, which the edit
	 * listener relies on.
	 */
	private boolean isEditJob;

	@Override
	public void handleClickEvent(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.backButton:
			finish();
			break;
		case R.id.addButton:
			// The same button submits in both modes; the mode chosen in initData routes it.
			if (isEditJob)
				editJob();
			else
				publishJob();
			break;
		case R.id.position_block:
			selectPosition();
			break;
		case R.id.working_place_block:
			selectWorkingPlace();
			break;
		case R.id.industry_block:
			selectIndustry();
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
		case R.id.salary_block:
			selectSalaryRange();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume so the analytics library sees this screen's session start and end.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Used only by the edit request; clears both loading indicators before the message so the form
	 * is usable again.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			showProgressBar(false);
			hideLoadingbar();
			showTipsMsg("提交失败, 再试试吧...");
		}
	};

	private Response.Listener<BaseBean> listener = new Response.Listener<BaseBean>() {
		@Override
		public void onResponse(BaseBean resp) {
			showProgressBar(false);
			hideLoadingbar();
			// A retcode of "0" counts as success; anything else shows a message and leaves the
			// screen open for another try.
			if ("0".equals(resp.getRetcode())) {
				showTipsMsg("职位信息修改成功...");
				// Copies the current form back into the same bean, adding 1 to each index, so the
				// caller gets the edited values without reloading them.
				String company = companyEdit.getText().toString().trim();
				jobDetails.setCompany(company);
				jobDetails.setIndustryId(industryCode);
				jobDetails.setJobCode(jobCode);
				jobDetails.setLocationCode(locationCode);
				jobDetails.setSalaryLevel(salaryIndex + 1);
				jobDetails.setJobLevel(levelIndex + 1);
				jobDetails.setHowLong(workingYearIndex + 1);
				jobDetails.setEducation(educationIndex + 1);
				String desc = jobDescEdit.getText().toString().trim();
				jobDetails.setDescribes(desc);
				Intent data = new Intent();
				// Uses the same "bean" key that initData reads, so the caller gets the same
				// JobDetails type back.
				data.putExtra("bean", jobDetails);
				setResult(RESULT_OK, data);
				finish();
			} else {
				showTipsMsg("修改职位信息失败, 再试试吧...");
			}
		}
	};

	/**
	 * Only the company is checked here, unlike checkIntegrity for new jobs, since edit mode
	 * prefilled every field from the bean.
	 */
	public void editJob() {
		String company = companyEdit.getText().toString().trim();
		if (TextUtils.isEmpty(company)) {
			showTipsMsg("公司信息不能为空...");
		} else {
			showProgressBar(true);
			showLoadingBar("正在提交...");
			Map<String, String> map = new HashMap<String, String>();
			map.put("company", company);
			map.put("describes", jobDescEdit.getText().toString().trim());
			String eduCode = String.valueOf(educationIndex + 1);
			map.put("education", eduCode);
			String yearCode = String.valueOf(workingYearIndex + 1);
			map.put("howLong", yearCode);
			map.put("industryId", industryCode);
			map.put("jobCode", jobCode);
			String levelCode = String.valueOf(levelIndex + 1);
			map.put("jobLevel", levelCode);
			map.put("locationCode", locationCode);
			map.put("poster", WeLinkedAccountManager.getInstace().getAccount()
					.getName());
			map.put("posterId", "");
			String salaryCode = String.valueOf(salaryIndex + 1);
			map.put("salaryLevel", salaryCode);
			// The map carries the same keys as a publish, plus the identity value of the bean
			// being edited.
			map.put("identity", String.valueOf(jobDetails.getIdentity()));
			String url = AppInfoConstant.EDIT_JOB;
			editJobReq = new GsonRequest<BaseBean>(Request.Method.POST, url,
					BaseBean.class, listener, errorListener, map);
			RequestManager.getRequestQueue().add(editJobReq);
		}
	}

	private GsonRequest<BaseBean> editJobReq;

	/**
	 * Publishing requires an email on the account; without one the dialog collects it and
	 * continues to toPublishJob itself.
	 */
	public void publishJob() {
		String email = WeLinkedAccountManager.getInstace().getAccount()
				.getEmail();
		if (TextUtils.isEmpty(email)) {
			showEmailDialog();
		} else {
			toPublishJob();
		}
	}

	private void toPublishJob() {
		// The indicators go up before validation and are taken down again on the failure branch,
		// so they stay only while a request is in flight.
		showProgressBar(true);
		showLoadingBar("正在发布职位...");
		boolean rs = checkIntegrity();
		if (!rs) {
			showTipsMsg("请填写完整职位信息再发布...");
			showProgressBar(false);
			hideLoadingbar();
		} else {
			MobclickAgent.onEvent(this, "SOCIAL-2");
			Map<String, String> map = new HashMap<String, String>();
			map.put("company", companyEdit.getText().toString().trim());
			map.put("describes", jobDescEdit.getText().toString().trim());
			String eduCode = String.valueOf(educationIndex + 1);
			map.put("education", eduCode);
			String yearCode = String.valueOf(workingYearIndex + 1);
			map.put("howLong", yearCode);
			map.put("industryId", industryCode);
			map.put("jobCode", jobCode);
			String levelCode = String.valueOf(levelIndex + 1);
			map.put("jobLevel", levelCode);
			map.put("locationCode", locationCode);
			map.put("poster", WeLinkedAccountManager.getInstace().getAccount()
					.getName());
			map.put("posterId", "");
			String salaryCode = String.valueOf(salaryIndex + 1);
			map.put("salaryLevel", salaryCode);

			// This activity is both listener and error listener for the publish call, ending in
			// onResponse or onErrorResponse.
			request = new GsonRequest<NetWorkPublishJobSucc>(
					Request.Method.POST, AppInfoConstant.PUBLISH_JOBS,
					NetWorkPublishJobSucc.class, this, this, map);
			RequestManager.getRequestQueue().add(request);
		}
	}

	private GsonRequest<NetWorkPublishJobSucc> request;

	/**
	 * Judges completeness by the shown texts, not the stored codes or indices; a text is only
	 * non-empty once prefilled or picked, so the default index of 1 alone never passes. All eight
	 * fields must be non-empty to return true.
	 */
	private boolean checkIntegrity() {
		boolean rs = false;
		String company = companyEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(company)
				&& !TextUtils.isEmpty(industryTxt.getText().toString())
				&& !TextUtils.isEmpty(postTxt.getText().toString())
				&& !TextUtils.isEmpty(placeTxt.getText().toString())) {
			TextView salaryTxt = (TextView) findViewById(R.id.salary_txt);
			if (!TextUtils.isEmpty(salaryTxt.getText().toString())) {
				TextView levelTxt = (TextView) findViewById(R.id.level_txt);
				if (!TextUtils.isEmpty(levelTxt.getText().toString())) {
					TextView workingYearTxt = (TextView) findViewById(R.id.working_year_txt);
					if (!TextUtils.isEmpty(workingYearTxt.getText().toString())) {
						TextView educationTxt = (TextView) findViewById(R.id.education_txt);
						if (!TextUtils.isEmpty(educationTxt.getText()
								.toString())) {
							rs = true;
						}
					}
				}

			}
		}
		return rs;
	}

	private void showEmailDialog() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_content_edit_layout, null, false);
		final Dialog d = WeLinkedDialogUtil.crateDialog(this, view, 0, 0);
		ViewGroup container = (ViewGroup) d.findViewById(R.id.content);
		DisplayMetrics m = getResources().getDisplayMetrics();
		ViewGroup.LayoutParams p = container.getLayoutParams();
		// The dialog content is sized to 90% of the screen width, so 1080 px gives 972.
		p.width = (int) (m.widthPixels * 0.9);
		container.setLayoutParams(p);

		((TextView) d.findViewById(R.id.empty_title)).setText(R.string.fill_email);
		((TextView) d.findViewById(R.id.title_tv)).setVisibility(View.GONE);
		((TextView) d.findViewById(R.id.dialog_tips_txt))
				.setVisibility(View.GONE);
		Button ok = (Button) d.findViewById(R.id.ok);
		ok.getPaint().setFakeBoldText(true);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes on every tap; an empty email ends there and nothing is
				// published until the button is pressed again.
				d.dismiss();
				String email = ((EditText) d.findViewById(R.id.dialog_edittext)).getText().toString().trim();
				if (!TextUtils.isEmpty(email)) {
					UserInfo user = WeLinkedAccountManager.getInstace()
							.getAccount();
					user.setEmail(email);
					// The edited account is written back through addAccount before publishing, so
					// the email check passes on later publishes.
					WeLinkedAccountManager.getInstace().addAccount(user);
					toPublishJob();
				}
			}
		});
		Button cancle = (Button) d.findViewById(R.id.cancel);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		cancle.setVisibility(View.VISIBLE);
		d.setCancelable(true);
		d.setCanceledOnTouchOutside(true);
		d.show();

	}

	private void selectPosition() {
		Intent i = new Intent(this, SelectParentListActivity.class);
		i.putExtra("table_name", ReadLoaclDbFile.JOB_CODE);
		// Request code 11 is matched in onActivityResult to take the chosen job code and name.
		startActivityForResult(i, 11);
	}

	private void initCityData() {
		// Loads only once; an empty list still sets province_list and stops later reads, while a
		// null result leaves it null and the next call reads again.
		if (province_list == null) {
			province_list = ReadLoaclDbFile.getBaseData(this,
					ReadLoaclDbFile.CITY_CODE, "00000");
			if (province_list != null && province_list.size() > 0) {
				provinces = new String[province_list.size()];
				citys = new HashMap<Integer, String[]>();
				city_all = new HashMap<Integer, List<DBBaseBean>>();
				for (int i = 0; i < province_list.size(); i++) {
					DBBaseBean parentBean = province_list.get(i);
					provinces[i] = parentBean.getName();
					// Each province's cities are read using that province's own code as the
					// parent.
					city_list = ReadLoaclDbFile.getBaseData(this,
							ReadLoaclDbFile.CITY_CODE, parentBean.getCode());
					if (city_list != null && city_list.size() > 0) {
						String[] childs = new String[city_list.size()];
						for (int j = 0; j < city_list.size(); j++) {
							childs[j] = city_list.get(j).getName();
						}
						// Provinces whose read is null or empty get no entry, which the picker
						// callback checks with containsKey.
						city_all.put(i, city_list);
						citys.put(i, childs);
					}
				}
			}
		}

	}

	private void selectWorkingPlace() {
		initCityData();
		// Passes the remembered indices so the wheel reopens on the last pick.
		WheelUtils.showBasePickerDialog(this,
				new BasePicker.OnPickerChangedListener() {
					@Override
					public void onChangedIndex(BasePicker view,
							int main_index, int minor_index) {
						// Kept so the next opening of the wheel starts from this choice.
						provinceIndex = main_index;
						cityIndex = minor_index;
						// A province without cities is picked as it is.
						DBBaseBean city = city_all.containsKey(main_index) ? city_all
								.get(main_index).get(minor_index) : null;
						String txt = province_list.get(main_index).getName()
								+ (city != null ? " " + city.getName() : "");
						placeTxt.setText(txt);
						// The city's own code is what gets submitted, or the province's when it has
						// no cities; the province is otherwise only part of the displayed text.
						locationCode = (city != null ? city : province_list.get(main_index))
								.getCode();
					}

					@Override
					public void onChangedData(BasePicker view,
							String main_data, String minor_data) {
					}
				}, provinces, citys, "选择城市", provinceIndex, cityIndex);
	}

	/**
	 * Wheel positions for the place picker; in edit mode they are not derived from locationCode,
	 * so the wheel first opens at 0, 0.
	 */
	private int provinceIndex = 0, cityIndex = 0;
	/**
	 * Sent as they are in both request maps; each stays empty until prefilled or picked.
	 */
	private String locationCode = "", jobCode = "", industryCode = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only returns that carry an Intent are handled; resultCode is not checked.
		if (data != null) {
			if (requestCode == 11) {
				jobCode = data.getStringExtra("code");
				String name = data.getStringExtra("name");
				postTxt.setText(name);
			} else if (requestCode == 12) {
				industryCode = data.getStringExtra("code");
				String name = data.getStringExtra("name");
				industryTxt.setText(name);
			} else if (requestCode == 13) {
				// Code 13 is the return from the recommendation screen; it opens the job details
				// for the stored jobId, passed as a String here, and closes this form.
				Intent intent = new Intent(this, JobDetailsActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("jobId", String.valueOf(jobId));
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Zero-based positions into the string arrays, submitted as index + 1; the default 1 makes
	 * each wheel first open on its second entry.
	 */
	private int salaryIndex = 1, levelIndex = 1, workingYearIndex = 1,
			educationIndex = 1;

	private void selectSalaryRange() {
		TextView salaryTxt = (TextView) findViewById(R.id.salary_txt);
		String title = getResources().getString(R.string.select_salary);
		String[] salaryAry = getResources().getStringArray(R.array.salarys_type);
		showSalaryPickerDialog(salaryTxt, salaryAry, title);
	}

	/**
	 * The four single-column pickers share this shape: a null minor array gives one wheel, and the
	 * chosen position goes into its own index field while the matching array entry is shown.
	 */
	private void showSalaryPickerDialog(final TextView text,
			final String[] mainData, String title) {
		WheelUtils.showBasePickerDialog(this,
				new BasePicker.OnPickerChangedListener() {
					@Override
					public void onChangedIndex(BasePicker view,
							int main_index, int minor_index) {
						// The index, not the shown text, is what editJob and toPublishJob send.
						salaryIndex = main_index;
						text.setText(mainData[main_index]);
					}

					@Override
					public void onChangedData(BasePicker view,
							String main_data, String minor_data) {
					}
				}, mainData, null, title, salaryIndex, 0);

	}

	private void selectJobLevel() {
		TextView levelTxt = (TextView) findViewById(R.id.level_txt);
		String title = getResources().getString(R.string.select_level);
		String[] levelAry = getResources().getStringArray(R.array.levels_type);
		showLevelPickerDialog(levelTxt, levelAry, title);
	}

	private void showLevelPickerDialog(final TextView text,
			final String[] mainData, String title) {
		WheelUtils.showBasePickerDialog(this,
				new BasePicker.OnPickerChangedListener() {
					@Override
					public void onChangedIndex(BasePicker view,
							int main_index, int minor_index) {
						levelIndex = main_index;
						text.setText(mainData[main_index]);
					}

					@Override
					public void onChangedData(BasePicker view,
							String main_data, String minor_data) {
					}
				}, mainData, null, title, levelIndex, 0);

	}

	private void selectWorkingYear() {
		TextView workingYearTxt = (TextView) findViewById(R.id.working_year_txt);
		String title = getResources().getString(R.string.select_working_year);
		String[] yearAry = getResources().getStringArray(R.array.ages_limit);
		showWorkingYearPickerDialog(workingYearTxt, yearAry, title);
	}

	private void showWorkingYearPickerDialog(final TextView text,
			final String[] mainData, String title) {
		WheelUtils.showBasePickerDialog(this,
				new BasePicker.OnPickerChangedListener() {
					@Override
					public void onChangedIndex(BasePicker view,
							int main_index, int minor_index) {
						workingYearIndex = main_index;
						text.setText(mainData[main_index]);
					}

					@Override
					public void onChangedData(BasePicker view,
							String main_data, String minor_data) {
					}
				}, mainData, null, title, workingYearIndex, 0);

	}

	private void selectEducation() {
		TextView educationTxt = (TextView) findViewById(R.id.education_txt);
		String title = getResources().getString(R.string.select_education);
		String[] educationAry = getResources().getStringArray(
				R.array.education_type);
		showEducationPickerDialog(educationTxt, educationAry, title);
	}

	private void showEducationPickerDialog(final TextView text,
			final String[] mainData, String title) {
		WheelUtils.showBasePickerDialog(this,
				new BasePicker.OnPickerChangedListener() {
					@Override
					public void onChangedIndex(BasePicker view,
							int main_index, int minor_index) {
						educationIndex = main_index;
						text.setText(mainData[main_index]);
					}

					@Override
					public void onChangedData(BasePicker view,
							String main_data, String minor_data) {
					}
				}, mainData, null, title, educationIndex, 0);

	}

	private void selectIndustry() {
		Intent i = new Intent(this, SelectParentListActivity.class);
		i.putExtra("table_name", ReadLoaclDbFile.INDUSTRY_CODE);
		startActivityForResult(i, 12);
	}

	/**
	 * Error path for the publish request only; the edit request reports through errorListener.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		showProgressBar(false);
		hideLoadingbar();
		showTipsMsg("职位发布失败, 再试试吧");
	}

	@Override
	public void onResponse(NetWorkPublishJobSucc resp) {
		showProgressBar(false);
		hideLoadingbar();
		// A refused publish shows the server's message and leaves the form as it was.
		if (resp != null && resp.checkNetResult(this)) {
			PublishJob job = resp.getData();
			// The local shadows the field; the field copy is what onActivityResult reads once the
			// recommendation screen returns.
			int jobId = job.getIdentity();
			this.jobId = jobId;
			showRecommendRs(jobId);
		}
	}

	private int jobId = -1;

	private void showRecommendRs(int jobId) {
		// Sets the "refresh_job" preference to 1, only after a publish the server accepted.
		SharedPreferencesUtil.saveIntVal("refresh_job", 1);
		Intent intent = new Intent(this,
				RequestRecommendActivity.class);
		intent.putExtra("type", 0);
		// The id goes out here as an int extra, but as a String when JobDetailsActivity is opened
		// later.
		intent.putExtra("jobId", jobId);
		startActivityForResult(intent, 13);
	}
}
