/*
 * Shows a full-screen splash and, outside debug builds, points the service endpoint at the
 * production address. After Constant.SPLAH_TIME it opens LoginActivity or MainActivity, depending
 * on whether a "guid" is stored in the shared preferences.
 */
package com.melrafen.check;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.melrafen.check.utils.AndroidTools;
import com.melrafen.check.utils.Constant;

public class SplashActivity extends Activity {

	Intent intent;
	SharedPreferences spPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidTools.setFullScreen(this);
		setContentView(R.layout.activity_splash);
		spPreferences = this.getSharedPreferences(Constant.SHAREDPREFERENCE, MODE_PRIVATE);
        // non-debug builds use the production server
        if (!Constant.isDebug) {
        	// The endpoint is assigned before initServerData so that call sees the production
        	// address.
        	Constant.SERVICE_NS = "https://api.checkin-service.example/";
            Constant.initServerData(this.getApplicationContext());
        }
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// a saved guid means the user is already logged in
				String GUID=spPreferences.getString("guid", "");
				if(TextUtils.isEmpty(GUID)){
					intent = new Intent(SplashActivity.this,LoginActivity.class);
				}else{
					intent = new Intent(SplashActivity.this,MainActivity.class);
				}
				startActivity(intent);
				finish();
				// Called after startActivity and finish so the next screen slides in from the
				// right.
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		}, Constant.SPLAH_TIME);
	}
}
