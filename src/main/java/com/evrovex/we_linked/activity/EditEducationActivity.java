/*
 * Lets the user view or edit one education entry taken from a list passed in the launching Intent,
 * then saves or deletes it on the server and returns the updated list as the result. onCreate runs
 * initDate before initView because updateView, through initDateIndex, relies on end_yrear. Two
 * wheel pickers write the shared indexes mainIndex, mainDataIndex and minorDataIndex and the text
 * views beside them. saveData then copies the fields and mainIndex into bean and posts it as JSON.
 * Save and delete requests both report back to onResponse or onErrorResponse, which close the
 * shared loading bar. For someone else's entry the inputs are disabled, and the save button is
 * only set up and shown when isSelf.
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
import com.evrovex.we_linked.data.UserEducation;
import com.evrovex.we_linked.dialog.LoadingBar;
import com.evrovex.we_linked.dialog.WeLinkedDialogUtil;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkEduExp;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.ImageUtil;
import com.evrovex.we_linked.wheel.BasePicker;
import com.evrovex.we_linked.wheel.IrrelevancyPicker;
import com.evrovex.we_linked.wheel.WheelUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditEducationActivity extends Activity implements View.OnClickListener,
        TextWatcher, Response.Listener<NetWorkEduExp>, Response.ErrorListener {
    /**
     * Description field, capped at 500 characters; its trimmed length is shown in check_num.
     */
    private EditText edit_content = null;
    private TextView check_num = null;

    private EditText edit_school_name = null;
    private EditText edit_profess_name = null;
    private TextView edit_edu_bg_name = null;
    private TextView edit_in_school_time_name = null;
    /**
     * Read from the Intent extra "data" and may be null; it is changed in place and sent back as
     * the result.
     */
    private List<UserEducation> education;
    /**
     * The entry being edited: the list item at position, a fresh UserEducation when there is none,
     * and later whatever the server returns.
     */
    private UserEducation bean;
    /**
     * Index into education, 0 when the extra is missing; a position at or past the end makes the
     * saved entry an append.
     */
    private int position;
    private static final int START_YEAR = 1971;
    /**
     * Start-year labels, newest first: index i holds end_yrear - i.
     */
    private String[] mainData;
    /**
     * Same years as mainData, except that index 0 holds the "until now" label set in initDate.
     */
    private String[] minorData;
    private Button del_eduexp;
    private boolean isSelf;
    /**
     * Zero-based index into the education_type array, saved as mainIndex + 1; the default 2 is
     * used when the entry carries no valid code.
     */
    private int mainIndex = 2;
    /**
     * Start and end year wheel positions; 0 is the current year until initDateIndex or the picker
     * changes them.
     */
    private int mainDataIndex = 0;
    private int minorDataIndex = 0;
    /**
     * Current year, read once in initDate and used as the upper bound of both year lists.
     */
    private int end_yrear;
    /**
     * Created by the first save or delete and reused; both response callbacks cancel it.
     */
    private LoadingBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editeducation);
        initDate();
        initBoldText();
        initView();
    }

    private void initDate() {
        Calendar now = Calendar.getInstance();
        end_yrear = now.get(Calendar.YEAR);
        if (end_yrear - START_YEAR + 1 == 0) {
            return;
        }
        // One entry per year from START_YEAR to the current year inclusive, so for a current year
        // Y the length is Y - 1971 + 1, and index i is Y - i, which puts START_YEAR last.
        mainData = new String[end_yrear - START_YEAR + 1];
        minorData = new String[end_yrear - START_YEAR + 1];
        for (int i = 0; i < mainData.length; i++) {
            mainData[i] = String.valueOf(end_yrear - i);
            minorData[i] = String.valueOf(end_yrear - i);
        }
        // The current year as an end year reads as "until now"
        minorData[0] = "至今";
    }

    /**
     * The types are the education type names, not the years. Only mainIndex is updated, and
     * saveData later reads it.
     */
    private void showEducationPickerDialog(final TextView text,
            final String[] types, String title) {
        // Opens at mainIndex, so it starts on the loaded or last chosen type; only the index
        // callback acts, and the data callback does nothing.
        WheelUtils.showBasePickerDialog(this, new BasePicker.OnPickerChangedListener() {
            @Override
            public void onChangedData(BasePicker view, String main_data,
                    String minor_data) {
            }

            @Override
            public void onChangedIndex(BasePicker view, int main_index,
                    int minor_index) {
                mainIndex = main_index;
                text.setText(types[main_index]);
            }
        }, types, null, title, mainIndex, 0);
    }

    /**
     * Makes the four field labels bold and sets the bar title.
     */
    private void initBoldText() {
        ((TextView) findViewById(R.id.school_name)).getPaint()
                .setFakeBoldText(true);
        ((TextView) findViewById(R.id.profess_name)).getPaint()
                .setFakeBoldText(true);
        ((TextView) findViewById(R.id.edu_bg_name)).getPaint()
                .setFakeBoldText(true);
        ((TextView) findViewById(R.id.in_school_time_name)).getPaint()
                .setFakeBoldText(true);
        ((TextView) findViewById(R.id.bar_title)).setText(getString(R.string.education_exp));
    }

    @SuppressWarnings("unchecked")
    private void initView() {
        // If the extra is absent, education stays null and updateView falls back to a new empty
        // bean.
        education = (List<UserEducation>) getIntent().getSerializableExtra(
                "data");
        // A missing flag counts as the user's own entry, so the screen is editable by default.
        isSelf = getIntent().getBooleanExtra("isSelf", true);
        del_eduexp = (Button) findViewById(R.id.del_eduexp);
        del_eduexp.setOnClickListener(this);
        position = getIntent().getIntExtra("position", 0);
        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.in_school_time_click).setOnClickListener(this);
        findViewById(R.id.edu_bg_name_click).setOnClickListener(this);

        edit_content = (EditText) findViewById(R.id.edit_content);
        edit_content.addTextChangedListener(this);
        // Together with the two-character check in onClick, these filters give the 2–40 range for
        // the school name, 25 for the department and 500 for the description.
        edit_content.setFilters(new InputFilter[]
        {
            new InputFilter.LengthFilter(500)
        });
        check_num = (TextView) findViewById(R.id.check_num);
        edit_school_name = (EditText) findViewById(R.id.edit_school_name);
        edit_school_name.setFilters(new InputFilter[]
        {
            new InputFilter.LengthFilter(40)
        });
        edit_profess_name = (EditText) findViewById(R.id.edit_profess_name);
        edit_profess_name.setFilters(new InputFilter[]
        {
            new InputFilter.LengthFilter(25)
        });
        edit_in_school_time_name = (TextView) findViewById(R.id.edit_in_school_time_name);
        edit_edu_bg_name = (TextView) findViewById(R.id.edit_edu_bg_name);
        if (isSelf) {
            Button saveBtn = (Button) findViewById(R.id.addButton);
            saveBtn.setOnClickListener(this);
            saveBtn.setVisibility(View.VISIBLE);
            saveBtn.setText(getString(R.string.save));
            saveBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
            saveBtn.setTextColor(getResources().getColor(R.color.blue));
            // 10dp padding on all sides except the right, which gets 1.5 times that.
            int px = ImageUtil.dip2px(this, 10.0F);
            saveBtn.setPadding(px, px, (int) (px * 1.5), px);
            saveBtn.getPaint().setFakeBoldText(true);
        } else {
            // Read-only mode: the text fields and both picker rows are disabled, and the save
            // button is left unconfigured.
            edit_school_name.setEnabled(false);
            edit_profess_name.setEnabled(false);
            this.findViewById(R.id.in_school_time_click).setEnabled(false);
            this.findViewById(R.id.edu_bg_name_click).setEnabled(false);
            edit_content.setEnabled(false);
        }
        // updateView always leaves bean non-null, which the next check relies on; a bean without
        // an id has never been saved, so there is nothing to delete.
        updateView();
        if (bean.getId() == null || !isSelf) {
            del_eduexp.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the views from the entry at position; when the list is null or too short, only a new
     * bean is created and the views keep their layout defaults.
     */
    private void updateView() {
        if (education != null && position < education.size()) {
            bean = education.get(position);
            edit_school_name.setText(bean.getSchool());
            edit_profess_name.setText(bean.getDepartment());
            String[] edu = getResources().getStringArray(
                    R.array.education_type);
            // Education codes are 1-based and 0 means unset: code 3 gives mainIndex 2 and shows
            // edu[2]. Otherwise the label shows the current mainIndex, which is 2 by default.
            if (edu != null && edu.length > bean.getEducation() - 1
                    && bean.getEducation() != 0) {
                mainIndex = bean.getEducation() - 1;
                edit_edu_bg_name.setText(edu[mainIndex]);
            } else {
                edit_edu_bg_name.setText(edu[mainIndex]);
            }
            // The stored year text is shown as is and also parsed to preset the year wheels.
            edit_in_school_time_name.setText(bean.getYear());
            initDateIndex(bean.getYear());
            edit_content.setText(bean.getEducationDesc());
        } else {
            bean = new UserEducation();
        }
    }

    /**
     * Parses a "start-end" string into wheel indexes; an empty string, or anything that doesn't
     * split into exactly two parts, leaves both indexes unchanged.
     */
    private void initDateIndex(String time) {
        if (TextUtils.isEmpty(time)) {
            return;
        }
        String[] parts = time.split("-");
        if (parts == null || parts.length != 2) {
            return;
        }
        int start = Integer.valueOf(parts[0]);
        int end;
        // The end part may be the non-numeric "until now" label. Falling back to end_yrear gives
        // minorDataIndex 0, which is that label's slot.
        try {
            end = Integer.valueOf(parts[1]);
        } catch (NumberFormatException e) {
            end = end_yrear;
        }
        // A year outside START_YEAR..end_yrear keeps the previous index rather than pointing past
        // either array.
        if (start >= START_YEAR && start <= end_yrear)
            mainDataIndex = end_yrear - start;
        if (end >= START_YEAR && end <= end_yrear) {
            minorDataIndex = end_yrear - end;
        }
    }

    /**
     * Only an entry with a server id can be deleted. The id goes as a POST parameter, and the
     * reply arrives in onResponse like a save.
     */
    private void delData() {
        if (bean == null || bean.getId() == null) {
            return;
        }
        if (bar == null) {
            bar = new LoadingBar(this);
        }
        bar.setText("正在删除");
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", bean.getId());
        GsonRequest<NetWorkEduExp> request = new GsonRequest<NetWorkEduExp>(Method.POST, AppInfoConstant.DEL_EDU,
                NetWorkEduExp.class, this, this, map);
        RequestManager.getRequestQueue().add(request);
        bar.setRequest(request);
        bar.show();
    }

    /**
     * Copies the visible state into bean, including the 1-based education code and the raw
     * "start-end" year text. It then posts the Gson JSON of the whole bean under the "json" key.
     */
    private void saveData() {
        if (bar == null) {
            bar = new LoadingBar(this);
        }
        bar.setText("正在保存");
        bean.setSchool(edit_school_name.getText().toString());
        bean.setDepartment(edit_profess_name.getText().toString());
        bean.setEducation(mainIndex + 1);
        bean.setEducationDesc(edit_content.getText().toString());
        bean.setYear(edit_in_school_time_name.getText().toString());
        Gson gson = new Gson();
        Map<String, String> map = new HashMap<String, String>();
        map.put("json", gson.toJson(bean));
        GsonRequest<NetWorkEduExp> request = new GsonRequest<NetWorkEduExp>(Method.POST, AppInfoConstant.SAVE_EDU, NetWorkEduExp.class, this, this, map);
        RequestManager.getRequestQueue().add(request);
        bar.setRequest(request);
        bar.show();
    }

    /**
     * The counter uses the trimmed text, so surrounding spaces aren't counted; an empty field
     * shows 0.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String content = getTextFilter();
        if (!TextUtils.isEmpty(content)) {
            check_num.setText(getString(R.string.edit_content, content.length()));
        } else {
            check_num.setText(getString(R.string.edit_content, 0));
        }
    }

    /**
     * Null only before edit_content is assigned; TextUtils.isEmpty treats that as empty.
     */
    private String getTextFilter() {
        return edit_content != null ? edit_content.getEditableText()
                .toString().trim() : null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Two-wheel year picker. Each change stores both indexes and writes "start-end"; choosing
     * minorData index 0 writes the "until now" label as the end, which initDateIndex maps back to
     * index 0.
     */
    private void showIndestryPickerDialog(final TextView text) {
        WheelUtils.showIndestryPickerDialog(this,
                new IrrelevancyPicker.OnPickerChangedListener() {
                    @Override
                    public void onChangedData(IrrelevancyPicker view,
                            String main_data, String minor_data) {
                    }

                    @Override
                    public void onChangedIndex(IrrelevancyPicker view,
                            int main_index, int minor_index) {
                        mainDataIndex = main_index;
                        minorDataIndex = minor_index;
                        String start = mainData[main_index];
                        String end = minorData[minor_index];
                        text.setText(start + "-" + end);
                    }
                }, mainData, minorData, "选择", mainDataIndex, minorDataIndex);
    }

    /**
     * For the user's own entry, back opens the discard dialog and super is not called, so the
     * activity only closes through that dialog's confirm button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isSelf) {
            show_Dialog();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same rule as the back key: confirm before leaving only when the entry is editable.
            case R.id.backButton:
                if (isSelf) {
                    show_Dialog();
                } else {
                    finish();
                }
                break;
            case R.id.addButton:
                // The school name needs at least two characters. The input filter caps it at 40.
                if (edit_school_name.getText().length() < 2) {
                    Toast.makeText(this, "学校名称 2-40字符", Toast.LENGTH_LONG).show();
                } else {
                    saveData();
                }
                break;
            // The type array is read again on each click and passed with its title, so the labels
            // match what updateView shows.
            case R.id.edu_bg_name_click:
                showEducationPickerDialog(
                        edit_edu_bg_name,
                        getResources().getStringArray(
                                R.array.education_type), "选择学历");
                break;
            case R.id.in_school_time_click:
                showIndestryPickerDialog(edit_in_school_time_name);
                break;
            case R.id.del_eduexp:
                delData();
                break;
        }
    }

    /**
     * Shared by save and delete; it closes the bar and shows a network error toast, and the screen
     * stays open so the user can retry.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        bar.cancel();
        Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
    }

    /**
     * Handles both save and delete replies; checkNetResult decides whether the reply counts as a
     * success.
     */
    @Override
    public void onResponse(NetWorkEduExp response) {
        bar.cancel();
        if (response != null && response.checkNetResult(this)) {
            bean = response.getData();
            Toast.makeText(this, getString(R.string.save_success), Toast.LENGTH_LONG).show();
            // A reply without a saved entry, as from delete, removes the item at position and
            // returns the shortened list.
            if (bean == null || bean.getId() == null) {
                Intent i = new Intent();
                education.remove(position);
                i.putExtra("data", (Serializable) education);
                setResult(Activity.RESULT_OK, i);
                finish();
            } else {
                // With an existing list, the saved bean replaces the entry at position, or is
                // appended when position is past the end (a new entry). Otherwise the single bean
                // goes back under "data1" instead of "data".
                if (education != null && education.size() > 0) {
                    Intent i = new Intent();
                    if (position < education.size()) {
                        education.set(position, bean);
                    } else {
                        education.add(bean);
                    }
                    i.putExtra("data", (Serializable) education);
                    setResult(Activity.RESULT_OK, i);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("data1", bean);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    /**
     * Confirmation dialog for discarding edits: confirm dismisses it and finishes the activity,
     * while cancel or a touch outside only dismisses it.
     */
    private void show_Dialog() {
        final Dialog d = WeLinkedDialogUtil.crateDialog(this, null, 0, 0);
        ViewGroup container = (ViewGroup) d
                .findViewById(R.id.content);
        DisplayMetrics m = getResources().getDisplayMetrics();
        ViewGroup.LayoutParams p = container.getLayoutParams();
        // The dialog content takes 90% of the screen width; on a 1080-pixel-wide screen that is
        // 972 pixels.
        p.width = (int) (m.widthPixels * 0.9);
        container.setLayoutParams(p);
        TextView title = (TextView) d.findViewById(R.id.empty_title);
        title.setText("温馨提示");
        title.getPaint().setFakeBoldText(true);
        TextView titil_tv = (TextView) d.findViewById(R.id.title_tv);
        titil_tv.setText("是否放弃保存本次操作!");
        Button ok = (Button) d.findViewById(R.id.ok);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                EditEducationActivity.this.finish();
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
