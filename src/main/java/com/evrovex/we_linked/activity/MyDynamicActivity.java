/*
 * Screen with only a title bar. initView sets the layout, title and back button, and the back
 * button's click finishes the activity through the base class handleClickEvent. initData loads
 * nothing.
 */
package com.evrovex.we_linked.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrovex.we_linked.R;

public class MyDynamicActivity extends BaseActivity {

	@Override
	public void handleClickEvent(View view) {
		switch (view.getId()) {
		case R.id.backButton:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_my_dynamic);
		backBtn = (Button) findViewById(R.id.backButton);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		titleTxt = (TextView) findViewById(R.id.bar_title);
		titleTxt.setText(getResources().getString(
				R.string.activity_title_my_dynamic));
	}

	@Override
	public void initData() {

	}
}
