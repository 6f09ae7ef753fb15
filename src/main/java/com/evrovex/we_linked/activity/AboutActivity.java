/*
 * About screen that shows the installed version name and asks a server whether a newer build
 * exists. The check posts the current version code, compares the returned versionId with it and
 * offers an update dialog. Confirming the dialog opens a progress dialog and starts a DownloadTask
 * that is given mHandler. Messages on that handler set the dialog's maximum and progress, and then
 * either launch the package installer on the downloaded file in the cache directory or report a
 * failure.
 */
package com.evrovex.we_linked.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.we_linked.MainApplication;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.VersionInfoBean;
import com.evrovex.we_linked.dialog.UpdateVersions;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkAppVersion;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.AppInfoUtil;
import com.evrovex.we_linked.utils.DownloadTask;

import java.util.HashMap;
import java.util.Map;

public class AboutActivity
extends BaseActivity
implements Response.Listener<NetWorkAppVersion>, Response.ErrorListener {
   private Button checkUpdateBtn; 
    private TextView versionTxt;
    private VersionInfoBean newVer;
	/**
	 * File name appended to the cache directory path when the finished download is handed to the
	 * installer.
	 */
	private final String appName = "/LeKu.apk";
	private Context mContext;
	private UpdateVersions mDownloadDialog;

	/**
	 * Created with no looper argument, so it runs messages on the thread that builds the activity;
	 * every case is ignored while no download dialog exists.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				if (mDownloadDialog != null) {
					// obj must be a Long here and an Integer in the next case, or the cast throws.
					long fileSize = (Long) msg.obj;
					mDownloadDialog.setMax(fileSize);
				}
				break;
			case 3:
				if (mDownloadDialog != null) {
					int progress = (Integer) msg.obj;
					mDownloadDialog.setProgress(progress);
				}
				break;
			case 4:
				if (mDownloadDialog != null) {
					mDownloadDialog.dismiss();
					String path = mContext.getCacheDir().getAbsolutePath() + appName;
					chmod("644",path);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// NEW_TASK is set because the intent is started through mContext.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.parse("file://" + path),"application/vnd.android.package-archive"); 
					mContext.startActivity(intent);
				}
				break;
			case 5:
				if (mDownloadDialog != null) {
					mDownloadDialog.dismiss();
					showTipsMsg("软件更新失败！");
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

    
    @Override
	public void initView() {
		setContentView(R.layout.activity_about);
		mContext = this;
		backBtn = (Button)findViewById(R.id.backButton);
		backBtn.setOnClickListener(this);
		titleTxt = (TextView)findViewById(R.id.bar_title);
		titleTxt.setText(R.string.about_welinked);
		progressbar = (ProgressBar) this.findViewById(R.id.networke_status_loading);
		versionTxt = (TextView)findViewById(R.id.version);
		String versionName = AppInfoUtil.getVersionName(this);
		versionTxt.setText(versionName);
		
		checkUpdateBtn = (Button)findViewById(R.id.update_btn);
        checkUpdateBtn.setOnClickListener(this);
	}

	@Override
	public void initData() {
		
	}
	
	  @Override
	public void handleClickEvent(View v) {
		  switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.update_btn:
			checkUpdate();
			break;
        case R.id.cancel:
            hideDialog();
            break;
        case R.id.ok:
        	// Starts a download only when onResponse stored a version; the dialog is hidden either
        	// way.
        	if (newVer != null)
        		createDownloadDialog(newVer.getUrl());
            hideDialog();
            break;
		default:
			break;
		}
	}
	
    public void checkUpdate(){
    	showLoadingBar("正在检查更新...");
        loadData();
    }
    
    private void  loadData() {
          String url = AppInfoConstant.CHECK_APP_UPDATE;
          Map<String, String> map = new HashMap<String, String>();
          int verCode = AppInfoUtil.getVersionCode(this);
          // getVersionCode returning -1 is treated as failure, so no request is sent, and the
          // loading bar is hidden here because no callback will do it.
          if (verCode == -1) {
        	  showTipsMsg("发生错误了，稍后再试试吧");
        	  hideLoadingbar();
          } else {
        	  map.put("versionId", String.valueOf(verCode));
        	  // This activity is both the success and the error listener, so exactly one of
        	  // onResponse or onErrorResponse hides the loading bar.
        	  GsonRequest<NetWorkAppVersion> request = new GsonRequest<NetWorkAppVersion>(Request.Method.POST, url, NetWorkAppVersion.class,this, this, map);
        	  RequestManager.getRequestQueue().add(request);
          }
    }

	@Override
	public void onErrorResponse(VolleyError error) {
		hideLoadingbar();
		showTipsMsg("发生错误了，稍后再试试吧");
	}

	@Override
	public void onResponse(NetWorkAppVersion resp) {
		hideLoadingbar();
		newVer = resp.getData();
		if (newVer!=null) {
			int newV = newVer.getVersionId();
			int pre = AppInfoUtil.getVersionCode(this);
			// The comparison is strictly greater: server 12 against installed 11 shows the dialog,
			// while an equal 11 reports that there is no update.
			if (newV > pre) {
				String message = "新版本: V"+newVer.getVersion() + "\n"+newVer.getVersionDesc();
				showDialog("版本更新通知", message, "立即更新", "下次再说");
			} else {
				showTipsMsg("没有可更新的版本");
			}
		} else {
			showTipsMsg("没有可更新的版本");
		}
		
	}
	
	private void  createDownloadDialog(String downloadUrl) {
		mDownloadDialog = new UpdateVersions(this);
		mDownloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling only sets the shared flag on MainApplication; the running task is not
				// referenced here.
				MainApplication.getInstance().setCancelDownload(true);
			}
		});
	
		View contentView = mDownloadDialog.findViewById(R.id.content);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
		// 90 percent of the screen width, e.g. 1080 pixels gives 972.
		layoutParams.width = (int)(dm.widthPixels * 0.9);
		contentView.setLayoutParams(layoutParams);
		mDownloadDialog.show();
	
		DownloadTask downloadTask = new DownloadTask(mContext,mHandler);
		downloadTask.execute(downloadUrl);
	}
}
