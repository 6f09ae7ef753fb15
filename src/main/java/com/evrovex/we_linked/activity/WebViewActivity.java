package com.evrovex.we_linked.activity;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovex.we_linked.R;

/**
 * Opens the page given in the "url" extra inside the app. Links stay in the same WebView, the
 * title bar shows the page title, and the back key walks back through the page history.
 */
public class WebViewActivity extends BaseActivity {

	private WebView webView;

	@Override
	public void initView() {
		setContentView(R.layout.activity_web_view);
		backBtn = (Button) findViewById(R.id.backButton);
		backBtn.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.bar_title);
		progressbar = (ProgressBar) findViewById(R.id.networke_status_loading);

		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				showProgressBar(newProgress < 100);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				titleTxt.setText(title);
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
