/*
 * Shows a settings screen whose rows open the check-item picker, a feature settings screen, the
 * phone dialer, a version check, a server chooser popup and a logout confirmation. onCreate labels
 * the current server from the id saved in shared preferences, then copies the server names from
 * Constant.serverDatas into spinnerObsData for the chooser. Confirming a server saves its api and
 * img addresses and its index, then rewrites the static URL fields in Constant, so later requests
 * in this process go to the new server. Logout clears the whole preferences file before opening
 * the login screen.
 */
package com.melrafen.check;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.melrafen.check.application.MyApplication;
import com.melrafen.check.utils.AndroidTools;
import com.melrafen.check.utils.Constant;

import java.util.ArrayList;
import java.util.HashMap;

public class AboutActivity extends Activity implements OnClickListener{

	ImageView btn_back;
	RelativeLayout about_layout_check, about_layout_protocol, call_layout_check, 
			about_layout_switch, about_layout_function;
	Button btn_logout,btn_ok,btn_cancel;
	View view;
	CheckBox cb_register_agree;
	Spinner spinner_content;
	TextView tv_switch_name;
	SharedPreferences spPreferences;
	Intent intent;
	View view_layout_bg;
	Uri uri;
	PopupWindow popupWindow = null;
	/**
	 * Three slots, filled by index from Constant.serverDatas, so a spinner position, a serverDatas
	 * index and the stored SERVERID all name the same server.
	 */
	String[] spinnerObsData = new String[3];
	private ArrayAdapter<String> adapter;//spinner选中条目数据适配器
	/**
	 * Spinner position chosen in the popup, read by the OK handler to index both
	 * Constant.serverDatas and spinnerObsData; as a field it keeps its value between popup
	 * openings until the spinner reports a selection again.
	 */
	int serverSelection = 0; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidTools.setNoTitle(AboutActivity.this);
		setContentView(R.layout.activity_about);
		view_layout_bg = findViewById(R.id.layout_bg);
		AndroidTools.xiaomiImmerse(AboutActivity.this,view_layout_bg);
		spPreferences = getSharedPreferences(Constant.SHAREDPREFERENCE,MODE_PRIVATE);
		findViews();
		//初始化服务器显示的名称
		String SERVERID = spPreferences.getString(Constant.SERVERID,"0");
		if("0".equals(SERVERID)){
			tv_switch_name.setText("("+Constant.serverDatas.get(0).get("name_cn")+")");
		}else if("1".equals(SERVERID)){
			tv_switch_name.setText("("+Constant.serverDatas.get(1).get("name_cn")+")");
		}else{
			tv_switch_name.setText("("+Constant.serverDatas.get(2).get("name_cn")+")");
		}
		initSpinnerData();
	}
	//设置spinner数据
	void initSpinnerData(){
		ArrayList<HashMap<String, String>> datas = Constant.serverDatas;
		// If the list is null or empty, spinnerObsData keeps its null entries.
		if (datas!=null && datas.size()>0) {
			for (int i = 0; i < datas.size(); i++) {
				HashMap<String, String> data = datas.get(i);
				spinnerObsData[i] = data.get("name_cn");
			}
		}
	}
	void findViews() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		about_layout_check = (RelativeLayout) findViewById(R.id.about_layout_check);
		about_layout_protocol = (RelativeLayout) findViewById(R.id.about_layout_protocol);
		call_layout_check = (RelativeLayout) findViewById(R.id.call_layout_check);
		about_layout_switch = (RelativeLayout) findViewById(R.id.about_layout_switch);
		about_layout_function = (RelativeLayout) findViewById(R.id.about_layout_function);
		btn_logout = (Button) findViewById(R.id.btn_logout);
		tv_switch_name = (TextView) findViewById(R.id.tv_switch_name);
		btn_back.setOnClickListener(this);
		about_layout_check.setOnClickListener(this);
		about_layout_protocol.setOnClickListener(this);
		call_layout_check.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		about_layout_switch.setOnClickListener(this);
		about_layout_function.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.about_layout_protocol:
			intent = new Intent(AboutActivity.this,CheckItemActivity.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.about_layout_check:
			//检测是否有新版本
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(this);
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(AboutActivity.this, updateInfo);break;
					case 1: // has no update
						Toast.makeText(AboutActivity.this, "您使用的是最新版本，无需更新", Toast.LENGTH_SHORT).show();break;
					case 2: // none wifi
						Toast.makeText(AboutActivity.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();break;
					case 3: // time out
						Toast.makeText(AboutActivity.this, "超时", Toast.LENGTH_SHORT).show();break;
					default:
						break;
					}
				}
			});
			UmengUpdateAgent.setDownloadListener(null);
		break;
		case R.id.call_layout_check:
			uri = Uri.parse("tel:000-12345678");
			intent = new Intent(Intent.ACTION_DIAL,uri); 
			startActivity(intent);
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.about_layout_switch:
			// Each tap inflates a fresh view and builds a new focusable PopupWindow, replacing the
			// popupWindow field that the OK and Cancel handlers dismiss; the background drawable
			// lets the window close on outside touches on older platform versions.
			view = LayoutInflater.from(this).inflate(R.layout.book_order_pop_card, null); 
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, 
					LayoutParams.WRAP_CONTENT,true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable()); 
			popupWindow.setAnimationStyle(R.style.popupAnimation); 
			btn_ok = (Button) view.findViewById(R.id.btn_ok);
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText("选择服务器");
			btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			RelativeLayout layout_spinner = (RelativeLayout) view.findViewById(R.id.layout_spinner);
			layout_spinner.setVisibility(View.GONE);
			spinner_content = (Spinner) view.findViewById(R.id.spinner_content);
			cb_register_agree = (CheckBox) view.findViewById(R.id.cb_register_agree);
			if (spinnerObsData!=null && spinnerObsData.length>0) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerObsData);
				//设置样式
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				//加载适配器
				spinner_content.setAdapter(adapter);
				spinner_content.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View itemView,
							int position, long id) {
						serverSelection= position;
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						serverSelection = 0;
					}
				});
				//点击确定按钮处理
				btn_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Three separate commits store the api address, the img address and the
						// index as text; the index is what onCreate reads back as SERVERID on the
						// next start.
						HashMap<String, String> data = Constant.serverDatas.get(serverSelection);
						spPreferences.edit().putString(Constant.SERVER_API, data.get("api")).commit();
						spPreferences.edit().putString(Constant.SERVER_IMG, data.get("img")).commit();
						spPreferences.edit().putString(Constant.SERVERID, serverSelection+"").commit();
						popupWindow.dismiss();
						Toast.makeText(AboutActivity.this, "所选服务器已经保存成功，下次将从新的服务器启动!", Toast.LENGTH_SHORT).show();
						tv_switch_name.setText("("+spinnerObsData[serverSelection]+")");
						// The statics are rebuilt from the values just saved, falling back to the
						// first server's addresses if a key is missing, so Constant.SERVICEURL
						// becomes the new api base plus "/interface.asmx".
						Constant.SERVICE_NS = spPreferences.getString(Constant.SERVER_API,Constant.serverDatas.get(0).get("api"));
						Constant.SERVICEURL = Constant.SERVICE_NS+"/interface.asmx";
						Constant.NAMESPACE_RES = spPreferences.getString(Constant.SERVER_IMG,Constant.serverDatas.get(0).get("img"));
						Constant.IMAGEURL = Constant.NAMESPACE_RES+"/avatar/";
						Constant.AD_DOWNLOAD = Constant.NAMESPACE_RES+"/club_show/";
						Constant.CLUB_IMG_DETAIL = Constant.NAMESPACE_RES+"/club/";
						Constant.CLUB_IMAGEURL = Constant.NAMESPACE_RES+"/club_logo/";
						// replace changes every occurrence of "img" in the base, so a base ending
						// in "/img" gives one ending in "/imgavatar", and CLUB_DETAIL appends
						// "/club/" to that.
						String NAMESPACE_TESTA = Constant.NAMESPACE_RES.replace("img", "imgavatar");
						Constant.CLUB_DETAIL = NAMESPACE_TESTA+"/club/";
					}
				});
				//点击取消按钮处理
				btn_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
				//在屏幕中央显示弹窗
				popupWindow.showAtLocation(btn_ok, Gravity.CENTER, 0, 0);
			}
			break;
		case R.id.about_layout_function:
			intent = new Intent(AboutActivity.this,FunSetting.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.btn_logout:
			// Confirming clears the preferences, finishes the MainActivity instance through
			// MyApplication, opens LoginActivity and finishes this screen; the negative button has
			// no listener and only closes the dialog.
			Builder builder = new AlertDialog.Builder(AboutActivity.this)
					.setTitle("确定注销？")
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							clearSpInfo();//清除客户信息
							MyApplication.finishActivity(MainActivity.getInstance());
							intent = new Intent(AboutActivity.this,LoginActivity.class);
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						}
					}).setNegativeButton("取消", null);
			AlertDialog dialog = builder.create();
			dialog.show();
			break;
		}
	}
	//清空sp中的个人信息
	void clearSpInfo(){
		// clear() removes every key in the file, including the server selection and the saved
		// "itemsindex", so the next start falls back to SERVERID "0".
		spPreferences.edit().clear().commit();
	}
}
