package com.evrovex.we_linked.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evrovex.we_linked.fragment.SelfProfileFragment;

/**
 * Shows a profile outside the home screen. The hosted SelfProfileFragment reads this activity's
 * extras itself: "self" (boolean), "type" (int), "otherUserId" (String) and "bean"
 * (NetWorkProfileData, optional).
 */
public class SelfProfileActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreate the fragment manager has already restored the fragment.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, SelfProfileFragment.instance()).commit();
		}
	}
}
