package com.evrovex.we_linked.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrovex.we_linked.R;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;

/**
 * Settings: phone privacy, about (version and update check) and logout. Logout drops the stored
 * account and returns RESULT_OK, on which the profile tab finishes the home screen.
 */
public class UserSettingsActivity extends BaseActivity {

	@Override
	public void initView() {
		setContentView(R.layout.activity_usersettings);
		backBtn = (Button) findViewById(R.id.backButton);
		backBtn.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.bar_title);
		titleTxt.setText(R.string.setting);

		findViewById(R.id.privacy).setOnClickListener(this);
		findViewById(R.id.aboutapp).setOnClickListener(this);
		findViewById(R.id.exit_app).setOnClickListener(this);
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
		case R.id.privacy:
			startActivity(new Intent(this, PrivacyActivity.class));
			break;
		case R.id.aboutapp:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.exit_app:
			logout();
			break;
		default:
			break;
		}
	}

	private void logout() {
		// delAccount empties the table but keeps the cached account, so the cache is cleared too.
		WeLinkedAccountManager.getInstace().delAccount();
		WeLinkedAccountManager.getInstace().addAccount(null);
		setResult(RESULT_OK);
		finish();
	}
}
