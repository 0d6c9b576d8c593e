/*
 * Runs the about and settings screen: checking for app updates, opening the item and feature
 * settings screens, dialing a phone number, switching the backend server and logging out. onCreate
 * binds the views, registers this activity as the click listener and shows the saved server name;
 * onClick then sends each tap to one branch. Picking a server writes its api and img bases and its
 * position to SpUtils and rebuilds the shared Constant URLs at once. Logging out clears the stored
 * data and the Constant login values, closes the main screen and opens the login screen.
 */
package com.melrafen.check.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.melrafen.check.R;
import com.melrafen.check.application.MyApplication;
import com.melrafen.check.utils.AndroidTools;
import com.melrafen.check.utils.ConfirmDialogUtils;
import com.melrafen.check.utils.Constant;
import com.melrafen.check.utils.SpUtils;
import com.melrafen.check.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AboutActivity extends Activity implements View.OnClickListener{
	@Bind(R.id.btn_back)ImageButton btnBack;
	@Bind(R.id.about_layout_protocol)RelativeLayout aboutLayoutProtocol;
	@Bind(R.id.tv_version)TextView tvVersion;
	@Bind(R.id.about_layout_check)RelativeLayout aboutLayoutCheck;
	@Bind(R.id.call_layout_check)RelativeLayout callLayoutCheck;
    @Bind(R.id.tv_switch_name)TextView tvSwitchName;
    @Bind(R.id.about_layout_switch)RelativeLayout aboutLayoutSwitch;
	@Bind(R.id.about_layout_function)RelativeLayout aboutLayoutFunction;
	@Bind(R.id.btn_logout)Button btnLogout;
	/**
	 * Shared by every navigation branch, including the ones inside the dialog listeners, and
	 * overwritten each time a screen is started.
	 */
	private Intent intent;
	/**
	 * Labels for the server sheet, filled in Constant.serverDatas order, so a sheet position is
	 * also an index into serverDatas.
	 */
	private String[] spinnerObsData = new String[2];
	/**
	 * Holds the most recent server sheet so that onKeyDown can close it with the back key.
	 */
	private AlertView mAlertView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidTools.setNoTitle(this);
		setContentView(R.layout.activity_about);
		// Must come before findViews and the tvSwitchName calls below, because the @Bind fields
		// stay null until this call.
		ButterKnife.bind(this);
		findViews();
        // The stored id is the selected sheet position as a string, defaulting to "0"; any value
        // other than "0", for example "1", shows the name of serverDatas entry 1.
        String SERVERID = (String) SpUtils.get(this, Constant.SERVERID, "0");
        if("0".equals(SERVERID)){
            tvSwitchName.setText(String.format("(%s)",Constant.serverDatas.get(0).get("name_cn")));
        }else{
            tvSwitchName.setText(String.format("(%s)",Constant.serverDatas.get(1).get("name_cn")));
        }
        initSpinnerData();
	}

    /**
     * Copies name_cn from each server entry into spinnerObsData at the same index; nothing is
     * written when serverDatas is null or empty.
     */
    private void initSpinnerData() {
        ArrayList<HashMap<String,String>> datas =  Constant.serverDatas;
        if(datas != null && datas.size() > 0){
            for(int i = 0; i < datas.size(); i++){
                HashMap<String,String> data = datas.get(i);
                spinnerObsData[i] = data.get("name_cn");
            }
        }
    }

    /**
     * Registers this activity for the seven clickable views (the two TextViews get no listener)
     * and puts the app version name into the update row's label.
     */
    private void findViews() {
		btnBack.setOnClickListener(this);
		aboutLayoutCheck.setOnClickListener(this);
		String versionName = AndroidTools.getAppVersionName(this);
		tvVersion.setText(String.format("检查更新（当前版本V%s)",versionName));
		aboutLayoutProtocol.setOnClickListener(this);
		callLayoutCheck.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
        aboutLayoutSwitch.setOnClickListener(this);
		aboutLayoutFunction.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back reopens MainActivity and finishes this screen, the same as the hardware back
			// key in onKeyDown.
			intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.about_layout_protocol:
			intent = new Intent(this,CheckItemActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.about_layout_check:
			// Auto popup is turned off, so the listener below decides what to show for each
			// returned status; a status outside 0 to 3 shows nothing.
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(AboutActivity.this);
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			    @Override
			    public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
			        switch (updateStatus) {
			        case 0: // has update
			            UmengUpdateAgent.showUpdateDialog(AboutActivity.this, updateInfo);
			            break;
			        case 1: // has no update
			            ToastUtil.show(AboutActivity.this, "您使用的是最新版本，无需更新!", Toast.LENGTH_LONG);
			            break;
			        case 2: // none wifi
			        	ToastUtil.show(AboutActivity.this, "没有wifi连接， 只在wifi下更新!", Toast.LENGTH_LONG);
			        	break;
			        case 3: // time out
			        	ToastUtil.show(AboutActivity.this, "超时!", 3);
			            break;
			        }
			    }
			});
			UmengUpdateAgent.setDownloadListener(null);
			break;
		case R.id.call_layout_check:
            Uri uri = Uri.parse("tel:000-00000000");
			intent = new Intent(Intent.ACTION_DIAL, uri);//带数据跳转
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
        case R.id.about_layout_switch:
            // Builds a fresh action sheet on each tap, with a cancel button and one row per server
            // label.
            mAlertView = new AlertView("选择服务器", null, "取消", null,
                    spinnerObsData,
                    this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if(position != -1){//取消none的情况
                        // Because spinnerObsData was built in serverDatas order, the position
                        // picks the matching server entry directly.
                        HashMap<String,String> data = Constant.serverDatas.get(position);
                        SpUtils.put(AboutActivity.this, Constant.SERVER_API, data.get("api"));
                        SpUtils.put(AboutActivity.this, Constant.SERVER_IMG, data.get("img"));
                        // Saved as a string so onCreate can compare it with "0" on the next
                        // launch.
                        SpUtils.put(AboutActivity.this, Constant.SERVERID, position+"");
                        Toast.makeText(AboutActivity.this, "所选服务器已经保存成功\n下次将从新的服务器启动!", Toast.LENGTH_SHORT).show();
                        tvSwitchName.setText(String.format("(%s)",spinnerObsData[position]));
                        // Reads back the values just stored; the entry 0 defaults only apply if
                        // the store returns nothing. Every Constant URL below is then derived from
                        // these two bases by appending a fixed path.
                        Constant.SERVICE_NS = (String) SpUtils.get(AboutActivity.this, Constant.SERVER_API,Constant.serverDatas.get(0).get("api"));
                        Constant.SERVICEURL = Constant.SERVICE_NS + "/interface.asmx";
                        Constant.NAMESPACE_RES = (String) SpUtils.get(AboutActivity.this, Constant.SERVER_IMG, Constant.serverDatas.get(0).get("img"));
                        Constant.IMAGEURL = Constant.NAMESPACE_RES + "/avatar/";
                        Constant.AD_DOWNLOAD = Constant.NAMESPACE_RES + "/club_show/";
                        Constant.CLUB_IMG_DETAIL = Constant.NAMESPACE_RES + "/club/";
                        Constant.CLUB_IMAGEURL = Constant.NAMESPACE_RES + "/club_logo/";
                        // String.replace changes every occurrence of "img", so a base ending in
                        // "/img" becomes "/imgavatar" before "/club/" is appended.
                        String clubDetail = Constant.NAMESPACE_RES.replace("img", "imgavatar");
                        Constant.CLUB_DETAIL = clubDetail + "/club/";
                    }
                }
            });
            mAlertView.show();
            break;
        case R.id.about_layout_function:
			intent = new Intent(this,FunSettingActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            break;
		case R.id.btn_logout:
			// The listener is set before initUI and showDialog, so taps on either dialog button
			// are already handled when it appears.
			final ConfirmDialogUtils confirmDialogUtils = new ConfirmDialogUtils(this);
			confirmDialogUtils.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.btn_confirmDialogUtils_cancel:
						confirmDialogUtils.hideDialog();
						break;
					case R.id.btn_confirmDialogUtils_confirm:
						confirmDialogUtils.hideDialog();
						// Clears the SpUtils store and the Constant GUID and UTOKEN before the
						// login screen starts, so the new screen does not find the old values.
						clearSpInfo();
						// Closes the running MainActivity instance, so the login screen is not
						// left with the main screen behind it.
						MyApplication.finishActivity(MainActivity.getInstance());
						intent = new Intent(AboutActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						break;
					default:
						break;
					}
				}
			});
			confirmDialogUtils.initUI("温馨提示", "确定注销?", "确定", "取消");
			confirmDialogUtils.showDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Empties the SpUtils store and blanks the two login values held in Constant.
	 */
	private void clearSpInfo() {
		SpUtils.clear(this);
		//清空角色信息
		Constant.GUID = "";
		Constant.UTOKEN = "";
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first back key event; repeat events from a held key go straight to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0)) {
            // An open server sheet is closed first and the key is consumed, so the screen stays
            // open.
            if(mAlertView != null && mAlertView.isShowing()){
                mAlertView.dismiss();
                return true;
            }
			// With no sheet showing, back behaves like btn_back, then the event is still passed to
			// the default handler.
			intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		return super.onKeyDown(keyCode, event);
	}
}
