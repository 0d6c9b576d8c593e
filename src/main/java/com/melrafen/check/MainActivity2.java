/*
 * Runs a portrait QR-code check-in screen: the camera preview feeds each frame to a ZBar scanner,
 * and a decoded code wrapped in the expected begin and end markers is sent to a SOAP service,
 * either as an entrance sign-in or as a leave lookup depending on the selected tab. Background
 * tasks call static request helpers that store the reply's status in the shared static retCode and
 * its rows in static lists, then build popups from those lists. Choosing a card or visit record
 * starts a second request that signs the member in, optionally with a locker number, or checks
 * them out. Scanning stops after a decode and resumes through continuePreview when a popup is
 * closed, a tab is pressed or the code is rejected. The camera is released in onPause and reopened
 * in onResume.
 */
package com.melrafen.check;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.update.UmengUpdateAgent;
import com.melrafen.check.application.MyApplication;
import com.melrafen.check.utils.AndroidTools;
import com.melrafen.check.utils.AnimateFirstDisplayListener;
import com.melrafen.check.utils.Constant;
import com.melrafen.check.zbarcoder.CameraPreview;

import java.util.ArrayList;
import java.util.HashMap;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * The activity is its own click listener, so the settings button and the two tab buttons share
 * onClick, which dispatches on the view id.
 */
public class MainActivity2 extends Activity implements View.OnClickListener {
	// 扫描二维码 是否签到成功
	static ArrayList<HashMap<String, String>> dataArrayList; // 签到列表数据
	/**
	 * Popup listing the cards or visit records of the last scan; the success popups' back buttons
	 * dismiss it as well, so it must already exist when they are closed.
	 */
	PopupWindow popupWindow;
	/**
	 * Success popup for a sign-in or a checkout, shown on top of the list popup.
	 */
	PopupWindow popupWindow1;
	/**
	 * Full-screen popup that shows an enlarged member photo; tapping the photo closes it.
	 */
	PopupWindow popupWindow2;
	View view;
	View view1;
	View view2;
	ImageView btn_setting;
	Button btn_signin;
	Button btn_signout;
	int tabCode = 0; // 0代表进场签到 1代表离场退签
	static String retCode; // 返回值状态
	static ArrayList<HashMap<String, String>> dataLeaveClubList; // 退场列表数据
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	Drawable img;
	/**
	 * Set in onCreate and returned by getInstance; holds the most recently created instance and is
	 * null before the first onCreate.
	 */
	private static MainActivity2 instance;
	private Camera mCamera;
	private CameraPreview mPreview;
	/**
	 * Rebuilt together with the camera in onResume, so it is never shared with a released camera.
	 */
	ImageScanner scanner;
	private Handler autoFocusHandler;
	/**
	 * Set once a frame has been decoded and the preview stopped; continuePreview acts only while
	 * this is true and resets it, so a second call in a row does nothing.
	 */
	private boolean barcodeScanned = false;
	/**
	 * True while frames are being delivered; the auto-focus loop stops re-arming itself once this
	 * is false.
	 */
	private boolean previewing = true;
	FrameLayout preview;
	Intent intent;

	static ArrayList<HashMap<String, String>> dataSignList; // 签到列表数据
	/**
	 * Each entry packs the eight fields of one course joined by "&#&", in the order
	 * SignSuccessAdapter reads them back.
	 */
	static ArrayList<String> signSuccessArrayList; // 签到列表数据
	SharedPreferences spPreferences;
	TextView tv_club_name;
	/**
	 * Holds the result of the token check made after a failed request; the card-selection and
	 * checkout tasks pass it to tokenInvaidToOtherAct.
	 */
	boolean isTokenInvalid = false;
	//弹出框
	View view3;
	/**
	 * Popup asking for a locker number before a card is used; created anew on every press of a
	 * card's use button.
	 */
	PopupWindow popupWindow3 = null;
	/**
	 * Refreshed from the "isLock" preference, default true, each time a card's use button is
	 * pressed.
	 */
	boolean isLockShow = true;

