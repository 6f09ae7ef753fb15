/*
 * Lets the user select and add profile labels shown as tappable views in a FlowLayout, then saves
 * the selected ones to the server. Labels passed in as a comma-separated "label" extra start out
 * selected, and each label view's tag is its index in dataList, where its selection flag is kept.
 * The add button stays the last child, with new labels inserted just before it. On success the
 * server's tags are handed back to the caller under the same extra name and the screen closes.
 */
package com.evrovex.we_linked.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.LabelBean;
import com.evrovex.we_linked.dialog.WeLinkedDialogUtil;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkUserInfo;
import com.evrovex.we_linked.ui.FlowLayout;
import com.evrovex.we_linked.utils.AppInfoConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelActivity extends BaseActivity implements Response.Listener<NetWorkUserInfo>,Response.ErrorListener{
  
    private FlowLayout flowlayout;
    private Button okBtn;
    /**
     * One entry per label view, in insertion order; flag 1 means selected and 0 deselected.
     * Entries are never removed.
     */
    private ArrayList<LabelBean> dataList = new ArrayList<LabelBean>();
    
    /**
     * Given to the add button so handleClickEvent can tell it apart from label views, which get no
     * id.
     */
    private static final int ADD_ID = 1314;
    private String tags ;
    
    @Override
    public void initView() {
        setContentView(R.layout.activity_label);
        initTitleBar();
        titleTxt.setText(R.string.app_label);
        flowlayout = (FlowLayout)findViewById(R.id.flowlayout);
        okBtn = (Button)findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(this);
             
        
    }
    
    @Override
    public void initData() {
        // The add button must exist before any label is added, because addNewLabel inserts at one
        // less than the child count. An extra of "a,b" adds two selected labels, a and b.
        addLabel();
        tags = getIntent().getStringExtra("label");
        if (!TextUtils.isEmpty(tags)) {
            String[] tagArray = tags.split(",");
            int len = tagArray.length;
            if (len > 0) {
                for (String label : tagArray) {
                    addNewLabel(label);
                }
            }
        }
    }
    
    private void addNewLabel(String label){
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(20, 10, 20, 10);
        textView.setBackgroundResource(R.drawable.label_sel);
        textView.setText(label);
        // Inserting at childCount minus one places the label just before the add button. While the
        // add button is the only other child, this index equals the label's position in dataList:
        // the first label gets tag 0, the second tag 1, which the click handler looks up.
        int index = flowlayout.getChildCount()-1;
        textView.setTag(index);
        textView.setClickable(true);
        textView.setOnClickListener(this);
        flowlayout.addView(textView, index);
        
        LabelBean labelBean = new LabelBean(label, 1);
        dataList.add(labelBean);
    }
    
    private void addLabel(){
        TextView textView = new TextView(this);
        textView.setId(ADD_ID);
        // An alpha of zero makes the text invisible, so only the add_label background shows.
        textView.setTextColor(0x00FFFFFF);
        textView.setText("AddLabel");
        textView.setPadding(20, 10, 20, 10);
        textView.setClickable(true);
        textView.setOnClickListener(this);
        textView.setBackgroundResource(R.drawable.add_label);
        flowlayout.addView(textView, flowlayout.getChildCount());
        
        
    }
    
    private void showAddingDialog(){
        showInputDialog();
    }
    
    private void showInputDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_content_edit_layout, null, false);
        final Dialog d = WeLinkedDialogUtil.crateDialog(this, view, 0, 0);
        ViewGroup container = (ViewGroup) d.findViewById(R.id.content);
        DisplayMetrics m = getResources().getDisplayMetrics();
        ViewGroup.LayoutParams param = container.getLayoutParams();
        // The dialog content takes 90% of the screen width, e.g. 972 pixels on a 1080-pixel-wide
        // display; typed labels are capped at 12 characters below.
        param.width = (int) (m.widthPixels * 0.9);
        container.setLayoutParams(param);
        
        TextView empty_title = (TextView) d.findViewById(R.id.empty_title);
        empty_title.setText(R.string.input_label);
        TextView titleTV = ((TextView) d.findViewById(R.id.title_tv));
        titleTV.setVisibility(View.GONE);
        TextView tipsTxt = (TextView) d.findViewById(R.id.dialog_tips_txt);
        tipsTxt.setVisibility(View.GONE);
        
        EditText editTxt = (EditText)d.findViewById(R.id.dialog_edittext);
        editTxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
        
        Button btn = (Button) d.findViewById(R.id.ok);
        btn.getPaint().setFakeBoldText(true);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
                // Input is trimmed and blank input is dropped; there is no check against existing
                // labels, so a repeated label adds a second entry.
                String label = ((EditText) d.findViewById(R.id.dialog_edittext)).getText().toString().trim();
                if(!TextUtils.isEmpty(label)){
                    addNewLabel(label);
                }
            }
        });
        Button cancelBtn = (Button) d.findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });
        
        cancelBtn.setVisibility(View.VISIBLE);
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(true);
        d.show();
    }
    
    /**
     * Joins the labels whose flag is 1 with commas and strips the last comma, so selected a and b
     * give "a,b", and none selected gives an empty string. Nothing is sent when dataList is empty.
     * The value is wrapped as {"tags": ...} and posted under the form key "json".
     */
    private void saveLabelSetting(){
        StringBuilder strBuilder = new StringBuilder("");
        int size = dataList.size();
        if(size != 0){
           for(LabelBean bean:dataList){
               if(bean.getFlag()==1){
                   strBuilder.append(bean.getLabel()).append(",");
               }
           }
           String json = strBuilder.toString();
           if(TextUtils.isEmpty(json)){
               json = "";
           }else{
               json = json.substring(0, json.length()-1);
           }
           JSONObject js = new JSONObject();
           try {
               js.put("tags", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
           showProgressBar(true);
           updateProfile(js.toString());
        }
    }
    
   private void updateProfile(String json){
       showProgressBar(true);
       Map<String, String> map = new HashMap<String, String>();
       map.put("json", json);
       GsonRequest<NetWorkUserInfo> request = new GsonRequest<NetWorkUserInfo>(Method.POST, AppInfoConstant.UPDATE_USER_INFO,
               NetWorkUserInfo.class, this, this, map);
       RequestManager.getRequestQueue().add(request);
   }
    
    @Override
    public void handleClickEvent(View v) {
        int id = v.getId();
        switch(id){
           case R.id.backButton:
               finish();
               break;
           case R.id.ok_btn:
               saveLabelSetting();
               break;
           case ADD_ID:
               // The layout holds the labels plus the add button, so a count below 51 allows up to
               // 50 labels; at 50 labels the count is 51 and the tip is shown instead.
               if(flowlayout.getChildCount()<51){
                   showAddingDialog();
               }else{
                   showTipsMsg("最多只可添加50个标签");
               }
               break;
           default:
               // label views have no id; toggle their selection state
               if(id == View.NO_ID){
                   // The flag and background change together: a selected label turns to label_def
                   // with flag 0, and another tap restores label_sel with flag 1. Deselected
                   // labels stay on screen but are left out when saving.
                   int index = (Integer)v.getTag();
                   LabelBean bean = dataList.get(index);
                   int flag = bean.getFlag();
                   if(flag == 1){
                       v.setBackgroundResource(R.drawable.label_def);
                   }else{
                       v.setBackgroundResource(R.drawable.label_sel);
                   }
                   bean.setFlag(flag==1?0:1);
               }
        } 
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        showProgressBar(false);
        showTipsMsg("标签修改失败, 在试试呗");
    }

    @Override
    public void onResponse(NetWorkUserInfo response) {
        showProgressBar(false);
        showTipsMsg("标签修改成功");
        
        // The server's tag string, not the local selection, is what the caller receives.
        String newTags = response.getData().getTags();
        Intent data = new Intent();
        data.putExtra("label",newTags);
        setResult(RESULT_OK, data);
        finish();
    }
    
    
    
}
