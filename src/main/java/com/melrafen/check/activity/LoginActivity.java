/*
 * Shows a login screen with user-name and password fields, checks both are filled, then sends them
 * to a SOAP web service on a background task. On success it stores the returned operator and club
 * values and opens CheckItemActivity with the returned item list. onClick starts
 * ClubClientClubAccountLoginAsyncTask, whose doInBackground calls getSoapResult; that method
 * writes retCode and the operator, club and item fields, which onPostExecute then reads on the UI
 * thread. Text watchers and focus listeners only restyle the inputs and the button, and the back
 * key asks for confirmation before ending the process.
 */
package com.melrafen.check.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melrafen.check.R;
import com.melrafen.check.application.MyApplication;
import com.melrafen.check.utils.AndroidTools;
import com.melrafen.check.utils.ConfirmDialogUtils;
import com.melrafen.check.utils.Constant;
import com.melrafen.check.utils.SpUtils;
import com.melrafen.check.utils.StringUtils;
import com.melrafen.check.utils.ToastUtil;

import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/** 登录界面 */
public class LoginActivity extends Activity implements View.OnClickListener {

    @Bind(R.id.et_userName)
    EditText etUserName;
    @Bind(R.id.rl_userName)
    RelativeLayout rlUserName;
    @Bind(R.id.ib_showPassword)
    ImageButton ibShowPassword;
    @Bind(R.id.ib_clearPassword)
    ImageButton ibClearPassword;
    @Bind(R.id.et_passWord)
    EditText etPassWord;
    @Bind(R.id.rl_passWord)
    RelativeLayout rlPassWord;
    @Bind(R.id.btn_login)
    Button btnLogin;

    /**
     * Starts false, the masked state; each tap on ib_showPassword switches the transformation and
     * then flips this flag.
     */
    private boolean isPwdShow = false;
    /**
     * name and pwd hold the trimmed input captured when login is tapped; doInBackground sends them
     * and onPostExecute stores name, so they must be set before the task runs.
     */
    private String name = "";
    private String pwd = "";