	static {
		// Loads the native iconv library once, when the class is initialized, before onCreate
		// creates any ImageScanner.
		System.loadLibrary("iconv");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidTools.setNoTitle(this);
		setContentView(R.layout.activity_capture);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		spPreferences = getSharedPreferences(Constant.SHAREDPREFERENCE,
				Context.MODE_PRIVATE);

		
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		autoFocusHandler = new Handler();
		// Returns null when the camera cannot be opened; the preview is still built with that
		// value.
		mCamera = getCameraInstance();

		/* Instance barcode scanner */
		scanner = new ImageScanner();
		// Symbology 0 applies the setting to all symbol types; a density of 3 makes the scanner
		// sample every third column and row, trading some sensitivity for speed.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);

		// The preview receives both callbacks, so decoded frames reach previewCb and focus
		// completions reach autoFocusCB, which keeps re-focusing.
		mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
		preview = (FrameLayout) findViewById(R.id.capture_preview);
		preview.addView(mPreview);

		/* 初始化友盟推送 */
		initUmeng();

		// findViews must run before initData, because initData writes into the club-name view that
		// findViews looks up.
		findViews();
		initData();
		
		
		// Application中添加Activity
		MyApplication.getInstance().addActivity(this);
		// 获取Activity的实例
		instance = this;
		/* 图片设置 */
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar_class_no_photo) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.avatar_class_no_photo) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.avatar_class_no_photo) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build(); // 构建完成

	}

	/**
	 * Returns the last instance stored by onCreate, or null if none has been created yet.
	 */
	public static MainActivity2 getInstance() {
		return instance;
	}

	void initData() {
		// Falls back to a default club name when no "clubname" has been stored in the preferences.
		tv_club_name
				.setText(spPreferences.getString("clubname", "健身俱乐部"));
	}

	/**
	 * Looks up the setting button, the two tab buttons and the club-name label, and registers this
	 * activity as listener of the three buttons.
	 */
	void findViews() {
		btn_setting = (ImageView) findViewById(R.id.btn_setting);
		btn_signin = (Button) findViewById(R.id.btn_signin);
		btn_signout = (Button) findViewById(R.id.btn_signout);
		tv_club_name = (TextView) findViewById(R.id.tv_club_name);
		btn_setting.setOnClickListener(this);
		btn_signin.setOnClickListener(this);
		btn_signout.setOnClickListener(this);
	}

	/**
	 * Restarts scanning only after a decode stopped it: it re-attaches the frame callback,
	 * restarts the preview and starts a focus cycle that keeps itself going through autoFocusCB.
	 */
	void continuePreview() {
		if (barcodeScanned) {
			barcodeScanned = false;
			mCamera.setPreviewCallback(previewCb);
			mCamera.startPreview();
			previewing = true;
			mCamera.autoFocus(autoFocusCB);
		}

	}

	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// Schedules the next focus attempt one second later whatever the outcome, which
			// together with doAutoFocus gives roughly one focus per second.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	/**
	 * Starts an update check through the update library, allowed on any network type rather than
	 * only on Wi-Fi.
	 */
	void initUmeng() {
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
	}

	/**
	 * Accepts only codes that start with "UFBEGIN" and end with "UFEND" and strips every
	 * occurrence of both markers, e.g. "UFBEGINabc123UFEND" becomes "abc123". A code without the
	 * markers gives null plus a toast; an empty or null input gives null without a toast.
	 */
	String processScanResult(String ufCodes) {
		if (!TextUtils.isEmpty(ufCodes)) {
			if (ufCodes.startsWith("UFBEGIN")
					&& ufCodes.endsWith("UFEND")) {
				ufCodes = ufCodes.replace("UFBEGIN", "").replace(
						"UFEND", "");
			} else {
				ufCodes = null;
				Toast.makeText(this, "该二维码不是示例运动的二维码，请检查！",
						Toast.LENGTH_SHORT).show();
			}
			return ufCodes;
		} else {
			// 消失 重新扫描
			return null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the operator's guid and token into Constant on every resume, so the scan and
		// card requests use the values currently stored in the preferences.
		Constant.GUID = spPreferences.getString("guid", "");
		Constant.UTOKEN = spPreferences.getString("token", "");
		// After onPause has released the camera, the camera, scanner and preview view are rebuilt
		// here; on the first resume after onCreate the camera already exists and this block is
		// skipped.
		if (mCamera == null) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			autoFocusHandler = new Handler();
			mCamera = getCameraInstance();
			previewing = true;

			getWindowManager().getDefaultDisplay().getRotation();

			/* Instance barcode scanner */
			scanner = new ImageScanner();
			scanner.setConfig(0, Config.X_DENSITY, 3);
			scanner.setConfig(0, Config.Y_DENSITY, 3);

			mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
			FrameLayout preview = (FrameLayout) findViewById(R.id.capture_preview);
			preview.addView(mPreview);
		}
	}

	@Override
	protected void onPause() {
		try {
			super.onPause();
			// The order matters: stop the preview, remove its view, detach the frame callback so
			// no frame reaches a released camera, then release and drop both references so
			// onResume knows to reopen.
			if (mCamera != null) {
				previewing = false;
				mCamera.stopPreview();
				preview.removeView(mPreview);
				mCamera.setPreviewCallback(null);
				mCamera.release();
				mCamera = null;
				mPreview = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the default camera; any failure, such as the camera being held by another app, is
	 * printed and null is returned.
	 */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * Detaches the frame callback before releasing, and nulls the field so a repeated call does
	 * nothing.
	 */
	private void releaseCamera() {
		if (mCamera != null) {
			previewing = false;
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseCamera();
	}

	@Override
	public void onClick(View v) {
		// Each tab button highlights itself, blacks out the other, records the mode in tabCode (0
		// for entrance, 1 for leave) and resumes scanning if a decode had stopped it.
		switch (v.getId()) {
		case R.id.btn_signin:
			btn_signout.setBackgroundColor(getResources().getColor(
					R.color.black));
			btn_signin.setBackgroundResource(R.drawable.btn_bg_orange);
			tabCode = 0;
			continuePreview();
			break;
		case R.id.btn_signout:
			btn_signin.setBackgroundColor(getResources()
					.getColor(R.color.black));
			btn_signout.setBackgroundResource(R.drawable.btn_bg_blue);
			tabCode = 1;
			continuePreview();
			break;
		case R.id.btn_setting:
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		default:
			break;
		}
	}

	/**
	 * Sends a scanned code as an entrance sign-in and shows the member's usable cards. It expects
	 * params in the order code, operator guid, operator token.
	 */
	class EntranceSignAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			AndroidTools.showProgressDialog(MainActivity2.this);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The popup is built whether or not the request succeeded; an empty card list is
			// replaced by a message chosen from retCode.
			view = LayoutInflater.from(MainActivity2.this).inflate(
					R.layout.layout_sign, null);
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.popupAnimation);
			ImageButton btn_sign_back = (ImageButton) view
					.findViewById(R.id.btn_sign_back);
			ListView signList = (ListView) view.findViewById(R.id.signList);
			TextView tv_sign_title = (TextView) view
					.findViewById(R.id.tv_sign_title);
			btn_sign_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					// Closing the list resumes scanning, because the preview was stopped when the
					// code was decoded.
					continuePreview();
				}
			});

			// Cards are listed when the last reply contained any; otherwise the title shows a
			// default "no usable card" text that retCode 1, 2 or 3 replaces with a more specific
			// message.
			if (dataArrayList != null && dataArrayList.size() > 0) {
				SignAdapter adapter = new SignAdapter(dataArrayList,
						MainActivity2.this);
				signList.setAdapter(adapter);
			} else {
				if (Constant.isDebug) {
					Toast.makeText(MainActivity2.this, "暂无可以使用的数据!",
							Toast.LENGTH_SHORT).show();
				}
				tv_sign_title.setVisibility(View.VISIBLE);
				tv_sign_title.setText("没有可用的会员卡");
				if ("1".equals(retCode)) {
					tv_sign_title.setText("主体不存在");
				} else if ("2".equals(retCode)) {
					tv_sign_title.setText("二维码已失效");
				} else if ("3".equals(retCode)) {
					tv_sign_title.setText("其他错误");
				}

			}
			popupWindow.showAtLocation(btn_sign_back, Gravity.CENTER, 0, 0);
			AndroidTools.cancleProgressDialog(MainActivity2.this);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// EntranceSign(string scanResult, string operatorGuid, string
			// operatorToken)
			String[] keys = { "scanResult", "operatorGuid", "operatorToken" };
			String[] values = { params[0], params[1], params[2] };
			getSoapResultForEntranceSign("EntranceSign", keys, values);
			// Status "0" means success; any other status, including null after a failed call,
			// falls through to the token check.
			if ("0".equals(retCode)) {
				return true;
			}
			// token判断
			isTokenInvalid = AndroidTools.checkIsTokenValid("EntranceSign",
					keys, values, 2);
			return false;
		}
	}

	// 适配器类
	public class SignAdapter extends BaseAdapter {
		/**
		 * Card rows from the entrance reply, one map per card with the keys filled in
		 * getSoapResultForEntranceSign.
		 */
		ArrayList<HashMap<String, String>> datas;
		Context context;

		public SignAdapter(ArrayList<HashMap<String, String>> datas,
				Context context) {
			this.datas = datas;
			this.context = context;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row view is inflated for every call, so convertView is never reused.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.entrance_card_template, null);
			TextView tv_entrance_title = (TextView) convertView
					.findViewById(R.id.tv_entrance_title);
			TextView tv_txt1 = (TextView) convertView.findViewById(R.id.tv_txt1);
			TextView tv_txt2 = (TextView) convertView.findViewById(R.id.tv_txt2);
			TextView tv_txt3 = (TextView) convertView.findViewById(R.id.tv_txt3);
			TextView tv_txt4 = (TextView) convertView.findViewById(R.id.tv_txt4);
			TextView tv_txt5 = (TextView) convertView.findViewById(R.id.tv_txt5);
			TextView tv_txt6 = (TextView) convertView.findViewById(R.id.tv_txt6);
			TextView tv_txt7 = (TextView) convertView.findViewById(R.id.tv_txt7);
			ImageView img_header = (ImageView) convertView
					.findViewById(R.id.img_header);
			Button btn_use = (Button) convertView.findViewById(R.id.btn_use);

			final HashMap<String, String> data = datas.get(position);
			imageLoader.displayImage(Constant.IMG_HEADER_ADDR
					+ data.get("SUB_PHOTOURL"), img_header, options,
					animateFirstListener);
			tv_entrance_title.setText(data.get("CARDKINDNAME"));
			String SUB_PASSPORTNUM = data.get("SUB_PASSPORTNUM");
			// Substitutes a placeholder when checkIfNULL reports the passport number as missing,
			// so the row always reads name(number).
			if (AndroidTools.checkIfNULL(SUB_PASSPORTNUM)) {
				SUB_PASSPORTNUM = "暂无";
			}
            //姓名(Id)
			tv_txt1.setText(data.get("SUB_NAME")+ "(" + SUB_PASSPORTNUM + ")");
			tv_txt2.setText("主体识别号：" + data.get("SUB_SEARCHID") );
			// Shows remaining days, remaining uses and balance of the card side by side.
			tv_txt3.setText(data.get("DAYS") + "天 | " + data.get("TIMES") + "次 | "
					+ data.get("BALANCE") + "元");

			// 星期
			String weeks = data.get("WEEKS");
			// Weekdays arrive joined by underscores and are shown joined by the Chinese
			// enumeration comma.
			if (!TextUtils.isEmpty(weeks)) {
				tv_txt4.setText("星期：" + weeks.replace("_", "、"));
			} else {
				tv_txt4.setText("星期：" + "暂无");
			}
			// A pass icon is shown when the current weekday string from Constant is contained in
			// WEEKS, a warning icon otherwise; the same pass/warning pattern is used for time
			// span, items and club below.
			if (weeks.contains(Constant.getCurrentWeekOfMonth(Constant
					.getCurrentDayString()))) {
				img = getResources().getDrawable(R.drawable.icon_pass);
				img.setBounds(0, 0, img.getMinimumWidth(),
						img.getMinimumHeight());
				tv_txt4.setCompoundDrawables(null, null, img, null);
			} else {
				img = getResources().getDrawable(R.drawable.icon_warning);
				img.setBounds(0, 0, img.getMinimumWidth(),
						img.getMinimumHeight());
				tv_txt4.setCompoundDrawables(null, null, img, null);
			}

			// 时段
			 String TIMESPANS = data.get("TIMESPANS");
			if (!TextUtils.isEmpty(TIMESPANS)) {
				// Time spans arrive joined by underscores and are shown separated by " | ".
				tv_txt5.setText("时段：" + TIMESPANS.replace("_", " | "));
			} else {
				tv_txt5.setText("时段：" + "暂无");
			}
			// Pass or warning depends on whether Constant.isTimeZoneIn finds the current time
			// inside TIMESPANS.
			if (Constant.isTimeZoneIn(TIMESPANS)) {
				img = getResources().getDrawable(R.drawable.icon_pass);
				img.setBounds(0, 0, img.getMinimumWidth(),
						img.getMinimumHeight());
				tv_txt5.setCompoundDrawables(null, null, img, null);
			} else {
				img = getResources().getDrawable(R.drawable.icon_warning);
				img.setBounds(0, 0, img.getMinimumWidth(),
						img.getMinimumHeight());
				tv_txt5.setCompoundDrawables(null, null, img, null);
			}

			// 项目
			String ITEMS = data.get("ITEMS");
			if (!TextUtils.isEmpty(ITEMS)) {
				// ITEMS alternates values with other tokens, and only the tokens at even indexes
				// are shown, e.g. "A_x_B_y" yields "A、B".
				String[] itemStrings = ITEMS.split("_");
				StringBuilder sBuilder = new StringBuilder();
				for (int i = 0; i < itemStrings.length; i += 2) {
					sBuilder.append(itemStrings[i]).append("、");
				}
				String content = sBuilder.toString();
				// Drops the trailing separator; the list is non-empty here, so at least one
				// separator is always present to remove.
				content = content.substring(0, content.length() - 1);
				tv_txt6.setText("项目：" + content);
			} else {
				tv_txt6.setText("项目：" + "暂无");
			}
			// Pass or warning depends on Constant.isItemIn for the raw ITEMS string and this
			// context.
			if (Constant.isItemIn(ITEMS, context)) {
				img = getResources().getDrawable(R.drawable.icon_pass);
				img.setBounds(0, 0, img.getMinimumWidth(),
						img.getMinimumHeight());
				tv_txt6.setCompoundDrawables(null, null, img, null);
			} else {
				img = getResources().getDrawable(R.drawable.icon_warning);
				img.setBounds(0, 0, img.getMinimumWidth(),
						img.getMinimumHeight());
				tv_txt6.setCompoundDrawables(null, null, img, null);
			}

			tv_txt7.setText("发卡单位：" + data.get("CLUB"));
			String CLUBNAME = data.get("CLUB");
			// The card's club matches only if it equals the stored club name after trimming the
			// stored value; a missing club or stored name shows the warning icon.
			if (CLUBNAME != null && CLUBNAME.equals(spPreferences.getString("clubname", "").trim())) {
				img = getResources().getDrawable(R.drawable.icon_pass);
				img.setBounds(0, 0, img.getMinimumWidth(),
						img.getMinimumHeight());
				tv_txt7.setCompoundDrawables(null, null, img, null);
			} else {
				img = getResources().getDrawable(R.drawable.icon_warning);
				img.setBounds(0, 0, img.getMinimumWidth(),
						img.getMinimumHeight());
				tv_txt7.setCompoundDrawables(null, null, img, null);
			}

			btn_use.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The preference decides whether a locker number must be entered before the
					// card is used.
					isLockShow = spPreferences.getBoolean("isLock", true);
					if (isLockShow) {
						view3 = LayoutInflater.from(MainActivity2.this).inflate(R.layout.layout_lock, null);
						popupWindow3 = new PopupWindow(view3, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
						popupWindow3.setOutsideTouchable(true);
						popupWindow3.setBackgroundDrawable(new BitmapDrawable());
						popupWindow3.setAnimationStyle(R.style.popupAnimation);
						popupWindow3.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
						final EditText et_lock = (EditText) view3.findViewById(R.id.et_lock);
						Button btn_back = (Button) view3.findViewById(R.id.btn_back);
						Button btn_next = (Button) view3.findViewById(R.id.btn_next);

						btn_back.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								popupWindow3.dismiss();
							}

						});

						btn_next.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// An empty locker number keeps the popup open with a toast; a
								// non-empty one closes it and starts the card-selection request.
								String lockNum = et_lock.getText().toString().trim();
								if (TextUtils.isEmpty(lockNum)) {
									Toast.makeText(MainActivity2.this, "请输入手牌号!", Toast.LENGTH_SHORT).show();
								} else {
									popupWindow3.dismiss();
									// Passes card guid, member guid, operator guid, operator token
									// and locker number, in the order SelectedClubCardAsyncTask
									// maps them to request keys.
									new SelectedClubCardAsyncTask().execute(data.get("CARDGUID"), data.get("SUB_GUID"), Constant.GUID,
											Constant.UTOKEN, lockNum);
								}
							}
						});

						popupWindow3.showAtLocation(et_lock, Gravity.CENTER, 0, 0);

					} else {
						// Without the locker prompt the same request is sent with an empty locker
						// number.
						new SelectedClubCardAsyncTask().execute(data.get("CARDGUID"), data.get("SUB_GUID"), Constant.GUID,
								Constant.UTOKEN, "");
					}
					
				}
			});
			
			img_header.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Constant.isDebug) {
						Toast.makeText(MainActivity2.this, "点击!", Toast.LENGTH_SHORT).show();

					}
					// Shows the member photo full screen from the same URL as the thumbnail, with
					// the same image options.
					view2 = LayoutInflater.from(MainActivity2.this).inflate(R.layout.image_pop_card, null);
					popupWindow2 = new PopupWindow(view2, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
					popupWindow2.setBackgroundDrawable(new BitmapDrawable());
					popupWindow2.setAnimationStyle(R.style.popupAnimation);
					ImageView img_big = (ImageView) view2.findViewById(R.id.img_big);
					imageLoader.displayImage(Constant.IMG_HEADER_ADDR + data.get("SUB_PHOTOURL"), img_big, options, animateFirstListener);
					img_big.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popupWindow2.dismiss();
						}
					});
					popupWindow2.showAtLocation(img_big, Gravity.CENTER, 0, 0);
				}
			});
			
			return convertView;
		}

	}

	/**
	 * Sends a scanned code as a leave lookup and lists the member's visit records, each of which
	 * can be checked out.
	 */
	class LeaveClubAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			AndroidTools.showProgressDialog(MainActivity2.this);
		}

		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
			// As with entrance, the popup is built on success and failure alike; the list or a
			// status message fills it.
			view = LayoutInflater.from(MainActivity2.this).inflate(
					R.layout.layout_signout, null);
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.popupAnimation);
			ImageButton btn_signout_back = (ImageButton) view
					.findViewById(R.id.btn_signout_back);
			ListView signoutList = (ListView) view
					.findViewById(R.id.signoutList);
			final TextView tv_sign_title = (TextView) view
					.findViewById(R.id.tv_sign_title);
			btn_signout_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					continuePreview();
				}
			});
			// 使用列表数据
			if (dataLeaveClubList != null && dataLeaveClubList.size() > 0) {
				tv_sign_title.setVisibility(View.GONE);
				SignOutAdapter adapter = new SignOutAdapter(dataLeaveClubList,
						MainActivity2.this);
				signoutList.setAdapter(adapter);
			} else {
				tv_sign_title.setVisibility(View.VISIBLE);
				// The leave service uses its own status codes: 1 no permission, 2 other error, 3
				// member not found, 4 code expired, anything else other error.
				if ("1".equals(retCode)) {
					tv_sign_title.setText("没有权限（已停用）");
				} else if ("2".equals(retCode)) {
					tv_sign_title.setText("其他错误");
				} else if ("3".equals(retCode)) {
					tv_sign_title.setText("主体不存在");
				} else if ("4".equals(retCode)) {
					tv_sign_title.setText("二维码失效（主体TOKEN 过期或错误）");
				} else {
					tv_sign_title.setText("其他错误");
				}

			}
			popupWindow.showAtLocation(btn_signout_back, Gravity.CENTER, 0, 0);
			AndroidTools.cancleProgressDialog(MainActivity2.this);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Uses the same three request keys as the entrance request.
			String[] keys = { "scanResult", "operatorGuid", "operatorToken" };
			String[] values = { params[0], params[1], params[2] };
			getSoapResultLeaveClub("LeaveClub", keys, values);

			if ("0".equals(retCode)) {
				return true;
			}
			// token判断
			isTokenInvalid = AndroidTools.checkIsTokenValid("LeaveClub", keys,
					values, 2);
			return false;

		}

	}

	// 网络请求
	public static HashMap<String, String> getSoapResultForEntranceSign(
			String webMethed, String[] cardGivePropertyName,
			String[] cardGivePropertyValue) {
		// Builds a SOAP 1.1 request for the given method with the name/value pairs in order, adds
		// a credentials header, calls the service and stores the reply's status in retCode and its
		// card rows in dataArrayList. The returned map is never filled; results travel only
		// through these static fields.
		HashMap<String, String> hashmap = new HashMap<String, String>();

		String SOAP_ACTION = Constant.NAMESPACE + webMethed;
		// Names and values are paired by index, so different lengths abort with a log entry and a
		// null return, before any network call.
		if (cardGivePropertyName.length == cardGivePropertyValue.length) {
			SoapObject request = new SoapObject(Constant.NAMESPACE, webMethed);
			for (int i = 0; i < cardGivePropertyName.length; i++) {
				request.addProperty(cardGivePropertyName[i],
						cardGivePropertyValue[i]);
			}
			// The header element wraps UserName and PassWord children filled from Constant.
			Element[] header = new Element[1];
			header[0] = new Element().createElement(Constant.NAMESPACE,
					"MySoapHeader");
			Element uname = new Element().createElement(Constant.NAMESPACE,
					"UserName");
			uname.addChild(Node.TEXT, Constant.SOAP_HEADER_NAME);
			header[0].addChild(Node.ELEMENT, uname);
			Element psw = new Element().createElement(Constant.NAMESPACE,
					"PassWord");
			psw.addChild(Node.TEXT, Constant.SOAP_HEADER_PWD);
			header[0].addChild(Node.ELEMENT, psw);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.headerOut = header;
			envelope.bodyOut = request;
			// Sets the envelope up for a .NET-style web service, which expects this encoding of
			// parameters.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "UTF-8";
			HttpTransportSE se = new HttpTransportSE(Constant.SERVICEURL,
					Constant.TIME_OUT);
			if (Constant.isDebug) {
				if (Constant.SERVICE_NS == null || "".equals(Constant.SERVICE_NS)) {
					System.out.println("------>the url is not get yet.");
				}
			}
			try {
				se.call(SOAP_ACTION, envelope);
				// A null response leaves retCode and the list as they were.
				if (envelope.getResponse() != null) {
					SoapObject detail = (SoapObject) envelope.getResponse();
					// The first property holds the result container: its "VALUE" property is the
					// status and its remaining properties are the rows.
					SoapObject soapChilds = (SoapObject) detail.getProperty(0);
					retCode = soapChilds.getProperty("VALUE").toString();
					// 签到信息
					if (dataArrayList != null) {
						// Emptying the old list means a reply without rows leaves an empty list
						// behind, so the popup shows the message instead of stale cards.
						dataArrayList.clear();
					}
					// Subtracts the status property, e.g. 4 properties give a count of 3 rows read
					// from indexes 1 to 3.
					int count = soapChilds.getPropertyCount() - 1;
					if (count > 0) {

						// A fresh list is allocated for each reply with rows, so adapters from
						// earlier popups keep their own list.
						dataArrayList = new ArrayList<HashMap<String, String>>();
						for (int i = 1; i < count + 1; i++) {
							SoapObject soapItemsObject = (SoapObject) soapChilds
									.getProperty(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("CARDGUID", soapItemsObject.getProperty("CARDGUID").toString());
							map.put("CARDKINDNAME", soapItemsObject.getProperty("CARDKINDNAME").toString());
							map.put("STATE", soapItemsObject.getProperty("STATE").toString());
							map.put("SUB_GUID", soapItemsObject.getProperty("SUB_GUID").toString());
							map.put("SUB_NAME", soapItemsObject.getProperty("SUB_NAME").toString());
							map.put("SUB_PASSPORTNUM", soapItemsObject.getProperty("SUB_PASSPORTNUM").toString());
							map.put("SUB_SEARCHID", soapItemsObject.getProperty("SUB_SEARCHID").toString());
							map.put("SUB_PHOTOURL", soapItemsObject.getProperty("SUB_PHOTOURL").toString());
							map.put("CLUB", soapItemsObject.getProperty("CLUB").toString());
							map.put("CLUBGUID", soapItemsObject.getProperty("CLUBGUID").toString());
							map.put("REMARK", soapItemsObject.getProperty("REMARK").toString());
							map.put("DAYS", soapItemsObject.getProperty("DAYS").toString());
							map.put("TIMES", soapItemsObject.getProperty("TIMES").toString());
							map.put("BALANCE", soapItemsObject.getProperty("BALANCE").toString());
							map.put("TIMESPANS", soapItemsObject.getProperty("TIMESPANS").toString());
							map.put("ITEMS", soapItemsObject.getProperty("ITEMS").toString());
							map.put("WEEKS", soapItemsObject.getProperty("WEEKS").toString());

							dataArrayList.add(map);
						}
					}
				}
			} catch (Exception e) {
				// A failure clears retCode, so the caller reports it instead of the previous result.
				e.printStackTrace();
				retCode = null;
				return hashmap;
			}

		} else {
			Log.e(Constant.DEBUG, "传入参数的属性和值不一致!");
			return null;
		}
		// Reached after a successful call or a null response; the map is empty in both cases.
		return hashmap;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens an exit confirmation instead of closing the screen; confirming finishes the
		// activity and ends the process with System.exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("确定退出程序")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainActivity2.this.finish();
							System.exit(0);
						}
					}).setNegativeButton("取消", null);
			AlertDialog dialog = builder.create();
			dialog.show();
			// 已处理返回键，等待用户确认
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 退场数据适配器
	public class SignOutAdapter extends BaseAdapter {
		/**
		 * Visit-record rows from the leave reply, with the keys filled in getSoapResultLeaveClub.
		 */
		ArrayList<HashMap<String, String>> datas;
		Context context;

		public SignOutAdapter(ArrayList<HashMap<String, String>> datas,
				Context context) {
			this.datas = datas;
			this.context = context;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Like SignAdapter, a new row view is inflated for every position.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.unentrance_card_template, null);
			TextView tv_entrance_title = (TextView) convertView
					.findViewById(R.id.tv_entrance_title);
			TextView tv_txt1 = (TextView) convertView
					.findViewById(R.id.tv_txt1);
			TextView tv_txt2 = (TextView) convertView
					.findViewById(R.id.tv_txt2);
			TextView tv_txt3 = (TextView) convertView
					.findViewById(R.id.tv_txt3);
			TextView tv_txt4 = (TextView) convertView
					.findViewById(R.id.tv_txt4);
			TextView tv_txt5 = (TextView) convertView
					.findViewById(R.id.tv_txt5);
			TextView tv_txt6 = (TextView) convertView
					.findViewById(R.id.tv_txt6);
			ImageView img_header = (ImageView) convertView
					.findViewById(R.id.img_header);
			Button btn_use = (Button) convertView.findViewById(R.id.btn_use);

			final HashMap<String, String> data = datas.get(position);
			imageLoader.displayImage(Constant.IMG_HEADER_ADDR
					+ data.get("SUB_PHOTOURL"), img_header, options,
					animateFirstListener);
			tv_entrance_title.setText(data.get("NAME"));
			tv_txt1.setText("手牌号：" + data.get("LOCKERNUM"));
			tv_txt2.setText("入场时间：" + data.get("ARRIVALTIME"));
			String leavetime = data.get("LEAVETIME");
			// A missing leave time, as judged by checkIfNULL, means the visit has not been checked
			// out yet and is shown as such.
			if (AndroidTools.checkIfNULL(leavetime)) {
				tv_txt3.setText("离场时间：" + "尚未退签");
			} else {
				tv_txt3.setText("离场时间：" + leavetime);
			}
			String SUB_PASSPORTNUM = data.get("SUB_PASSPORTNUM");
			if (AndroidTools.checkIfNULL(SUB_PASSPORTNUM)) {
				SUB_PASSPORTNUM = "暂无证件号";
			}
			tv_txt4.setText(data.get("SUB_NAME") + "(" + SUB_PASSPORTNUM + ")");
			tv_txt5.setText("主体识别号：" + data.get("SUB_SEARCHID"));
			tv_txt6.setText("储值余额：" + data.get("SUB_BALANCE"));

			btn_use.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks out this visit by its use-record guid with the operator guid and
					// token, in the parameter order of SelectedCardCheckOutAsyncTask.
					new SelectedCardCheckOutAsyncTask().execute(
							data.get("USERECORDGUID"), Constant.GUID,
							Constant.UTOKEN);

				}
			});
			
			img_header.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Constant.isDebug) {
						Toast.makeText(MainActivity2.this, "点击!", Toast.LENGTH_SHORT).show();

					}
					view2 = LayoutInflater.from(MainActivity2.this).inflate(R.layout.image_pop_card, null);
					popupWindow2 = new PopupWindow(view2, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
					popupWindow2.setBackgroundDrawable(new BitmapDrawable());
					popupWindow2.setAnimationStyle(R.style.popupAnimation);
					ImageView img_big = (ImageView) view2.findViewById(R.id.img_big);
					imageLoader.displayImage(Constant.IMG_HEADER_ADDR + data.get("SUB_PHOTOURL"), img_big, options, animateFirstListener);
					img_big.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popupWindow2.dismiss();
						}
					});
					popupWindow2.showAtLocation(img_big, Gravity.CENTER, 0, 0);
				}
			});
			return convertView;
		}

	}

	// 退场获取软件端列表
	public static HashMap<String, String> getSoapResultLeaveClub(
			String webMethed, String[] cardGivePropertyName,
			String[] cardGivePropertyValue) {
		// Same request construction as the entrance helper, but the rows are visit records stored
		// in dataLeaveClubList with their own keys, including LOCKERNUM, ARRIVALTIME, LEAVETIME
		// and USERECORDGUID.
		HashMap<String, String> hashmap = new HashMap<String, String>();

		String SOAP_ACTION = Constant.NAMESPACE + webMethed;
		if (cardGivePropertyName.length == cardGivePropertyValue.length) {
			SoapObject request = new SoapObject(Constant.NAMESPACE, webMethed);
			for (int i = 0; i < cardGivePropertyName.length; i++) {
				request.addProperty(cardGivePropertyName[i],
						cardGivePropertyValue[i]);
			}
			Element[] header = new Element[1];
			header[0] = new Element().createElement(Constant.NAMESPACE,
					"MySoapHeader");
			Element uname = new Element().createElement(Constant.NAMESPACE,
					"UserName");
			uname.addChild(Node.TEXT, Constant.SOAP_HEADER_NAME);
			header[0].addChild(Node.ELEMENT, uname);
			Element psw = new Element().createElement(Constant.NAMESPACE,
					"PassWord");
			psw.addChild(Node.TEXT, Constant.SOAP_HEADER_PWD);
			header[0].addChild(Node.ELEMENT, psw);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.headerOut = header;
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "UTF-8";
			HttpTransportSE se = new HttpTransportSE(Constant.SERVICEURL,
					Constant.TIME_OUT);
			if (Constant.isDebug) {
				if (Constant.SERVICE_NS == null || "".equals(Constant.SERVICE_NS)) {
					System.out.println("------>the url is not get yet.");
				}
			}
			try {
				se.call(SOAP_ACTION, envelope);
				if (envelope.getResponse() != null) {
					SoapObject detail = (SoapObject) envelope.getResponse();
					SoapObject soapChilds = (SoapObject) detail.getProperty(0);
					retCode = soapChilds.getProperty("VALUE").toString();

					// dataLeaveClubList
					if (dataLeaveClubList != null) {
						// Emptied before reading, so a reply without rows leaves an empty list and
						// the leave popup shows the status message.
						dataLeaveClubList.clear();
					}
					int count = soapChilds.getPropertyCount() - 1;
					if (count > 0) {

						dataLeaveClubList = new ArrayList<HashMap<String, String>>();
						for (int i = 1; i < count + 1; i++) {
							SoapObject soapItemsObject = (SoapObject) soapChilds
									.getProperty(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("NAME", soapItemsObject.getProperty("NAME")
									.toString());
							map.put("LOCKERNUM",
									soapItemsObject.getProperty("LOCKERNUM")
											.toString());
							map.put("ARRIVALTIME", soapItemsObject
									.getProperty("ARRIVALTIME").toString());
							map.put("LEAVETIME", soapItemsObject
									.getProperty("LEAVETIME").toString());
							map.put("SUB_NAME",
									soapItemsObject.getProperty("SUB_NAME")
											.toString());
							map.put("SUB_PASSPORTNUM", soapItemsObject
									.getProperty("SUB_PASSPORTNUM").toString());
							map.put("SUB_SEARCHID",
									soapItemsObject.getProperty("SUB_SEARCHID")
											.toString());
							map.put("SUB_PHOTOURL",
									soapItemsObject.getProperty("SUB_PHOTOURL")
											.toString());

							map.put("SUB_BALANCE",
									soapItemsObject.getProperty("SUB_BALANCE")
											.toString());
							map.put("USERECORDGUID",
									soapItemsObject.getProperty("USERECORDGUID")
											.toString());

							dataLeaveClubList.add(map);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				retCode = null;
				// On a failed call the list is emptied too, so the popup shows the error text
				// rather than earlier records.
				if (dataLeaveClubList != null) {
					dataLeaveClubList.clear();
				}
				return hashmap;
			}

		} else {
			Log.e(Constant.DEBUG, "传入参数的属性和值不一致!");
			return null;
		}
		return hashmap;
	}

	// 退场
	class SelectedCardCheckOutAsyncTask extends
			AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			AndroidTools.showProgressDialog(MainActivity2.this);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success a full-screen confirmation is shown; on failure a toast reports retCode 1
			// as no permission and anything else as other error.
			if (result) {
				view1 = LayoutInflater.from(MainActivity2.this).inflate(
						R.layout.layout_signout_success, null);
				popupWindow1 = new PopupWindow(view1,
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
						true);
				popupWindow1.setOutsideTouchable(true);
				popupWindow1.setBackgroundDrawable(new BitmapDrawable());
				popupWindow1.setAnimationStyle(R.style.popupAnimation);
				ImageButton btn_signout_success_back = (ImageButton) view1
						.findViewById(R.id.btn_signout_success_back);
				btn_signout_success_back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow1.dismiss();
						// Closing the confirmation also closes the visit list under it and resumes
						// scanning.
						popupWindow.dismiss();
						continuePreview();
					}
				});

				Toast.makeText(MainActivity2.this, "退签成功！", Toast.LENGTH_SHORT)
						.show();
				popupWindow1.showAtLocation(btn_signout_success_back,
						Gravity.CENTER, 0, 0);
			} else {
				if ("1".equals(retCode)) {
					Toast.makeText(MainActivity2.this, "没有权限！",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MainActivity2.this, "其他错误！",
							Toast.LENGTH_SHORT).show();
				}
				// After a failed checkout the stored token-check result decides, inside
				// tokenInvaidToOtherAct, whether another screen is opened.
				AndroidTools.tokenInvaidToOtherAct(isTokenInvalid,
						MainActivity2.this);
			}

			AndroidTools.cancleProgressDialog(MainActivity2.this);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// SelectedCardCheckOut(string useRecordGuid, string operatorGuid,
			// string operatorToken)
			String[] keys = { "useRecordGuid", "operatorGuid", "operatorToken" };
			// Expects params in the order use-record guid, operator guid, operator token.
			String[] values = { params[0], params[1], params[2] };
			// The request goes through getSoapResultSelectedClubCard, which sets retCode from the
			// reply's VALUE; only that status is used by this task.
			getSoapResultSelectedClubCard("SelectedCardCheckOut", keys,
					values);
			if ("0".equals(retCode)) {
				return true;
			}
			// token判断
			isTokenInvalid = AndroidTools.checkIsTokenValid(
					"SelectedCardCheckOut", keys, values, 2);
			return false;
		}
	}

	// 退签请求，只取返回状态码
	public static HashMap<String, String> getSoapResultSelectedCardCheckOut(
			String webMethed, String[] cardGivePropertyName,
			String[] cardGivePropertyValue) {
		// Builds and sends the request exactly as the other helpers do and leaves every static
		// list untouched.
		HashMap<String, String> hashmap = new HashMap<String, String>();
		String SOAP_ACTION = Constant.NAMESPACE + webMethed;
		if (cardGivePropertyName.length == cardGivePropertyValue.length) {
			SoapObject request = new SoapObject(Constant.NAMESPACE, webMethed);
			for (int i = 0; i < cardGivePropertyName.length; i++) {
				request.addProperty(cardGivePropertyName[i],
						cardGivePropertyValue[i]);
			}
			Element[] header = new Element[1];
			header[0] = new Element().createElement(Constant.NAMESPACE,
					"MySoapHeader");
			Element uname = new Element().createElement(Constant.NAMESPACE,
					"UserName");
			uname.addChild(Node.TEXT, Constant.SOAP_HEADER_NAME);
			header[0].addChild(Node.ELEMENT, uname);
			Element psw = new Element().createElement(Constant.NAMESPACE,
					"PassWord");
			psw.addChild(Node.TEXT, Constant.SOAP_HEADER_PWD);
			header[0].addChild(Node.ELEMENT, psw);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.headerOut = header;
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "UTF-8";
			HttpTransportSE se = new HttpTransportSE(Constant.SERVICEURL,
					Constant.TIME_OUT);
			if (Constant.isDebug) {
				if (Constant.SERVICE_NS == null || "".equals(Constant.SERVICE_NS)) {
					System.out.println("------>the url is not get yet.");
				}
			}
			try {
				se.call(SOAP_ACTION, envelope);
				if (envelope.getResponse() != null) {
					SoapObject detail = (SoapObject) envelope.getResponse();
					SoapObject soapChilds = (SoapObject) detail.getProperty(0);
					retCode = soapChilds.getProperty("VALUE").toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
				retCode = null;
				return hashmap;
			}
		} else {
			Log.e(Constant.DEBUG, "传入参数的属性和值不一致!");
			// A names/values length mismatch returns null without calling the service.
			return null;
		}
		return hashmap;
	}

	/**
	 * Re-arms auto-focus only while frames are being delivered; once previewing turns false, the
	 * one-second focus loop stops.
	 */
	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			if (previewing)
				mCamera.autoFocus(autoFocusCB);
		}
	};

	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Reads the current preview size so the raw frame can be wrapped at its real
			// dimensions.
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			// "Y800" treats the buffer as 8-bit grayscale, so the scanner reads the luminance
			// plane at the start of the preview frame.
			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);

			// Returns the number of symbols found in the frame; zero means keep receiving frames.
			int result = scanner.scanImage(barcode);

			if (result != 0) {
				// Preview and callback are stopped before handling the result, so no further
				// frames are decoded while a request or popup is pending.
				previewing = false;
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();

				SymbolSet syms = scanner.getResults();
				// Each decoded symbol is checked in turn; an invalid code or missing network
				// restarts scanning and leaves the loop.
				for (Symbol sym : syms) {
					String result2 = processScanResult(sym.getData());
					if (null == result2) {
						// 不是有效二维码，继续扫描
						barcodeScanned = true;
						
						// barcodeScanned is set just before, because continuePreview restarts the
						// camera only while that flag is true.
						continuePreview();
						break;
					} else {
						// Without a network no request is sent and scanning goes on.
						if (!AndroidTools.chenckNetworkState(MainActivity2.this)) {
							Toast.makeText(MainActivity2.this, "请检查网络连接!", Toast.LENGTH_SHORT).show();
							barcodeScanned = true;
							continuePreview();
							break;
						}
					}

					// tabCode picks the request: 0 starts an entrance sign-in, 1 a leave lookup,
					// with the stripped code and the operator guid and token loaded in onResume.
					if (tabCode == 0) {
						new EntranceSignAsyncTask().execute(result2, Constant.GUID, Constant.UTOKEN);
					} else if (tabCode == 1) {
						
						new LeaveClubAsyncTask().execute(result2, Constant.GUID, Constant.UTOKEN);
					} else {
						Toast.makeText(MainActivity2.this, "传值出错!", Toast.LENGTH_SHORT).show();
					}

					// Marks the preview as stopped so a later continuePreview, from a popup's back
					// button or a tab press, can restart it.
					barcodeScanned = true;

				}
			}
		}
	};

	// 会员使用适配器
	public class SignSuccessAdapter extends BaseAdapter {
		/**
		 * Packed course strings from signSuccessArrayList, one per row.
		 */
		ArrayList<String> datas2;
		Context context;

		public SignSuccessAdapter(ArrayList<String> datas2, Context context) {
			this.datas2 = datas2;
			this.context = context;
		}

		@Override
		public int getCount() {
			return datas2.size();
		}

		@Override
		public Object getItem(int position) {
			return datas2.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(context).inflate(R.layout.sign_ret_template, null);
			TextView tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
			TextView tv_end_time = (TextView) convertView.findViewById(R.id.tv_end_time);
			ImageView img_course_type = (ImageView) convertView.findViewById(R.id.img_course_type);
			TextView tv_detailclass = (TextView) convertView.findViewById(R.id.tv_detailclass);
			ImageView tv_course_type = (ImageView) convertView.findViewById(R.id.tv_course_type);
			ImageView img_course_others = (ImageView) convertView.findViewById(R.id.img_course_others);
			TextView tv_detailaddr = (TextView) convertView.findViewById(R.id.tv_detailaddr);
			TextView tv_course_others = (TextView) convertView.findViewById(R.id.tv_course_others);

			// Fields by index: 0 class type, 1 place or trainer, 2 seat number, 3 class name, 4
			// class time, 5 class date, 6 sign flag, 7 sign time.
			String[] dataString = datas2.get(position).split("&#&");
			String CLASSTIME = dataString[4];
			if (!AndroidTools.checkIfNULL(CLASSTIME)) {
				// The class time is split on "-", e.g. "09:00-10:00" shows "09:00" as start and
				// "10:00" as end.
				tv_start_time.setText(CLASSTIME.split("-")[0]);
				tv_end_time.setText(CLASSTIME.split("-")[1]);
			} else {
				tv_start_time.setText("暂无");
				tv_end_time.setText("暂无");
			}
			// CLASSTYPE 1 团课，其他为私教课
			if ("1".equals(dataString[0])) {
				img_course_type
						.setBackgroundResource(R.drawable.icon_lessons_group_s);
				tv_course_type
						.setBackgroundResource(R.drawable.icon_status_club_s_grey);
				String SEAT_NUM = dataString[2];
				if (AndroidTools.checkIfNULL(SEAT_NUM)) {
					tv_course_others.setText("位置号：" + "--");
				} else {
					tv_course_others.setText("位置号：" + SEAT_NUM);
				}
			} else {
				img_course_type
						.setBackgroundResource(R.drawable.icon_lessons_pt_s);
				tv_course_type
						.setBackgroundResource(R.drawable.icon_status_trainer_s_grey);
				// Non-group classes have no seat, so both the seat text and its icon are hidden.
				tv_course_others.setVisibility(View.GONE);
				img_course_others.setVisibility(View.GONE);

			}

			// Shows the class name and, from index 1, the place or trainer.
			tv_detailclass.setText(dataString[3]);
			tv_detailaddr.setText(dataString[1]);

			return convertView;
		}

	}

	/**
	 * Uses a chosen card to sign the member in and, on success, lists the courses returned for the
	 * member.
	 */
	class SelectedClubCardAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			AndroidTools.showProgressDialog(MainActivity2.this);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success a popup shows "signed in" and the course list, which is hidden when the
			// reply carried no courses.
			if (result) {
				Toast.makeText(MainActivity2.this, "签到成功！", Toast.LENGTH_SHORT).show();
				view1 = LayoutInflater.from(MainActivity2.this).inflate(R.layout.layout_sign_success, null);
				popupWindow1 = new PopupWindow(view1, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
				popupWindow1.setOutsideTouchable(true);
				popupWindow1.setBackgroundDrawable(new BitmapDrawable());
				popupWindow1.setAnimationStyle(R.style.popupAnimation);
				TextView tv_sign_title = (TextView) view1.findViewById(R.id.tv_sign_title);
				tv_sign_title.setText("签到成功！");
				ImageButton btn_sign_success_back = (ImageButton) view1.findViewById(R.id.btn_sign_success_back);
				ListView signOkList = (ListView) view1.findViewById(R.id.signOkList);
				btn_sign_success_back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow1.dismiss();
						// Closing the success popup also closes the card list under it and resumes
						// scanning.
						popupWindow.dismiss();
						continuePreview();
					}
				});
				if (signSuccessArrayList != null && signSuccessArrayList.size() != 0) {
					SignSuccessAdapter adapter = new SignSuccessAdapter(signSuccessArrayList, MainActivity2.this);
					signOkList.setAdapter(adapter);
				} else {
					signOkList.setVisibility(View.GONE);
				}
				popupWindow1.showAtLocation(tv_sign_title, Gravity.CENTER, 0, 0);

			} else {
				// Status 1 reports a card in an abnormal state or with too few uses left, 2 no
				// permission, anything else other error.
				if ("1".equals(retCode)) {
					Toast.makeText(MainActivity2.this, "会员卡处于非正常状态 或者次数不足！",
							Toast.LENGTH_SHORT).show();
				} else if ("2".equals(retCode)) {
					Toast.makeText(MainActivity2.this, "没有权限！", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(MainActivity2.this, "其他错误！", Toast.LENGTH_SHORT)
							.show();
				}
				AndroidTools.tokenInvaidToOtherAct(isTokenInvalid,
						MainActivity2.this);
			}
			AndroidTools.cancleProgressDialog(MainActivity2.this);

		}

		@Override
		protected Boolean doInBackground(String... params) {
			// SelectedClubCard(string clubCardGuid, string subjectGuid, string
			// operatorGuid, string operatorToken, string lockerNum)
			String[] keys = { "clubCardGuid", "subjectGuid", "operatorGuid",
					"operatorToken", "lockerNum" };

			// Expects five params: card guid, member guid, operator guid, operator token and
			// locker number, which may be empty.
			String[] values = { params[0], params[1], params[2], params[3],
					params[4] };
			getSoapResultSelectedClubCard("SelectedClubCard", keys, values);
			if ("0".equals(retCode)) {
				return true;
			}
			// token判断
			isTokenInvalid = AndroidTools.checkIsTokenValid("SelectedClubCard",
					keys, values, 2);
			return false;

		}
	}

	/**
	 * Sends a card-selection or checkout request with the shared header and status handling; when
	 * the reply has rows, they are stored both as maps in dataSignList and as packed strings in
	 * signSuccessArrayList.
	 */
	public static HashMap<String, String> getSoapResultSelectedClubCard(String webMethed, String[] cardGivePropertyName,
			String[] cardGivePropertyValue) {
		HashMap<String, String> hashmap = new HashMap<String, String>();
		String SOAP_ACTION = Constant.NAMESPACE + webMethed;
		if (cardGivePropertyName.length == cardGivePropertyValue.length) {
			SoapObject request = new SoapObject(Constant.NAMESPACE, webMethed);
			for (int i = 0; i < cardGivePropertyName.length; i++) {
				request.addProperty(cardGivePropertyName[i], cardGivePropertyValue[i]);
			}
			Element[] header = new Element[1];
			header[0] = new Element().createElement(Constant.NAMESPACE, "MySoapHeader");
			Element uname = new Element().createElement(Constant.NAMESPACE, "UserName");
			uname.addChild(Node.TEXT, Constant.SOAP_HEADER_NAME);
			header[0].addChild(Node.ELEMENT, uname);
			Element psw = new Element().createElement(Constant.NAMESPACE, "PassWord");
			psw.addChild(Node.TEXT, Constant.SOAP_HEADER_PWD);
			header[0].addChild(Node.ELEMENT, psw);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.headerOut = header;
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "UTF-8";
			HttpTransportSE se = new HttpTransportSE(Constant.SERVICEURL, Constant.TIME_OUT);
			if (Constant.isDebug) {
				if (Constant.SERVICE_NS == null || "".equals(Constant.SERVICE_NS)) {
					System.out.println("------>the url is not get yet.");
				}
			}
			try {
				se.call(SOAP_ACTION, envelope);
				if (envelope.getResponse() != null) {
					SoapObject detail = (SoapObject) envelope.getResponse();
					SoapObject soapChilds = (SoapObject) detail.getProperty(0);
					retCode = soapChilds.getProperty("VALUE").toString();
					// 清空上次返回的课程，没有课程的回复不显示旧列表
					if (signSuccessArrayList != null) {
						signSuccessArrayList.clear();
					}
					// As in the other helpers, the first property is the status, so the rows sit
					// at indexes 1 to count.
					int count = soapChilds.getPropertyCount() - 1;
					if (count > 0) {
						if (dataSignList != null) {
							dataSignList.clear();
						}
						dataSignList = new ArrayList<HashMap<String, String>>();
						// A new list replaces the one emptied above, so the success popup lists
						// only the courses of this reply.
						signSuccessArrayList = new ArrayList<String>();
						for (int i = 1; i < count + 1; i++) {
							SoapObject soapItemsObject = (SoapObject) soapChilds.getProperty(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("CLASSTYPE", soapItemsObject.getProperty("CLASSTYPE").toString());
							map.put("PLACEORTRAINER", soapItemsObject.getProperty("PLACEORTRAINER").toString());
							map.put("SEAT_NUM", soapItemsObject.getProperty("SEAT_NUM").toString());
							map.put("CLASSNAME", soapItemsObject.getProperty("CLASSNAME").toString());
							map.put("CLASSTIME", soapItemsObject.getProperty("CLASSTIME").toString());
							map.put("CLASSDATE", soapItemsObject.getProperty("CLASSDATE").toString());
							map.put("IS_SIGN", soapItemsObject.getProperty("IS_SIGN").toString());
							map.put("SIGN_TIME", soapItemsObject.getProperty("SIGN_TIME").toString());

							dataSignList.add(map);
							// The separator must match the one SignSuccessAdapter splits on, and
							// the field order here fixes the indexes it reads.
							String splitsString = "&#&";
							String itemData = soapItemsObject.getProperty("CLASSTYPE").toString() + splitsString
									+ soapItemsObject.getProperty("PLACEORTRAINER").toString() + splitsString
									+ soapItemsObject.getProperty("SEAT_NUM").toString() + splitsString
									+ soapItemsObject.getProperty("CLASSNAME").toString() + splitsString
									+ soapItemsObject.getProperty("CLASSTIME").toString() + splitsString
									+ soapItemsObject.getProperty("CLASSDATE").toString() + splitsString
									+ soapItemsObject.getProperty("IS_SIGN").toString() + splitsString
									+ soapItemsObject.getProperty("SIGN_TIME").toString();
							signSuccessArrayList.add(itemData);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				retCode = null;
				return hashmap;
			}
		} else {
			Log.e(Constant.DEBUG, "传入参数的属性和值不一致!");
			return null;
		}
		return hashmap;
	}

}
