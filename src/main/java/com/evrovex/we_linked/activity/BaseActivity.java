/*
 * Abstract base for the app's screens. onCreate calls initView and then initData, so a subclass
 * must build its views in initView before initData fills them. The activity is the click listener
 * for the title bar and dialog buttons, and onClick passes every click to the subclass's
 * handleClickEvent, which tells views apart by id. It also offers shared helpers: a lazily
 * obtained background BaseHandler for startQuery, a reused loading bar, toasts, a two-button
 * dialog and a shell chmod call.
 */
package com.evrovex.we_linked.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.dialog.LoadingBar;
import com.evrovex.we_linked.dialog.WeLinkedDialogUtil;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.utils.BaseHandler;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;

import java.io.IOException;
import java.util.Map;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener{
	
	public static final int REQ_CODE=11;
	public static final int RESP_CODE=12;
	
	
	protected TextView titleTxt,operTxt;
	protected Button backBtn,operBtn;
	protected ImageView operImgBtn;
	protected ProgressBar progressbar;
	protected BaseHandler mBaseHandler;
	protected Dialog mDialog;
	
	private LoadingBar loadingBar;
	
	protected final static Object NO_DATA_OBJECT=new Object();
	
	/**
	 * The BaseHandler is fetched on the first call and reused afterwards; task, data and args are
	 * passed through unchanged.
	 */
	protected void startQuery(int task,Object data,BaseHandler.WorkerArgs args){
		if(mBaseHandler == null){
			mBaseHandler = BaseHandler.getBackGroundThread();
		}
		mBaseHandler.request(task, data, args);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}
	
	public abstract void initView();
	/**
	 * 加载数据
	 * */
	public abstract void initData();
	
	public abstract void handleClickEvent(View v);
	
	@Override
	public void onClick(View v) {
		handleClickEvent(v);
	}
	
	/**
	 * 初始化通用标题栏内控件
	 * */
	protected void initTitleBar(){
		// The current layout must contain all of these ids, because a missing one leaves
		// findViewById returning null and the following setOnClickListener call throwing.
		backBtn=(Button)findViewById(R.id.backButton);
		backBtn.setOnClickListener(this);
		titleTxt=(TextView)findViewById(R.id.bar_title);
		progressbar=(ProgressBar)findViewById(R.id.networke_status_loading);
		operBtn=(Button)findViewById(R.id.addButton);
		operBtn.setOnClickListener(this);
		operImgBtn=(ImageView)findViewById(R.id.operBtn);
		operImgBtn.setOnClickListener(this);
	}
	
	public void showProgressBar(boolean isShow){
		// Does nothing until progressbar has been set, for example by initTitleBar.
		if(progressbar!=null){
			if(isShow)
				progressbar.setVisibility(View.VISIBLE);
			else
				progressbar.setVisibility(View.GONE);
		}
	}
	
	public void showLoadingBar(String msg){
		// Created on first use and reused after that; each call replaces its text before showing
		// it.
		if(loadingBar==null){
			loadingBar=new LoadingBar(this);
		}
		loadingBar.setText(msg);
		loadingBar.show();
	}
	
	public void hideLoadingbar(){
		if(loadingBar!=null){
			loadingBar.cancel();
		}
	}
	
	public void showTipsMsg(String msg){
		// A null or empty message shows no toast.
		if(!TextUtils.isEmpty(msg)){
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void showTipsMsg(int msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * @return 当前登录用户的ID
	 * */
	public String getUserId_2(){
		return WeLinkedAccountManager.getInstace().getAccount().getUserId();
	}
	
	/**
	 * Runs "chmod mode path" as a separate process without waiting for it to finish; a failure to
	 * start is only printed.
	 */
	public void chmod(String mode,String path){
		String sh="chmod "+mode+" "+path;
		try {
			Runtime.getRuntime().exec(sh);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void showDialog(String title,String info,String okBtn,String cancelBtn){
		mDialog = WeLinkedDialogUtil.crateDialog(this, null, 0, 0);
		ViewGroup vGroup=(ViewGroup)mDialog.findViewById(R.id.content);
		
		DisplayMetrics m = getResources().getDisplayMetrics();
    	ViewGroup.LayoutParams p = vGroup.getLayoutParams();
    	// The dialog takes 90% of the screen width, so a screen 1080 px wide gives a 972 px
    	// dialog.
    	p.width = (int) (m.widthPixels * 0.9);
    	vGroup.setLayoutParams(p);
		
		TextView tempTxt=(TextView)mDialog.findViewById(R.id.empty_title);
		tempTxt.setText(title);
		// When info is empty, the second text view is hidden so that only the title shows.
		if(!TextUtils.isEmpty(info)){
			tempTxt=(TextView)mDialog.findViewById(R.id.title_tv);
			tempTxt.setText(info);
		}else{
			mDialog.findViewById(R.id.title_tv).setVisibility(View.GONE);
		}
		Button btn=(Button)mDialog.findViewById(R.id.ok);
		btn.setText(okBtn);
		// OK and cancel both go through onClick to handleClickEvent, where a subclass tells
		// R.id.ok from R.id.cancel. mDialog is replaced on each call, so hideDialog dismisses the
		// newest dialog.
		btn.setOnClickListener(this);
		btn=(Button)mDialog.findViewById(R.id.cancel);
		btn.setText(cancelBtn);
		btn.setOnClickListener(this);
		mDialog.show();
	}
	
	public void hideDialog(){
		if(mDialog!=null){
			mDialog.dismiss();
		}
	}
	
	public void sendGsonRequest(String url,Map<String, String> parms,Class respBean,Response.Listener listener,Response.ErrorListener errleLinstener){
		RequestManager.getRequestQueue().add(null);
	}
	
}