    /**
     * Result code read from the reply's VALUE property: doInBackground treats "0" as success,
     * onPostExecute maps "1", "2" and "3" to messages, and null stands for no usable reply.
     */
    private String retCode;
    /**
     * These four are filled from the reply's CONTENT object by getSoapResult on the background
     * thread and read in onPostExecute on success.
     */
    private String OPERATORID;
    private String OPERATORTOKEN;
    private String CLUBNAME;
    private String CLUBID;
    /**
     * One entry per item property of CONTENT, each formatted as NAME + "_" + GUID, passed to
     * CheckItemActivity as the "items" extra.
     */
    private String[] dataArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置无标题栏
        AndroidTools.setNoTitle(LoginActivity.this);
        setContentView(R.layout.activity_login_v2);
        // Must follow setContentView so the binder can find the views, and precede findViews,
        // which dereferences the bound fields.
        ButterKnife.bind(this);
        MyApplication.getInstance().addActivity(LoginActivity.this);
        // Runs on every creation of this screen, before a new login can write its values through
        // SpUtils.put.
        SpUtils.clear(this);
        findViews();
    }

    /**
     * ui，监听，数据展示
     */
    private void findViews() {
        // 监听
        ibShowPassword.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        ibClearPassword.setOnClickListener(this);

        // 监听文本框变化
        etPassWord.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button tracks the password alone: visible whenever the password has
                // text, gone when it is empty.
                if (!StringUtils.isEmpty(etPassWord.getText().toString())) {
                    ibClearPassword.setVisibility(View.VISIBLE);
                    // The login text turns white only if the user name is filled as well.
                    if (!StringUtils.isEmpty(etUserName.getText().toString())) {
                        btnLogin.setTextColor(getResources().getColor(
                                R.color.white));
                    }

                } else {
                    // An empty password greys the login text whatever the user name holds.
                    ibClearPassword.setVisibility(View.GONE);
                    btnLogin.setTextColor(getResources().getColor(
                            R.color.lightgray));
                }
            }
        });

        // 监听文本框变化
        etUserName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule from the user-name side: white only when both fields have text,
                // otherwise light grey.
                if (!StringUtils.isEmpty(etPassWord.getText().toString())
                        && !StringUtils.isEmpty(etUserName.getText().toString())) {
                    btnLogin.setTextColor(getResources().getColor(R.color.white));

                } else {
                    btnLogin.setTextColor(getResources().getColor(R.color.lightgray));
                }
            }
        });

        // 监听获取焦点
        etUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus is handled: the focused box gets the border drawable and the
                // other gets border_unselect, so the two listeners keep one box highlighted at a
                // time.
                if (hasFocus) {
                    rlPassWord.setBackgroundResource(R.drawable.border_unselect);
                    rlUserName.setBackgroundResource(R.drawable.border);
                }

            }
        });

        // 监听获取焦点
        etPassWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    rlPassWord.setBackgroundResource(R.drawable.border);
                    rlUserName.setBackgroundResource(R.drawable.border_unselect);
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        // One listener serves all three buttons, dispatched by view id.
        switch (v.getId()) {
            case R.id.ib_showPassword:
                // With isPwdShow false the first tap shows plain text and the show icon; the next
                // tap restores the masking and the hide icon.
                if (!isPwdShow) {
                    // 显示
                    etPassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ibShowPassword.setBackgroundResource(R.drawable.btn_show_password);
                } else {
                    // 隐藏
                    etPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ibShowPassword.setBackgroundResource(R.drawable.btn_hide_password);
                }
                isPwdShow = !isPwdShow;
                etPassWord.postInvalidate();
                break;
            case R.id.ib_clearPassword:
                // Setting empty text fires the password watcher, which hides this button and greys
                // the login text.
                etPassWord.setText("");
                break;
            case R.id.btn_login:
                // Inputs are trimmed, so a user name of only spaces counts as empty and shows the
                // first toast.
                name = etUserName.getText().toString().trim();
                pwd = etPassWord.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(LoginActivity.this, "用户名不为空!", 1);
                } else if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.show(LoginActivity.this, "密码不为空!", 1);
                } else {
                    // A new task is built on every tap, since an AsyncTask instance can execute
                    // only once; the request runs off the UI thread.
                    new ClubClientClubAccountLoginAsyncTask().execute();
                }
                break;
            default:
                break;
        }

    }

    /**
     * 调用webservice，获取数据
     */
    private HashMap<String, String> getSoapResult(String methodName, String[] propertyName, String[] propertyValue) {

        // The map is returned without entries, or as null on a length mismatch; the parsed results
        // reach the caller through retCode and the operator, club and item fields.
        HashMap<String, String> _map = new HashMap<String, String>();
        // SOAP action
        String SOAP_ACTION = Constant.NAMESPACE + methodName;
        // Names and values pair by index, so arrays of different length are refused before
        // anything is sent.
        if (propertyName.length != propertyValue.length) {
            Log.e(Constant.DEBUG, "传入参数的属性和值不一致!");
            _map = null;
        } else {
            // 请求参数
            SoapObject call = new SoapObject(Constant.NAMESPACE, methodName);
            // Example: names {loginName, password} with values {name, pwd} add two properties in
            // that order.
            for (int i = 0; i < propertyName.length; i++) {
                call.addProperty(propertyName[i], propertyValue[i]);
            }
            // 权限验证 设置soap_header
            Element[] header = new Element[1];
            // MySoapHeader carries UserName and PassWord children filled from Constant, separate
            // from the user's login name and password in the body.
            header[0] = new Element().createElement(Constant.NAMESPACE, "MySoapHeader");
            // 用户凭证
            Element userName = new Element().createElement(Constant.NAMESPACE, "UserName");
            userName.addChild(Node.TEXT, Constant.SOAP_HEADER_NAME);
            header[0].addChild(Node.ELEMENT, userName);
            // 用户口令
            Element password = new Element().createElement(Constant.NAMESPACE, "PassWord");
            password.addChild(Node.TEXT, Constant.SOAP_HEADER_PWD);
            header[0].addChild(Node.ELEMENT, password);

            // SOAP 1.1 envelope; setting dotNet below switches ksoap2 to its .NET compatibility
            // mode.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.headerOut = header;
            // 添加参数
            envelope.bodyOut = call;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(call);
            // 设置编码
            envelope.encodingStyle = "UTF-8";

            // Connects to Constant.SERVICEURL with Constant.TIME_OUT; ht.call blocks, so this
            // method must run off the UI thread, as doInBackground does.
            HttpTransportSE ht = new HttpTransportSE(Constant.SERVICEURL, Constant.TIME_OUT);
            // Only prints a notice when Constant.isDebug is set and SERVICE_NS is empty; the
            // request still goes ahead.
            if (Constant.isDebug && (Constant.SERVICE_NS == null || "".equals(Constant.SERVICE_NS))) {
                System.out.println("------>the url is not get yet.");
            }
            // Cleared before every call so a code from an earlier attempt cannot be read as this
            // attempt's result.
            retCode = null;
            try {
                // 获取返回结果
                ht.call(SOAP_ACTION, envelope);

                // A null response leaves retCode null, which doInBackground treats as failure.
                if (envelope.getResponse() != null) {
                    // 解析返回值
                    SoapObject result = (SoapObject) envelope.getResponse();
                    // The reply's first property holds VALUE, the result code, and CONTENT, the
                    // operator, club and item data.
                    SoapObject soapChilds = (SoapObject) result.getProperty(0);

                    retCode = soapChilds.getProperty("VALUE").toString();
                    SoapObject soapContentObject = (SoapObject) soapChilds.getProperty("CONTENT");

                    OPERATORID = soapContentObject.getProperty("OPERATORID").toString();
                    OPERATORTOKEN = soapContentObject.getProperty("OPERATORTOKEN").toString();
                    CLUBNAME = soapContentObject.getProperty("CLUBNAME").toString();
                    CLUBID = soapContentObject.getProperty("CLUBID").toString();
                    // CONTENT's property count minus four gives the item count, and items are read
                    // from index 2 on; example: 7 properties give dataLength 3, so indices 2, 3
                    // and 4 fill dataArrayList[0], [1] and [2].
                    int dataLength = soapContentObject.getPropertyCount() - 4;
                    // With no items the array is not allocated here and the loop below does not
                    // run.
                    if (dataLength > 0) {
                        dataArrayList = new String[dataLength]; // 数量
                    }
                    int k = 0;
                    for (int j = 2; j < (dataLength + 2); j++) { // 获取item的列表和数量
                        SoapObject soapChilds_ = (SoapObject) soapContentObject.getProperty(j);
                        dataArrayList[k] = soapChilds_.getProperty("NAME").toString() + "_"
                                + soapChilds_.getProperty("GUID").toString();
                        k++;
                    }
                }
            } catch (Exception e) {
                // Any failure, including a missing property or a bad cast midway through parsing,
                // lands here; a "0" already read is dropped so a half-read success reply counts as
                // failure.
                e.printStackTrace();
                // 成功的回复没有读完，不算成功
                if ("0".equals(retCode)) {
                    retCode = null;
                }
            }
        }
        return _map;
    }

    private class ClubClientClubAccountLoginAsyncTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Runs on the UI thread before doInBackground; the dialog stays up until onPostExecute
         * cancels it in either branch.
         */
        @Override
        protected void onPreExecute() {
            // 显示进度框
            AndroidTools.showProgressDialog(LoginActivity.this);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // result is true only when retCode was "0".
            if (result) {
                // 判断返回的retCode
                // 成功则存储，
                SpUtils.put(LoginActivity.this, "username", name);
                // Operator id and token go both into Constant's static fields for this process and
                // into SpUtils under Constant's keys.
                Constant.GUID = OPERATORID;
                Constant.UTOKEN = OPERATORTOKEN;
                SpUtils.put(LoginActivity.this, Constant.GUID_SP, Constant.GUID);
                SpUtils.put(LoginActivity.this, Constant.UTOKEN_SP, Constant.UTOKEN);
                SpUtils.put(LoginActivity.this, "clubname", CLUBNAME);
                SpUtils.put(LoginActivity.this, "clubid", CLUBID);

                Intent intent = new Intent(LoginActivity.this,
                        CheckItemActivity.class);
                // The NAME_GUID strings built by getSoapResult.
                intent.putExtra("items", dataArrayList);
                // The type extra names this screen as the caller.
                intent.putExtra("type", "LoginActivity");
                startActivity(intent);
                finish();
                // The slide animation is set right after startActivity and finish, where
                // overridePendingTransition takes effect.
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else {
                // 密码输入框显示提示点点点 消除
                etPassWord.setText("");
                // Codes 1, 2 and 3 get their own messages; any other code, including null after a
                // failed call, shows the generic error.
                if ("1".equals(retCode)) {
                    ToastUtil.show(LoginActivity.this, "账户不存在!", 3);
                } else if ("2".equals(retCode)) {
                    ToastUtil.show(LoginActivity.this, "密码错误!", 3);
                } else if ("3".equals(retCode)) {
                    ToastUtil.show(LoginActivity.this, "无权限!", 3);
                } else {
                    ToastUtil.show(LoginActivity.this, "其他错误!", 3);
                }
            }
            // 取消进度框
            AndroidTools.cancleProgressDialog(LoginActivity.this);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String[] propertyName = { "loginName", "password" };
            String[] propertyValue = { name, pwd };
            // The outcome is read from retCode, which this call sets on the background thread.
            getSoapResult("ClubClientClubAccountLogin", propertyName, propertyValue);
            if ("0".equals(retCode)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 重写keyDown
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted; every other key goes to the default handling at the
        // end.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final ConfirmDialogUtils confirmDialogUtils = new ConfirmDialogUtils(
                    LoginActivity.this);
            confirmDialogUtils.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_confirmDialogUtils_cancel:
                            confirmDialogUtils.hideDialog();
                            break;
                        case R.id.btn_confirmDialogUtils_confirm:
                            confirmDialogUtils.hideDialog();
                            // finish followed by System.exit(0) ends the whole process, not just
                            // this screen.
                            LoginActivity.this.finish();
                            System.exit(0);
                            break;
                        default:
                            break;
                    }
                }
            });
            // Arguments are title, message, confirm text and cancel text.
            confirmDialogUtils.initUI("温馨提示", "确定退出程序?", "确定", "取消");
            // Showing the dialog does not wait for an answer; returning true consumes the key so
            // the activity is not closed before the user chooses.
            confirmDialogUtils.showDialog();
            // 已处理返回键，等待用户确认
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
