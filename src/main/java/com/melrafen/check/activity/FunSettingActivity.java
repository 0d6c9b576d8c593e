/*
 * Shows two on/off switches backed by the preferences "isLock" (default true) and "isLock_signin"
 * (default false). Each click flips its field, swaps the drawable and saves the new value at once,
 * so leaving needs no save step. The back button and back key both finish with the slide
 * animation.
 */
package com.melrafen.check.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melrafen.check.R;
import com.melrafen.check.utils.AndroidTools;
import com.melrafen.check.utils.SpUtils;

public class FunSettingActivity extends Activity {

	@Bind(R.id.btn_back)
	ImageButton btnBack;

	@Bind(R.id.cb_social)
	Button cbSocial;

	@Bind(R.id.cb_signin)
	Button cbSignin;


	/**
	 * These start values are replaced in onCreate by the stored preferences.
	 */
	private Boolean need_hand_grade = true;
	private Boolean auto_sign_in = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidTools.setNoTitle(this);
		setContentView(R.layout.activity_func_setting);
		ButterKnife.bind(this);
        // The cast requires that the stored values, like the defaults, are Booleans.
        need_hand_grade = (Boolean) SpUtils.get(this,"isLock",true);
        auto_sign_in = (Boolean) SpUtils.get(this,"isLock_signin",false);
		findViews();
	}

	private void findViews() {
		if (need_hand_grade){
			cbSocial.setBackgroundResource(R.drawable.btn_switch_on);
		}else {
			cbSocial.setBackgroundResource(R.drawable.btn_switch_off);
		}

		if (auto_sign_in){
			cbSignin.setBackgroundResource(R.drawable.btn_switch_on);
		}else {
			cbSignin.setBackgroundResource(R.drawable.btn_switch_off);
		}

		cbSocial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The drawable is chosen from the old value before the flip, so it shows the new
				// state. For example, on → off image, then the field becomes false.
				if (need_hand_grade){
					cbSocial.setBackgroundResource(R.drawable.btn_switch_off);
				}else {
					cbSocial.setBackgroundResource(R.drawable.btn_switch_on);
				}
				need_hand_grade = !need_hand_grade;
				// Writes the flipped value, so the next onCreate restores it.
				SpUtils.put(FunSettingActivity.this,"isLock",need_hand_grade);
			}
		});

		cbSignin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (auto_sign_in){
					cbSignin.setBackgroundResource(R.drawable.btn_switch_off);
				}else {
					cbSignin.setBackgroundResource(R.drawable.btn_switch_on);
				}
				auto_sign_in = !auto_sign_in;
				// Same pattern for sign-in, starting from false when nothing is stored.
				SpUtils.put(FunSettingActivity.this,"isLock_signin",auto_sign_in);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes with the same animation as the back button, then hands the event on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		return super.onKeyDown(keyCode, event);
	}
}
