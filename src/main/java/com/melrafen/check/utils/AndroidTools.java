/*
 * Helpers shared by the screens: window setup, one progress dialog per activity, network and
 * version lookups, and the handling of an expired login. After a failed service call a screen can
 * recheck the login with checkIsTokenValid and hand its answer to tokenInvaidToOtherAct. That
 * method clears the stored login from both the preferences and Constant and returns to the login
 * screen.
 */
package com.melrafen.check.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melrafen.check.activity.LoginActivity;
import com.melrafen.check.activity.MainActivity;
import com.melrafen.check.application.MyApplication;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * 界面、网络和登录状态的常用方法
 */
public class AndroidTools {

	/**
	 * Weak keys let an activity that is gone drop out of the map without an explicit cancel.
	 */
	private static final Map<Activity, ProgressDialog> progressDialogs = new WeakHashMap<>();

	public static void setNoTitle(Activity activity) {
		// requestWindowFeature only works before the activity sets its content view, so both this
		// and setFullScreen belong early in onCreate.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static void setFullScreen(Activity activity) {
		setNoTitle(activity);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/** 沉浸式状态栏；view 是布局里留给状态栏的背景，按布局显示 */
	public static void xiaomiImmerse(Activity activity, View view) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	public static void showProgressDialog(Activity activity) {
		// Dismissing any earlier dialog first keeps at most one tracked per activity; otherwise
		// the older one would lose its map entry and stay on screen.
		cancleProgressDialog(activity);
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage("请稍候...");
		dialog.setCancelable(false);
		dialog.show();
		progressDialogs.put(activity, dialog);
	}

	public static void cancleProgressDialog(Activity activity) {
		ProgressDialog dialog = progressDialogs.remove(activity);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** 服务器的空值：null、空白、"null" 或 "anyType{}" */
	public static boolean checkIfNULL(String value) {
		return StringUtils.isEmpty(value) || "anyType{}".equals(value.trim());
	}

	public static boolean chenckNetworkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and a missing active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any lookup failure yields an empty name instead of an exception.
			return "";
		}
	}

	/**
	 * 一次调用失败后，用同一操作员的 guid 和 token 再问一次 GetAvailableClubItemList，没有回应时最多试 tries 次。
	 * 有回应且 VALUE 不是 "0" 时，登录已失效，返回 true。
	 */
	public static boolean checkIsTokenValid(String methodName, String[] keys, String[] values, int tries) {
		List<String> keyList = Arrays.asList(keys);
		// indexOf gives -1 for a missing name, so max picks whichever name is present; e.g. keys
		// {operatorGuid, x, operatorToken} give 0 and 2. With both names present the later one
		// wins.
		int guidIndex = Math.max(keyList.indexOf("operatorGuid"), keyList.indexOf("accountGuid"));
		int tokenIndex = Math.max(keyList.indexOf("operatorToken"), keyList.indexOf("token"));
		// Without both a guid and a token there is nothing to recheck, so the login is treated as
		// still valid.
		if (guidIndex < 0 || tokenIndex < 0) {
			return false;
		}
		SoapObject request = new SoapObject(Constant.NAMESPACE, "GetAvailableClubItemList");
		request.addProperty("operatorGuid", values[guidIndex]);
		request.addProperty("operatorToken", values[tokenIndex]);
		Element header = new Element().createElement(Constant.NAMESPACE, "MySoapHeader");
		Element userName = new Element().createElement(Constant.NAMESPACE, "UserName");
		userName.addChild(Node.TEXT, Constant.SOAP_HEADER_NAME);
		header.addChild(Node.ELEMENT, userName);
		Element password = new Element().createElement(Constant.NAMESPACE, "PassWord");
		password.addChild(Node.TEXT, Constant.SOAP_HEADER_PWD);
		header.addChild(Node.ELEMENT, password);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.headerOut = new Element[] { header };
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		// Each try reuses the same envelope; a tries value of zero or less sends nothing and
		// returns false.
		for (int i = 0; i < tries; i++) {
			try {
				new HttpTransportSE(Constant.SERVICEURL, Constant.TIME_OUT)
						.call(Constant.NAMESPACE + "GetAvailableClubItemList", envelope);
				SoapObject result = (SoapObject) ((SoapObject) envelope.getResponse()).getProperty(0);
				return !"0".equals(result.getProperty("VALUE").toString());
			} catch (Exception e) {
				LogUtils.printI(methodName + ": " + e.getMessage());
			}
		}
		return false;
	}

	/** 登录已失效时，清除保存的登录，回到登录界面，不留下扫码界面 */
	public static void tokenInvaidToOtherAct(boolean invalid, Activity activity) {
		if (!invalid) {
			return;
		}
		ToastUtil.show(activity, "登录已失效，请重新登录!", 3);
		SpUtils.put(activity, Constant.GUID_SP, "");
		SpUtils.put(activity, Constant.UTOKEN_SP, "");
		Constant.GUID = "";
		Constant.UTOKEN = "";
		MyApplication.finishActivity(MainActivity.getInstance());
		Intent intent = new Intent(activity, LoginActivity.class);
		// CLEAR_TASK together with NEW_TASK empties the back stack, so back cannot return to a
		// screen of the expired session.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}
}
