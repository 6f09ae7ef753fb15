/*
 * Acts as the entry screen. On the first run it records that fact in shared preferences and opens
 * GuideActivity. Otherwise it moves on to WBLoginActivity either 800 ms after each resume or at
 * once when the launcher button is tapped.
 */
package com.evrovex.we_linked.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.evrovex.we_linked.R;
import com.evrovex.we_linked.utils.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class LauncherActivity extends Activity implements View.OnClickListener {
    
    private Handler mHandler = new Handler();
    
    /**
     * Always false here, so the market image is hidden.
     */
    private boolean showMarketIcon = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        findViewById(R.id.luancher_button).setOnClickListener(this);
        if(showMarketIcon)
            findViewById(R.id.market_img).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.market_img).setVisibility(View.GONE);
        
        if(isFirstStart()){
            saveFirstStart();
            Intent i = new Intent(LauncherActivity.this, GuideActivity.class);
            startActivity(i);
            finish();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume posts the jump to the login screen after 800 ms; onPause drops it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                skipActivity();
            }
        }, 800);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing every pending message cancels a queued jump, so leaving within 800 ms does not
        // later start the login screen.
        mHandler.removeCallbacksAndMessages(null);
    }
    
    private void skipActivity() {
        Intent i = new Intent(LauncherActivity.this, WBLoginActivity.class);
        startActivity(i);
        finish();
    }
    
    /**
     * True only when a stored token exists and its session is still valid.
     */
    private boolean checkWeiboToken() {
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
        return accessToken !=null && accessToken.isSessionValid();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.luancher_button:
            Intent i = new Intent(LauncherActivity.this, WBLoginActivity.class);
            startActivity(i);
            finish();
            break;
        }
    }
    
    private void saveFirstStart(){
        SharedPreferences sp = getSharedPreferences("we_link_sp", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // commit writes synchronously, so the flag is stored before the guide screen is started.
        editor.putInt("first_start", 1);
        editor.commit();
    }

    private boolean isFirstStart(){
        SharedPreferences sp = getSharedPreferences("we_link_sp", MODE_PRIVATE);
        // A missing key reads as 0, so any install without the flag counts as a first start until
        // saveFirstStart sets it to 1.
        int first = sp.getInt("first_start", 0);
        if(first == 0)
            return true;
        else
            return false;
    }
    
}
