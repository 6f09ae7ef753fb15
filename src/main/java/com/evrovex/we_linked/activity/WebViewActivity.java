/*
 * Shows a web page inside the app. initView inflates the layout, wires the back button and sets up
 * the WebView, and initData then loads the url extra into it, so initView has to run first or
 * webView is still null. The back button finishes the screen, and onDestroy releases the WebView.
 */
package com.evrovex.we_linked.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.evrovex.we_linked.R;

/**
 * Opens the page given in the "url" extra inside the app. Links stay in the same WebView.
 */
public class WebViewActivity extends BaseActivity {

	private WebView webView;

	@Override
	public void initView() {
		setContentView(R.layout.activity_web_view);
		backBtn = (Button) findViewById(R.id.backButton);
		backBtn.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	public void initData() {
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
