/*
 * Shows an untitled download-progress dialog that reports the total size and a whole-number
 * percentage. setMax must come before setProgress, because each progress value is turned into a
 * percent of the stored max, and the bar itself always runs from 0 to 100.
 */
package com.evrovex.we_linked.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovex.we_linked.R;

public class UpdateVersions extends Dialog {
	
	private View view;
	private TextView dialog_title;
	private TextView load_totale;
	private TextView load_progress;
	private ProgressBar progressBar;

	public  UpdateVersions(Context context) {
		this(context, R.style.loading);
	}

	public UpdateVersions(Context context, int theme) {
		super(context, theme);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		view = getLayoutInflater().inflate(R.layout.dialog_load_progress, null);
		initView(view);
		setContentView(view);
	}

	private void initView(View view) {
	dialog_title = (TextView) view.findViewById(R.id.dialog_title);
	dialog_title.getPaint().setFakeBoldText(true);
	load_totale = (TextView) view.findViewById(R.id.load_totale);
	load_progress = (TextView) view.findViewById(R.id.load_progress);
	progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
	}
	
	/**
	 * 获取文件大小格式串
	 */
	public static String getTotal(long bytes) {
		// Picks the largest unit the size reaches and prints whole units plus one truncated
		// decimal digit: 1536 bytes gives 1.5KB, 1600 also gives 1.5KB since 0.56 is cut to 5, and
		// 500 gives 500B. Negative sizes give an empty string.
		StringBuffer sb = new StringBuffer();
		// 1024 * 1024 * 1024 is 1073741824, which still fits in an int before widening to long.
		if (bytes >= 1024 * 1024 * 1024) {
			long whole = bytes / (1024 * 1024 * 1024);
			sb.append(whole+".");
			long tenths = (bytes % (1024 * 1024 * 1024)) * 10 / (1024 * 1024 * 1024);
			sb.append(tenths + "G");
		} else if (bytes >= 1024 * 1024) {
			long whole = bytes / (1024 * 1024);
			sb.append(whole+".");
			long tenths = (bytes % (1024 * 1024)) * 10 / (1024 * 1024);
			sb.append(tenths + "MB");
		}  else if (bytes >= 1024) {
			long whole = bytes / (1024);
			sb.append(whole+".");
			long tenths = (bytes % 1024) * 10 / 1024;
			sb.append(tenths + "KB");
		} else if (bytes >= 0) {
			sb.append(bytes + "B");
		}
		return sb.toString();
	}
	
	private long max;
	
	public void setProgress(long progress) {
		if(progressBar!=null){
			// Multiplies before dividing so long arithmetic keeps the fraction: 512 of 2048 bytes
			// gives 25. A max of 0 makes the division throw ArithmeticException.
			int percent = (int) ((progress*100)/max);
			progressBar.setProgress(percent);
			if(load_progress!=null){
				load_progress.setText("进度："+percent+"/100");
			}
		}
	}
	
	public void setMax(long max) {
		this.max = max;
		if(progressBar!=null){
			// The bar works in percent, so its max is fixed at 100 whatever the file size.
			progressBar.setMax(100);
		}
		if(load_totale!=null){
			load_totale.setText("总大小:"+getTotal(max));	
		}
	}
	
}
