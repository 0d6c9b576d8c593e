/*
 * Shows a settings screen with one on/off switch button and a back button. The switch state is
 * read from the shared preferences key "isLock" when the screen is created, defaulting to true
 * when the key is absent, and is drawn as the on or off background. Every tap flips the state,
 * swaps the background and writes the new value back to the same key.
 */
package com.melrafen.check;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.melrafen.check.utils.AndroidTools;
import com.melrafen.check.utils.Constant;

public class FunSetting extends Activity {
	ImageButton btn_back;
	Button cb_social;
	SharedPreferences sp;
	/**
	 * Mirrors the stored "isLock" value; the field default is replaced in onCreate before
	 * findViews reads it.
	 */
	boolean isShow = true;
	View view_layout_bg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		AndroidTools.setNoTitle(this);
		setContentView(R.layout.activity_func_setting);
	    view_layout_bg = findViewById(R.id.layout_bg);
	    AndroidTools.xiaomiImmerse(this,view_layout_bg);
		//获取选择框显示与隐藏
		sp = getSharedPreferences(Constant.SHAREDPREFERENCE, Context.MODE_PRIVATE);
		isShow = sp.getBoolean("isLock", true);
		
		findViews();
	}
	
	void findViews(){
		cb_social = (Button) findViewById(R.id.cb_social);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		// Sets the starting background from the loaded value, so the switch matches storage before
		// any tap.
		if(isShow){
			cb_social.setBackgroundResource(R.drawable.btn_switch_on);
		}else {
			cb_social.setBackgroundResource(R.drawable.btn_switch_off);
		}
		cb_social.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isShow){
					cb_social.setBackgroundResource(R.drawable.btn_switch_off);
				}else {
					cb_social.setBackgroundResource(R.drawable.btn_switch_on);
				}
				// The flag is flipped after the background swap and before saving, so the stored
				// value always equals the state now shown; commit writes synchronously.
				isShow = !isShow;
				sp.edit().putBoolean("isLock", isShow).commit();
			}
		});
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					finish();
			}
		});
		
	}
}
