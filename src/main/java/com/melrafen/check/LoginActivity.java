/*
 * Takes a username and password and calls the web service method ClubClientClubAccountLogin over
 * SOAP on a background task. When the return code is "0", it stores the operator id, token, club
 * name and club id in shared preferences and in Constant, then opens CheckItemActivity with the
 * parsed member list. The parsed results live in static fields: getSoapResult fills them on the
 * worker thread, and doInBackground and onPostExecute read them once the call has returned. Codes
 * "1", "2" and "3" map to specific toasts, and anything else, including a null code after a failed
 * call, gets a generic error. The back key asks for confirmation before exiting the process.
 */
package com.melrafen.check;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melrafen.check.application.MyApplication;
import com.melrafen.check.utils.AndroidTools;
import com.melrafen.check.utils.Constant;

import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Static so the inner task's onPostExecute can write to it; it is assigned in onCreate before
	 * any login can start.
	 */
	static SharedPreferences sp;
	EditText etLoginUsername, etPwd;
	/**
	 * Each entry has the form NAME + "_" + GUID, as built in getSoapResult.
	 */
	static String[] dataArrayList; // 存取用户下的所有会馆
	Button bnLogin, login_showpass;
	/**
	 * Filled by getSoapResult on the background thread and read in onPostExecute on the main
	 * thread.
	 */
	static String OPERATORID, OPERATORTOKEN;
	private static String CLUBID;

	// 用于在登录时，存储服务器返回信息
	static String retCode;
	private static String CLUBNAME;
	View view_layout_bg;
	/**
	 * False means the password is masked; each tap on login_showpass flips it.
	 */
	boolean isPwdShow = false; // 用于记录密码显示状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidTools.setNoTitle(this);
		setContentView(R.layout.activity_login);
		view_layout_bg = findViewById(R.id.layout_bg);
		AndroidTools.xiaomiImmerse(this, view_layout_bg);
		MyApplication.getInstance().addActivity(this);
		sp = getSharedPreferences(Constant.SHAREDPREFERENCE,
				Context.MODE_PRIVATE);
		findViews();
	}

	void findViews() {
		etLoginUsername = (EditText) findViewById(R.id.etLoginUsername);
		etPwd = (EditText) findViewById(R.id.etPwd);
		login_showpass = (Button) findViewById(R.id.login_showpass);
		bnLogin = (Button) findViewById(R.id.bnLogin);
		login_showpass.setOnClickListener(this);
		bnLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnLogin:
			String name = etLoginUsername.getText().toString().trim();
			String pwd = etPwd.getText().toString().trim();
			// Both fields are trimmed first, so input made only of spaces counts as empty and
			// never reaches the server.
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(LoginActivity.this, "用户名不为空!",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(LoginActivity.this, "密码不为空!",
						Toast.LENGTH_SHORT).show();
			} else {
				new ClubClientClubAccountLoginAsyncTask()
						.execute(new String[] { name, pwd });
			}
			break;

		case R.id.login_showpass:
			if (!isPwdShow) {
				etPwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				login_showpass.setText("隐藏");
			} else {
				etPwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				login_showpass.setText("显示");
			}
			// The flag is flipped after the transformation is applied, so the next tap takes the
			// other branch.
			isPwdShow = isPwdShow ? false : true;
			etPwd.postInvalidate();
			break;
		default:
			break;
		}

	}

	class ClubClientClubAccountLoginAsyncTask extends
			AsyncTask<String, Void, Boolean> {
		String name, password;

		@Override
		protected void onPreExecute() {
			// 显示进度对话框
			AndroidTools.showProgressDialog(LoginActivity.this);
		};

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Result is true only when retCode was "0" after the SOAP call.
			if (result) {
				// 登录信息正确
				// 1.存取用户名
				sp.edit().putString("username", name).commit();
				
				Constant.GUID = OPERATORID;
				Constant.UTOKEN = OPERATORTOKEN;
				// 2.存取健身房id和token
				sp.edit().putString("guid", OPERATORID).commit();
				sp.edit().putString("token",
						OPERATORTOKEN).commit();
				sp.edit().putString("clubname", CLUBNAME)
						.commit();
				sp.edit().putString("clubid", CLUBID).commit();

				// Uses the intent field declared near the end of the class.
				intent = new Intent(LoginActivity.this,
						CheckItemActivity.class);// 跳转至采集页面
				intent.putExtra("items", dataArrayList);
				intent.putExtra("type", "LoginActivity");
				startActivity(intent);
				LoginActivity.this.finish(); // 关闭当前界面
				// 动画
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else {
				// retCode is the static value left by the last getSoapResult call; null, for
				// example after a network exception, falls through to the generic message.
				if ("1".equals(retCode)) {
					Toast.makeText(LoginActivity.this, "账户不存在！",
							Toast.LENGTH_SHORT).show();
					etPwd.setText("");
				} else if ("2".equals(retCode)) {
					Toast.makeText(LoginActivity.this, "密码错误！",
							Toast.LENGTH_SHORT).show();
					etPwd.setText("");
				} else if ("3".equals(retCode)) {
					Toast.makeText(LoginActivity.this, "无权限！",
							Toast.LENGTH_SHORT).show();
					etPwd.setText("");
				} else {
					Toast.makeText(LoginActivity.this, "其他错误！",
							Toast.LENGTH_SHORT).show();
					etPwd.setText("");
				}
			}
			// 关闭进度对话框
			AndroidTools.cancleProgressDialog(LoginActivity.this);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Kept in task fields so that onPostExecute can save the username.
			name = params[0];
			password = params[1];
			String[] keys = { "loginName", "password" };
			String[] values = { name, password };
			// The returned map is ignored; the outcome is read only from the static retCode that
			// this call sets.
			getSoapResult("ClubClientClubAccountLogin", keys, values);
			// 根据返回参数retCode判断是否登录成功
			if ("0".equals(retCode)) {
				return true;// 登录成功
			}
			return false;// 登录失败
		}
	}

	// ********************************** 连接webservice
	// SOAP拿到数据，并返回hashmap
	public static HashMap<String, String> getSoapResult(String method,
			String[] netProp, String[] propContent) {
		HashMap<String, String> rst = new HashMap<String, String>();
		String SOAP_ACTION = Constant.NAMESPACE + method;
		// When the property names and values differ in count, it returns null before building a
		// request or touching the network.
		if (netProp.length != propContent.length) {
			Log.e(Constant.DEBUG, "传入参数的属性和值不一致!");
			return null;
		}
		SoapObject rpc = new SoapObject(Constant.NAMESPACE, method);
		for (int i = 0; i < netProp.length; i++) {
			rpc.addProperty(netProp[i], propContent[i]);
		}
		// ------------------------
		Element[] header = new Element[1];
		header[0] = new Element().createElement(Constant.NAMESPACE,
				"MySoapHeader");
		Element username = new Element().createElement(Constant.NAMESPACE,
				"UserName");
		username.addChild(Node.TEXT, Constant.SOAP_HEADER_NAME);
		header[0].addChild(Node.ELEMENT, username);
		Element pass = new Element().createElement(Constant.NAMESPACE,
				"PassWord");
		pass.addChild(Node.TEXT, Constant.SOAP_HEADER_PWD);
		header[0].addChild(Node.ELEMENT, pass);
		// ---------------------------
		// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.headerOut = header;
		envelope.bodyOut = rpc;
		// 设置是否调用的是.net开发的WebService
		envelope.dotNet = true;
		// 等价于envelope.bodyOut = rpc;
		envelope.setOutputSoapObject(rpc);
		envelope.encodingStyle = "UTF-8";
		HttpTransportSE ht = new HttpTransportSE(Constant.SERVICEURL,
				Constant.TIME_OUT);
		if (Constant.isDebug) {
			if (Constant.SERVICE_NS == null || "".equals(Constant.SERVICE_NS)) {
				System.out.println("------>the url is not get yet.");
			}
		}
		// 使用call方法调用WebService方法
		retCode = null;
		try {
			ht.call(SOAP_ACTION, envelope);
			if (envelope.getResponse() != null) {
				SoapObject object = (SoapObject) envelope.getResponse();
				// The response's first property holds VALUE, the return code, and CONTENT, the
				// operator and member data.
				SoapObject ob = (SoapObject) object.getProperty(0);
				retCode = ob.getProperty("VALUE").toString();
				// *******获取健身馆下的会员********
				SoapObject subsobj = (SoapObject) ob.getProperty("CONTENT");
				OPERATORID = subsobj.getProperty("OPERATORID").toString();
				OPERATORTOKEN = subsobj.getProperty("OPERATORTOKEN").toString();
				CLUBNAME = subsobj.getProperty("CLUBNAME").toString();
				CLUBID = subsobj.getProperty("CLUBID").toString();
				// 获取下面的会员信息
				SoapObject ob_subs;
				// Example: a CONTENT with 7 properties gives subslen 3, and the loop reads indices
				// 2, 3 and 4 into slots 0 to 2.
				int subslen = subsobj.getPropertyCount() - 4; // 获得属性的个数，减4得会员人数
				if (subslen > 0) {
					dataArrayList = new String[subslen];// 初始化
				}
				int index = 0;
				for (int i = 2; i < subslen + 2; i++) { // 循环取出会员，并保存在数组
					ob_subs = (SoapObject) subsobj.getProperty(i);
					// 名字 + "_" + guid
					String tmp = ob_subs.getProperty("NAME").toString() + "_"
							+ ob_subs.getProperty("GUID").toString();
					dataArrayList[index++] = tmp;
				}
				// 汇报会员数据
				logDataArrayToLocal(dataArrayList);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 成功的回复没有读完，不算成功
			if ("0".equals(retCode)) {
				retCode = null;
			}
		}
		return rst;
	}

	// 拼接数据列表及其状态（结果未使用）
	static void logDataArrayToLocal(String[] dataArrayList) {
		if (dataArrayList != null && dataArrayList.length > 0) {
			int[] dataIntArrayState = new int[dataArrayList.length];
			StringBuilder builder1 = new StringBuilder();
			StringBuilder builder2 = new StringBuilder();
			for (int i = 0; i < dataArrayList.length; i++) {
				builder1.append(dataArrayList[i]).append(",");
				builder2.append(dataIntArrayState[i]).append(",");
			}
			String strTemp1 = builder1.toString();
			String strTemp2 = builder2.toString();
		}
	}

	Intent intent;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, and the activity only closes if the user confirms.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("确定退出程序")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							LoginActivity.this.finish();
							// Ends the whole process after finishing this activity, not just this
							// screen.
							System.exit(0);
						}
					}).setNegativeButton("取消", null);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			// 已处理返回键，等待用户确认
			return true;
		}
		// All other keys keep the default Activity handling.
		return super.onKeyDown(keyCode, event);
	}
}
