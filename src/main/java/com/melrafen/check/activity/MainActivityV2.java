/*
 * Runs a portrait barcode-scanning screen that sends each valid scanned code to a SOAP service for
 * club sign-in, card-less sign-in or sign-out, and shows the replies in popup windows. The
 * camera's preview callback feeds frames to a ZBar ImageScanner; a hit stops the preview, strips
 * the UFBEGIN/UFEND markers and starts an AsyncTask chosen by tabCode and the isNoCardSign
 * preference. Each task's doInBackground calls one getSoapResult method, which leaves its outcome
 * in shared fields (retCode or retCode2 plus a result list) instead of returning it, and
 * onPostExecute reads those fields on the UI thread to build a popup and adapter. Dismissing any
 * popup calls continuePreview, so scanning resumes; onPause releases the camera and onResume
 * reopens it.
 */
package com.melrafen.check.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.melrafen.check.R;
import com.melrafen.check.application.MyApplication;
import com.melrafen.check.utils.AndroidTools;
import com.melrafen.check.utils.AnimateFirstDisplayListener;
import com.melrafen.check.utils.ConfirmDialogUtils;
import com.melrafen.check.utils.Constant;
import com.melrafen.check.utils.LogUtils;
import com.melrafen.check.utils.NetUtils;
import com.melrafen.check.utils.ToastUtil;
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

/**
 * Handles clicks for its own header controls (the two mode buttons, the settings text and the
 * no-card row) in onClick; buttons inside popups, dialogs and list rows use anonymous listeners
 * instead.
 */
public class MainActivityV2 extends Activity implements OnClickListener {

    /**
     * ButterKnife.bind in onCreate fills these fields from the layout, so they stay null until
     * after setContentView, and findViews must not run before the binding.
     */
    @Bind(R.id.btn_signin)
    Button btnSignin;
    @Bind(R.id.btn_signout)
    Button btnSignout;
    @Bind(R.id.tv_club_name)
    TextView tvClubName;
    @Bind(R.id.tv_setting)
    TextView tvSetting;
    /**
     * onClick swaps this frame between orange and blue backgrounds, so the operator can see
     * whether the next scan signs in or signs out.
     */
    @Bind(R.id.capture_crop_view)
    RelativeLayout captureCropView;//扫描页面
    /**
     * Checkbox image mirroring the isNoCardSign preference; findViews sets it from the stored
     * value, and the row's click handler flips the image and the preference together.
     */
    @Bind(R.id.iv_main_nocard)
    ImageView ivMainNocard;
    @Bind(R.id.ll_main_nocard)
    LinearLayout llMainNocard;

    /**
     * Scan mode read by previewCb: 0 sends the code as a sign-in, 1 as a sign-out, and any other
     * value only shows an error toast. Only the two mode buttons change it, so a new instance
     * starts in sign-in mode.
     */
    private int tabCode = 0;

    // 加载图片相关参数
    private DisplayImageOptions options;
    /**
     * The loader and first-display listener serve SignAdapter rows, SignOutAdapter rows and the
     * enlarged photo popup; the display options used with them are built only in onCreate, so no
     * row may render before that.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Card records parsed from an EntranceSign reply and shown by SignAdapter. Null until the
     * first reply with records; cleared before each sign-in scan and again at parse time, so a
     * reply with no records leaves it empty.
     */
    private ArrayList<HashMap<String, String>> dataArrayList;
    /**
     * Class rows flattened to single strings joined by &#&. The field order depends on which
     * parser filled it, and the row adapters read fields by fixed index, so a parser and its
     * adapter must change together.
     */
    private ArrayList<String> signSuccessArrayList;
    /**
     * Card-less sign-in records, filled by getSoapResultEntranceSignWithoutCard and shown by
     * EntranceSignWithoutCardAdapter.
     */
    private ArrayList<HashMap<String, String>> dataEntranceSignWithoutCard;
    /**
     * Return code from the VALUE element of the last reply; "0" is success for every task that
     * reads it. It is set to null when a call throws, which the tasks handle like any other
     * failure code.
     */
    private String retCode;
    /**
     * Same role as retCode, but written only by the card-less sign-in call, so that flow never
     * reads a code left behind by another request.
     */
    private String retCode2;
    /**
     * Map form of the class rows that getSoapResultSelectedClubCard and its New variant also
     * flatten into signSuccessArrayList.
     */
    private ArrayList<HashMap<String, String>> dataSignList;
    /**
     * True while frames are being delivered. doAutoFocus checks it, so the one-second focus loop
     * dies out once the preview stops and starts again only through continuePreview.
     */
    private boolean previewing = true;


    /**
     * Opened once in onCreate and read at the moment of use for guid, token, club name and the
     * isLock and isLock_signin switches, so changes made elsewhere apply on the next read.
     */
    private SharedPreferences spPreferences;
    /**
     * Holds what AndroidTools.checkIsTokenValid returned after the last failed call; written on
     * the background thread in doInBackground and later passed to tokenInvaidToOtherAct in
     * onPostExecute.
     */
    private boolean isTokenInvalid = false;
    /**
     * Full-screen popup with the enlarged member photo, opened from a row's avatar in SignAdapter
     * or SignOutAdapter.
     */
    private PopupWindow popupWindow2 = null;

    /**
     * Copies of the isLock and isLock_signin preferences; the use-button handler re-reads both
     * from preferences on every click, so these initial values never decide anything.
     */
    private boolean isLockShow = true;
    private boolean isShow_signin = true;
    /**
     * Visit records from LeaveClub, shown by SignOutAdapter; the parser clears it when the call
     * throws, so a failed sign-out shows an error title instead of old rows.
     */
    private ArrayList<HashMap<String, String>> dataLeaveClubList;

    /**
     * Opened in initCamera, released and set to null in onPause; every preview helper checks it
     * for null because opening can fail.
     */
    private Camera mCamera;
    /**
     * Posts doAutoFocus after each focus attempt; onCreate creates it and initCamera replaces it
     * whenever it runs.
     */
    private Handler autoFocusHandler;
    /**
     * Result popups and their root views. Each result popup overwrites its pair of fields, so the
     * back buttons and dismiss listeners act on whichever popup of that pair was built last.
     */
    private View view, view1, view2;
    private PopupWindow popupWindow, popupWindow1;
    /**
     * Set only when SelectedClubCardAsyncTask_close_signin builds its popup;
     * ClubSignforMemberAsyncTask uses it to find the row to mark as signed, so that popup must
     * exist before a row's button is tapped.
     */
    private ListView signList;

    /**
     * ZBar scanner used by previewCb for every frame; its density settings are applied in onCreate
     * and again in initCamera.
     */
    private ImageScanner scanner;

    static {
        // Runs once when the class loads, before onCreate builds any ZBar object, so the native
        // iconv library is already loaded when the scanner is first used.
        System.loadLibrary("iconv");
    }

    /**
     * Sets up the screen in a fixed order: layout, ButterKnife binding, preferences, then
     * findViews and initData, which need both. A missing network only shows a toast and the screen
     * still loads. The camera is not opened here; onResume, which always follows onCreate, does
     * that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_v2);
        ButterKnife.bind(this);
        if (!NetUtils.CheckNetwork(this)) {
            ToastUtil.show(this, "请开启网络!", 3);

        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Assigned before initData, which reads the club name through this field.
        spPreferences = getSharedPreferences(Constant.SHAREDPREFERENCE, Context.MODE_PRIVATE);
        // 自动更新
        initUmeng();
        findViews();
        initData();

        //添加Activity
        MyApplication.getInstance().addActivity(this);

        //初始化加载图片相关参数
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.avatar_class_no_photo)
                .showImageForEmptyUri(R.drawable.avatar_class_no_photo).showImageOnFail(R.drawable.avatar_class_no_photo)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // These handler and scanner settings are replaced by initCamera each time the camera
        // opens, so any change to the density values must be made in both places.
        autoFocusHandler = new Handler();
        scanner = new ImageScanner();
        // Density 3 makes ZBar scan every third column and row: a 640×480 preview is checked along
        // about 214 columns and 160 rows instead of every line.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The fallback text only shows when no clubname is stored; SignAdapter compares card clubs
        // against the stored value with an empty default, not against this text.
        tvClubName.setText(spPreferences.getString("clubname", "健身俱乐部"));//默认为健身俱乐部
    }

    private void findViews() {
        // Read directly rather than through spPreferences, but from the same preference file, so
        // the checkbox starts in the stored state; a missing key shows it unchecked.
        boolean isNoCardIn = getSharedPreferences(Constant.SHAREDPREFERENCE, MODE_PRIVATE)
                .getBoolean("isNoCardSign", false);
        if (isNoCardIn) {
            ivMainNocard.setBackgroundResource(R.drawable.checkbox_on);
        } else {
            ivMainNocard.setBackgroundResource(R.drawable.checkbox_off);
        }

        tvSetting.setOnClickListener(this);
        btnSignin.setOnClickListener(this);
        btnSignout.setOnClickListener(this);
        llMainNocard.setOnClickListener(this);
    }

    /**
     * Resumes scanning after any pause: reattaches previewCb, which is detached on every hit,
     * restarts the preview, sets previewing, then starts the focus loop. Does nothing while the
     * camera is closed, for example after onPause, so callers need not check first.
     */
    private void continuePreview() {
        if (mCamera != null) {
            LogUtils.printI("continuePreview");
            mCamera.setPreviewCallback(previewCb);
            mCamera.startPreview();
            previewing = true;
            mCamera.autoFocus(autoFocusCB);
        }
    }

    /**
     * Stops frames without detaching previewCb or releasing the camera, so continuePreview can
     * restart at once; previewing false also ends the focus loop at its next tick.
     */
    private void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
            previewing = false;
        }
    }

    // 自动更新
    private void initUmeng() {
        UmengUpdateAgent.setUpdateOnlyWifi(false); // 目前我们默认在Wi-Fi接入情况下才进行自动提醒。如需要在其他网络环境下进行更新自动提醒，则请添加该行代码
        // The result arrives through the listener below with the automatic popup turned off:
        // status 0 opens the update dialog, 2 shows a Wi-Fi-only toast, and any other status is
        // ignored.
        UmengUpdateAgent.update(this);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(MainActivityV2.this, updateInfo);
                        break;
                    case 2: // none wifi
                        ToastUtil.show(MainActivityV2.this, "没有wifi连接， 只在wifi下更新", 2);
                        break;
                }
            }
        });
        UmengUpdateAgent.setDownloadListener(null);
    }

    /**
     * Returns the payload between the UFBEGIN and UFEND markers, or null. Example:
     * UFBEGINabc123UFEND gives abc123. A code without both markers stops the preview and shows a
     * dialog whose confirm button resumes scanning and whose cancel button finishes the activity.
     * Empty or null input returns null without any dialog.
     */
    private String processScanResult(String str) {
        String content = null;
        if (!TextUtils.isEmpty(str)) {
            if ((str.startsWith("UFBEGIN")) && (str.endsWith("UFEND"))) {
                // replace strips every occurrence, not only the two ends: UFBEGINaUFENDbUFEND
                // yields ab.
                content = str.replace("UFBEGIN", "").replace("UFEND", "");// 去掉首尾标记
            } else {// 如果不是合法的二维码才会弹窗提示用户
                // 添加确认对话框
                final ConfirmDialogUtils confirmDialogUtils = new ConfirmDialogUtils(MainActivityV2.this);
                confirmDialogUtils.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.btn_confirmDialogUtils_cancel:
                                confirmDialogUtils.hideDialog();
                                finish();
                                break;
                            case R.id.btn_confirmDialogUtils_confirm:
                                confirmDialogUtils.hideDialog();
                                continuePreview();
                                break;
                        }
                    }
                });
                // Stopped before the dialog appears so no further frames are scanned while the
                // operator decides; only the confirm path restarts it.
                stopPreview();
                confirmDialogUtils.initUI("温馨提示", "该二维码无效，请核实!", "继续扫描", "退出");
                confirmDialogUtils.setCancelable(false);
                confirmDialogUtils.showDialog();
                // Null tells previewCb to stop handling the remaining symbols from this frame.
                return null;
            }
        }
        return content;
    }

    // 摄像头
    @Override
    protected void onResume() {
        super.onResume();
        // Copied into static Constant fields on every resume because the request tasks read
        // Constant.GUID and Constant.UTOKEN when a scan starts; a missing value becomes the empty
        // string.
        Constant.GUID = spPreferences.getString("guid", "");
        Constant.UTOKEN = spPreferences.getString("token", "");
        LogUtils.printI("onResume()");
        // After onPause the camera is always null, so every resume reopens it; the catch keeps the
        // screen up if opening or starting the preview throws.
        try {
            if (mCamera == null) {
                initCamera();
            }
            continuePreview();
        } catch (Exception e) {
            LogUtils.printI(e.getMessage());
        }

    }

    /**
     * Rebuilds the focus handler and the scanner, then opens the camera and installs a fresh
     * CameraPreview only when none is open. If the camera cannot be opened it shows a permission
     * toast and leaves mCamera null, so the preview helpers do nothing.
     */
    private void initCamera() {
        LogUtils.printI("initCamera");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        autoFocusHandler = new Handler();
        scanner = new ImageScanner();
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);

        if (mCamera == null) {
            // Null here means there is no back-facing camera or opening failed; the toast asks for
            // camera permission and no preview view is added.
            mCamera = getCameraInstance();
            if (mCamera == null) {
                LogUtils.printI("请给予开启摄像头的权限");
                Toast.makeText(this, "请给予开启摄像头的权限!", Toast.LENGTH_LONG).show();
            } else {
                // The preview view is given the same frame and focus callbacks this activity uses,
                // so scanning and the focus loop both run through previewCb and autoFocusCB.
                CameraPreview mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
                FrameLayout preview = (FrameLayout) findViewById(R.id.capture_preview);
                // The view of a camera released on pause goes, so one preview is shown.
                preview.removeAllViews();
                preview.addView(mPreview);
            }
        }

    }

    /**
     * Runs when the activity is brought back with a new intent: refreshes guid and token, then
     * calls initCamera, which only rebuilds the scanner and handler if a camera is already open.
     * onResume follows and restarts the preview.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Constant.GUID = spPreferences.getString("guid", "");
        Constant.UTOKEN = spPreferences.getString("token", "");
        LogUtils.printI("onNewIntent()");
        try {
            initCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Camera.open() opens the first back-facing camera and returns null on devices without one;
     * any exception, such as a denied permission or a camera held by another app, is swallowed and
     * also gives null.
     */
    private Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
        }
        return c;
    }

    /**
     * Order matters: stop the preview, detach the callback so no frame reaches previewCb after
     * release, release the device for other apps, and null the field so onResume reopens it. A
     * second call does nothing because of the null check.
     */
    private void releaseCamera() {
        LogUtils.printI("releaseCamera()");
        if (mCamera != null) {
            previewing = false;
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Releases the camera every time the screen leaves the foreground; onResume opens it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.printI("onPause()");
        releaseCamera();
    }

    /**
     * One step of the focus loop: while previewing is true it requests focus again, and
     * autoFocusCB posts this runnable one second later, so focus repeats about once per second
     * while scanning.
     */
    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (previewing)
                mCamera.autoFocus(autoFocusCB);
        }
    };

    /**
     * Runs for each preview frame. A frame with decoded symbols stops the preview and detaches
     * this callback, so one code triggers one round of requests; each valid symbol then starts the
     * task for the current mode. Scanning resumes only when a popup or dialog calls
     * continuePreview.
     */
    private Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The preview size is read per frame so the ZBar image matches whatever size the
            // camera is delivering.
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            // Y800 is ZBar's 8-bit greyscale format: it reads width×height bytes, which with the
            // default NV21 preview format is the luminance plane at the start of the buffer. A
            // 640×480 frame uses the first 307200 bytes.
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            // Non-zero means ZBar reported symbols in this frame; zero leaves the preview running
            // for the next frame.
            int result = scanner.scanImage(barcode);

            if (result != 0) {
                // Stopped before the results are handled so no second frame fires another request
                // while this one is processed.
                previewing = false;
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();

                SymbolSet syms = scanner.getResults();
                // A frame may hold several symbols; each valid one starts its own task, and the
                // loop stops at the first one for which processScanResult returns null.
                for (Symbol sym : syms) {
                    String scanResult = processScanResult(sym.getData());
                    if (null == scanResult) {
                        break;
                    } else {
                        // Checked per symbol before any task starts; without a network the preview
                        // restarts and the whole callback returns, so the remaining symbols are
                        // dropped.
                        if(!AndroidTools.chenckNetworkState(MainActivityV2.this)){
                            ToastUtil.show(MainActivityV2.this, "请检查网络连接!", 3);
                            // Nothing is sent, and scanning goes on.
                            continuePreview();
                            return;
                        }
                        if (tabCode == 0) {//签到
                            // Cleared up front so a failed or empty EntranceSign reply cannot show
                            // the previous member's cards.
                            if (dataArrayList != null) {
                                dataArrayList.clear();
                            }
                            // Read at scan time, so toggling the no-card row affects the very next
                            // scan without any restart.
                            boolean isNoCardIn = getSharedPreferences(Constant.SHAREDPREFERENCE, MODE_PRIVATE)
                                    .getBoolean("isNoCardSign", false);
                            if(!isNoCardIn){
                                // Arguments are positional: the code, then operator guid and
                                // token; the task maps them to scanResult, operatorGuid and
                                // operatorToken.
                                new EntranceSignAsyncTask().execute(scanResult, Constant.GUID, Constant.UTOKEN);
                            } else {
                                new EntranceSignWithoutCardAsyncTask().execute(scanResult, Constant.GUID, Constant.UTOKEN);
                            }
                        } else if(tabCode==1){//签退
                            // Sign-out ignores isNoCardSign; every sign-out scan goes to
                            // LeaveClub.
                            new LeaveClubAsyncTask().execute(scanResult, Constant.GUID, Constant.UTOKEN);
                        }else{
                            ToastUtil.show(MainActivityV2.this, "传值出错!", 1);
                        }
                    }
                }
            }
        }
    };

    // Mimic continuous auto-focusing
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        // Called after each focus attempt whether or not it succeeded, so the loop keeps going
        // even when the camera cannot focus.
        public void onAutoFocus(boolean success, Camera camera) {
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

    /**
     * The two mode buttons recolour the frame and buttons, set tabCode and restart the preview;
     * settings opens AboutActivity and finishes this screen; the no-card row flips the stored
     * isNoCardSign flag and its checkbox image.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_signin:
                captureCropView.setBackgroundResource(R.drawable.bg_scan_orange);
                btnSignout.setBackgroundColor(getResources().getColor(R.color.black));
                btnSignin.setBackgroundResource(R.drawable.btn_bg_orange);
                // tabCode is set before the preview restarts, so the first frame after the switch
                // is already handled in the new mode.
                tabCode = 0;
                continuePreview();
                break;
            case R.id.btn_signout:
                captureCropView.setBackgroundResource(R.drawable.bg_scan_blue);
                btnSignin.setBackgroundColor(getResources().getColor(R.color.black));
                btnSignout.setBackgroundResource(R.drawable.btn_bg_blue);
                tabCode = 1;
                continuePreview();
                break;
            case R.id.tv_setting:
                Intent intent = new Intent(MainActivityV2.this, AboutActivity.class);
                startActivity(intent);
                MainActivityV2.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                // This screen is finished right after AboutActivity starts, so it is not kept on
                // the back stack behind it.
                finish();
                break;
            case R.id.ll_main_nocard:
                SharedPreferences sp = getSharedPreferences(Constant.SHAREDPREFERENCE, MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // A missing key reads as false, so the first tap turns card-less sign-in on.
                boolean isChecked = sp.getBoolean("isNoCardSign", false);
                LogUtils.i("是否1：" + isChecked);
                if (isChecked) {
                    LogUtils.i("是否3："
                            + getSharedPreferences(Constant.SHAREDPREFERENCE, MODE_PRIVATE).getBoolean("isNoCardSign",
                            false));
                    // apply updates the in-memory preferences at once and writes to disk later, so
                    // the log lines around it already see the new value and the next scan uses it.
                    editor.putBoolean("isNoCardSign", false).apply();
                    LogUtils.i("是否4："
                            + getSharedPreferences(Constant.SHAREDPREFERENCE, MODE_PRIVATE).getBoolean("isNoCardSign",
                            false));
                    ivMainNocard.setBackgroundResource(R.drawable.checkbox_off);
                } else {
                    editor.putBoolean("isNoCardSign", true).apply();
                    LogUtils.i("是否2："
                            + getSharedPreferences(Constant.SHAREDPREFERENCE, MODE_PRIVATE).getBoolean("isNoCardSign",
                            false));
                    ivMainNocard.setBackgroundResource(R.drawable.checkbox_on);
                }
                break;
        }
    }

    /**
     *
     * 扫码签到返回
     *
     */
    private HashMap<String, String> getSoapResultForEntranceSign(String methodName, String[] paramNames, String[] paramVals) {
        // Calls EntranceSign and leaves the outcome in fields: retCode gets the VALUE code and
        // dataArrayList the card records. The returned map is never filled; it is null only when
        // the name and value arrays differ in length, and callers ignore it. The call blocks on
        // the network, so it runs from EntranceSignAsyncTask's doInBackground.
        HashMap<String, String> result = new HashMap<String, String>();
        // SOAPAction is the namespace followed by the method name, for example Constant.NAMESPACE
        // plus EntranceSign.
        String SOAP_ACTION = Constant.NAMESPACE + methodName;

        // Names and values pair by index; on a length mismatch nothing is sent and retCode keeps
        // its previous value.
        if (paramNames.length != paramVals.length) {
            Log.e(Constant.DEBUG, "传入参数的属性和值不一致!");
            result = null;
        } else {
            SoapObject request = new SoapObject(Constant.NAMESPACE, methodName);
            for (int i = 0; i < paramNames.length; i++) {
                request.addProperty(paramNames[i], paramVals[i]);
            }
            // 设置请求头参数
            org.kxml2.kdom.Element[] header = new org.kxml2.kdom.Element[1];
            // The MySoapHeader element carries UserName and PassWord children filled with the
            // service credentials from Constant, all in the service namespace.
            header[0] = new org.kxml2.kdom.Element().createElement(Constant.NAMESPACE, "MySoapHeader");
            org.kxml2.kdom.Element username = new org.kxml2.kdom.Element().createElement(Constant.NAMESPACE, "UserName");
            username.addChild(org.kxml2.kdom.Node.TEXT, Constant.SOAP_HEADER_NAME);// user,password
            header[0].addChild(org.kxml2.kdom.Node.ELEMENT, username);
            org.kxml2.kdom.Element pass = new org.kxml2.kdom.Element().createElement(Constant.NAMESPACE, "PassWord");
            pass.addChild(org.kxml2.kdom.Node.TEXT, Constant.SOAP_HEADER_PWD);
            header[0].addChild(org.kxml2.kdom.Node.ELEMENT, pass);
            // SOAP 1.1 envelope; dotNet set makes ksoap2 write the parameter elements qualified
            // with the request namespace.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.headerOut = header;
            envelope.bodyOut = request;

            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.encodingStyle = "UTF-8";// 设置请求参数的编码类型
            HttpTransportSE transport = new HttpTransportSE(Constant.SERVICEURL, Constant.TIME_OUT);
            if (Constant.isDebug && (Constant.SERVICE_NS == null || "".equals(Constant.SERVICE_NS))) {
                System.out.println("------>the url is not get yet.");
            }
            try {
                // transport.call blocks until the reply or the timeout from Constant; a network
                // error, timeout or SOAP fault throws into the catch below.
                transport.call(SOAP_ACTION, envelope);
                if (envelope.getResponse() != null) {
                    SoapObject detail = (SoapObject) envelope.getResponse();

                    // Property 0 of the response is the result object; its VALUE child holds the
                    // code and every later child is one record.
                    SoapObject soapChilds = (SoapObject) detail.getProperty(0);
                    retCode = soapChilds.getProperty("VALUE").toString();
                    if (dataArrayList != null) {
                        dataArrayList.clear();
                    }
                    // Records follow VALUE, so count excludes it: a result with 4 children gives
                    // count 3 and the loop reads children 1, 2 and 3. With count 0 the list stays
                    // as cleared above, or null if it was never created.
                    int count = soapChilds.getPropertyCount() - 1;
                    if (count > 0) {
                        dataArrayList = new ArrayList<HashMap<String, String>>();
                        for (int i = 1; i < count + 1; i++) {
                            SoapObject soapItemsObject = (SoapObject) soapChilds.getProperty(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            // Each getProperty throws if the element is missing, which lands in
                            // the catch and sets retCode to null, so one incomplete record fails
                            // the whole call.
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
                            map.put("WEEKS", soapItemsObject.getProperty("WEEKS").toString());//1_2_3 {1,2,3}
                            dataArrayList.add(map);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Null matches no success code, so the caller reports failure; dataArrayList may
                // already hold records parsed before the error.
                retCode = null;
            }
        }
        return result;
    }

    /**
     *
     * 选择团课那个课签到
     *
     */
    private HashMap<String, String> getSoapResultSelectedClubCard(String methodName, String[] paramNames, String[] paramVals) {
        // Same request shape as getSoapResultForEntranceSign. Fills retCode and, when the reply
        // has records, both dataSignList and signSuccessArrayList. Used by
        // SelectedClubCardAsyncTask and, for its code only, by SelectedCardCheckOutAsyncTask.
        HashMap<String, String> result = new HashMap<String, String>();
        String SOAP_ACTION = Constant.NAMESPACE + methodName;

        if (paramNames.length != paramVals.length) {
            Log.e(Constant.DEBUG, "传入参数的属性和值不一致!");
            result = null;
        } else {
            SoapObject request = new SoapObject(Constant.NAMESPACE, methodName);
            for (int i = 0; i < paramNames.length; i++) {
                request.addProperty(paramNames[i], paramVals[i]);
            }
            // 设置请求头参数
            org.kxml2.kdom.Element[] header = new org.kxml2.kdom.Element[1];
            header[0] = new org.kxml2.kdom.Element().createElement(Constant.NAMESPACE, "MySoapHeader");
            org.kxml2.kdom.Element username = new org.kxml2.kdom.Element().createElement(Constant.NAMESPACE, "UserName");
            username.addChild(org.kxml2.kdom.Node.TEXT, Constant.SOAP_HEADER_NAME);// user, password
            header[0].addChild(org.kxml2.kdom.Node.ELEMENT, username);
            org.kxml2.kdom.Element pass = new org.kxml2.kdom.Element().createElement(Constant.NAMESPACE, "PassWord");
            pass.addChild(org.kxml2.kdom.Node.TEXT, Constant.SOAP_HEADER_PWD);
            header[0].addChild(org.kxml2.kdom.Node.ELEMENT, pass);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.headerOut = header;
            envelope.bodyOut = request;

            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.encodingStyle = "UTF-8";// 设置请求参数的编码类型
            HttpTransportSE transport = new HttpTransportSE(Constant.SERVICEURL, Constant.TIME_OUT);
            if (Constant.isDebug && (Constant.SERVICE_NS == null || "".equals(Constant.SERVICE_NS))) {
                System.out.println("------>the url is not get yet.");
            }
            try {
                transport.call(SOAP_ACTION, envelope);
                if (envelope.getResponse() != null) {
                    SoapObject detail = (SoapObject) envelope.getResponse();

                    SoapObject soapChilds = (SoapObject) detail.getProperty(0);
                    retCode = soapChilds.getProperty("VALUE").toString();

                    int count = soapChilds.getPropertyCount() - 1;
                    // The lists are replaced only when records exist; otherwise they keep their
                    // previous contents, which is why the use-button handler clears
                    // signSuccessArrayList before starting a task.
                    if (count > 0) {
                        if (dataSignList != null) {
                            dataSignList.clear();
                        }
                        dataSignList = new ArrayList<HashMap<String, String>>();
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
                            // Joined order is CLASSTYPE, PLACEORTRAINER, SEAT_NUM, CLASSNAME,
                            // CLASSTIME, CLASSDATE, IS_SIGN, SIGN_TIME at indices 0 to 7;
                            // SignSuccessAdapter_signin reads indices 0, 2, 3, 4 and 6. The
                            // separator has no regex characters, so split treats it literally.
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
            }
        }
        return result;
    }

    /**
     *
     * 选择团课那个课签到
     *
     */
    private HashMap<String, String> getSoapResultSelectedClubCardNew(String methodName, String[] paramNames,
                                                                     String[] paramVals) {
        // Variant for the group-class reply: the classes sit under a GROUPCLASSLIST child and are
        // read from its index 0, not one record per child. Used by
        // SelectedClubCardAsyncTask_close_signin and ClubSignforMemberAsyncTask, which both read
        // retCode afterwards.
        HashMap<String, String> result = new HashMap<String, String>();
        String SOAP_ACTION = Constant.NAMESPACE + methodName;

        if (paramNames.length != paramVals.length) {
            Log.e(Constant.DEBUG, "传入参数的属性和值不一致!");
            result = null;
        } else {
            SoapObject request = new SoapObject(Constant.NAMESPACE, methodName);
            for (int i = 0; i < paramNames.length; i++) {
                request.addProperty(paramNames[i], paramVals[i]);
            }
            // 设置请求头参数
            org.kxml2.kdom.Element[] header = new org.kxml2.kdom.Element[1];
            header[0] = new org.kxml2.kdom.Element().createElement(Constant.NAMESPACE, "MySoapHeader");
            org.kxml2.kdom.Element username = new org.kxml2.kdom.Element().createElement(Constant.NAMESPACE, "UserName");
            username.addChild(org.kxml2.kdom.Node.TEXT, Constant.SOAP_HEADER_NAME);// user, password
            header[0].addChild(org.kxml2.kdom.Node.ELEMENT, username);
            org.kxml2.kdom.Element pass = new org.kxml2.kdom.Element().createElement(Constant.NAMESPACE, "PassWord");
            pass.addChild(org.kxml2.kdom.Node.TEXT, Constant.SOAP_HEADER_PWD);
            header[0].addChild(org.kxml2.kdom.Node.ELEMENT, pass);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.headerOut = header;
            envelope.bodyOut = request;

            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.encodingStyle = "UTF-8";// 设置请求参数的编码类型
            HttpTransportSE transport = new HttpTransportSE(Constant.SERVICEURL, Constant.TIME_OUT);
            if (Constant.isDebug && (Constant.SERVICE_NS == null || "".equals(Constant.SERVICE_NS))) {
                System.out.println("------>the url is not get yet.");
            }
            try {
                transport.call(SOAP_ACTION, envelope);
                if (envelope.getResponse() != null) {
                    SoapObject detail = (SoapObject) envelope.getResponse();
                    Log.i("detail", detail.toString());
                    SoapObject soapChilds = (SoapObject) detail.getProperty(0);
                    retCode = soapChilds.getProperty("VALUE").toString();

                    int count = soapChilds.getPropertyCount() - 1;
                    Log.i("count", count + "");
                    // count only decides whether GROUPCLASSLIST is read; the number of rows built
                    // comes from GROUPCLASSLIST's own child count.
                    if (count > 0) {
                        if (dataSignList != null) {
                            dataSignList.clear();
                        }
                        // New list objects are created, so an adapter still showing the old
                        // signSuccessArrayList keeps its rows; ClubSignforMemberAsyncTask
                        // therefore changes the row's button directly.
                        dataSignList = new ArrayList<HashMap<String, String>>();
                        signSuccessArrayList = new ArrayList<String>();
                        SoapObject soapItemsObject = (SoapObject) soapChilds.getProperty("GROUPCLASSLIST");
                        int classCount = soapItemsObject.getPropertyCount();
                        Log.i("classCount", classCount + "");
                        for (int i = 0; i < classCount; i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            SoapObject groupclass_SoapObject = (SoapObject) soapItemsObject.getProperty(i);
                            map.put("ORDERGUID", groupclass_SoapObject.getProperty("ORDERGUID").toString());
                            map.put("CLASS_STARTTIME", groupclass_SoapObject.getProperty("CLASS_STARTTIME").toString());
                            map.put("CLASS_ENDTIME", groupclass_SoapObject.getProperty("CLASS_ENDTIME").toString());
                            map.put("CLASS_NAME", groupclass_SoapObject.getProperty("CLASS_NAME").toString());
                            map.put("SEAT_NUM", groupclass_SoapObject.getProperty("SEAT_NUM").toString());
                            map.put("IS_SIGN", groupclass_SoapObject.getProperty("IS_SIGN").toString());
                            dataSignList.add(map);
                            Log.i("dataSignList", dataSignList.size() + "");
                            Log.i("signSuccessArrayList", "start");
                            String splitsString = "&#&";
                            // Joined order is ORDERGUID, CLASS_STARTTIME, CLASS_ENDTIME,
                            // CLASS_NAME, SEAT_NUM, IS_SIGN at indices 0 to 5, the order
                            // SignSuccessAdapter_signin_close reads.
                            String itemData = groupclass_SoapObject.getProperty("ORDERGUID").toString() + splitsString
                                    + groupclass_SoapObject.getProperty("CLASS_STARTTIME").toString() + splitsString
                                    + groupclass_SoapObject.getProperty("CLASS_ENDTIME").toString() + splitsString
                                    + groupclass_SoapObject.getProperty("CLASS_NAME").toString() + splitsString
                                    + groupclass_SoapObject.getProperty("SEAT_NUM").toString() + splitsString
                                    + groupclass_SoapObject.getProperty("IS_SIGN").toString();
                            Log.i("signSuccessArrayList", "itemData");
                            signSuccessArrayList.add(itemData);
                            Log.i("signSuccessArrayList", "end");
                            Log.i("signSuccessArrayList", signSuccessArrayList.size() + "");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                retCode = null;
            }
        }
        return result;
    }

    /**
     *
     * 签退
     *
     */
    private HashMap<String, String> getSoapResultLeaveClub(String methodName, String[] paramNames, String[] paramVals) {
        // Calls LeaveClub; fills retCode and dataLeaveClubList with one map per visit record,
        // which SignOutAdapter shows.
        HashMap<String, String> result = new HashMap<String, String>();
        String SOAP_ACTION = Constant.NAMESPACE + methodName;

        if (paramNames.length != paramVals.length) {
            Log.e(Constant.DEBUG, "传入参数的属性和值不一致!");
            result = null;
        } else {
            SoapObject request = new SoapObject(Constant.NAMESPACE, methodName);
            for (int i = 0; i < paramNames.length; i++) {
                request.addProperty(paramNames[i], paramVals[i]);
            }
            // 设置请求头参数
            org.kxml2.kdom.Element[] header = new org.kxml2.kdom.Element[1];
            header[0] = new org.kxml2.kdom.Element().createElement(Constant.NAMESPACE, "MySoapHeader");
            org.kxml2.kdom.Element username = new org.kxml2.kdom.Element().createElement(Constant.NAMESPACE, "UserName");
            username.addChild(org.kxml2.kdom.Node.TEXT, Constant.SOAP_HEADER_NAME);// user, password
            header[0].addChild(org.kxml2.kdom.Node.ELEMENT, username);
            org.kxml2.kdom.Element pass = new org.kxml2.kdom.Element().createElement(Constant.NAMESPACE, "PassWord");
            pass.addChild(org.kxml2.kdom.Node.TEXT, Constant.SOAP_HEADER_PWD);
            header[0].addChild(org.kxml2.kdom.Node.ELEMENT, pass);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.headerOut = header;
            envelope.bodyOut = request;

            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.encodingStyle = "UTF-8";// 设置请求参数的编码类型
            HttpTransportSE transport = new HttpTransportSE(Constant.SERVICEURL, Constant.TIME_OUT);
            if (Constant.isDebug && (Constant.SERVICE_NS == null || "".equals(Constant.SERVICE_NS))) {
                System.out.println("------>the url is not get yet.");
            }
            try {
                transport.call(SOAP_ACTION, envelope);
                if (envelope.getResponse() != null) {
                    SoapObject detail = (SoapObject) envelope.getResponse();

                    SoapObject soapChilds = (SoapObject) detail.getProperty(0);
                    retCode = soapChilds.getProperty("VALUE").toString();
                    if (dataLeaveClubList != null) {
                        dataLeaveClubList.clear();
                    }
                    // Same child layout as EntranceSign, VALUE first and records after, so a
                    // result with 3 children gives 2 records.
                    int count = soapChilds.getPropertyCount() - 1;
                    if (count > 0) {
                        dataLeaveClubList = new ArrayList<HashMap<String, String>>();
                        for (int i = 1; i < count + 1; i++) {
                            SoapObject item = (SoapObject) soapChilds.getProperty(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("NAME", item.getProperty("NAME").toString());
                            map.put("LOCKERNUM", item.getProperty("LOCKERNUM").toString());
                            map.put("ARRIVALTIME", item.getProperty("ARRIVALTIME").toString());
                            map.put("LEAVETIME", item.getProperty("LEAVETIME").toString());
                            map.put("SUB_NAME", item.getProperty("SUB_NAME").toString());
                            map.put("SUB_PASSPORTNUM", item.getProperty("SUB_PASSPORTNUM").toString());
                            map.put("SUB_SEARCHID", item.getProperty("SUB_SEARCHID").toString());
                            map.put("SUB_PHOTOURL", item.getProperty("SUB_PHOTOURL").toString());
                            map.put("SUB_BALANCE", item.getProperty("SUB_BALANCE").toString());
                            map.put("USERECORDGUID", item.getProperty("USERECORDGUID").toString());
                            dataLeaveClubList.add(map);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                retCode = null;
                // Cleared on failure too, so LeaveClubAsyncTask falls into its message branch
                // instead of listing old records.
                if (dataLeaveClubList != null) {
                    dataLeaveClubList.clear();
                }
            }
        }
        return result;
    }

    /**
     * The back key asks before leaving: the preview stops while the dialog is up, the cancel
     * button resumes scanning, and the confirm button finishes and exits. Other keys get the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopPreview();
            final ConfirmDialogUtils confirmDialogUtils = new ConfirmDialogUtils(MainActivityV2.this);
            confirmDialogUtils.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_confirmDialogUtils_cancel:
                            confirmDialogUtils.hideDialog();
                            continuePreview();
                            break;
                        case R.id.btn_confirmDialogUtils_confirm:
                            confirmDialogUtils.hideDialog();
                            finish();
                            // System.exit ends the whole process, not just this activity.
                            System.exit(0);
                            break;
                    }
                }
            });
            confirmDialogUtils.setCancelable(false);
            confirmDialogUtils.initUI("温馨提示", "确定退出程序?", "确定", "取消");
            confirmDialogUtils.showDialog();
            // 已处理返回键，等待用户确认
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     *
     * 无卡扫码签到
     *
     */
    private HashMap<String, String> getSoapResultEntranceSignWithoutCard(String methodName, String[] paramNames,
                                                                         String[] paramVals) {
        // Calls EntranceSignWithoutCard; writes retCode2 rather than retCode and fills
        // dataEntranceSignWithoutCard with class records for EntranceSignWithoutCardAdapter.
        HashMap<String, String> result = new HashMap<String, String>();
        String SOAP_ACTION = Constant.NAMESPACE + methodName;

        if (paramNames.length != paramVals.length) {
            Log.e(Constant.DEBUG, "传入参数的属性和值不一致!");
            result = null;
        } else {
            SoapObject request = new SoapObject(Constant.NAMESPACE, methodName);
            for (int i = 0; i < paramNames.length; i++) {
                request.addProperty(paramNames[i], paramVals[i]);
            }
            // 设置请求头参数
            org.kxml2.kdom.Element[] header = new org.kxml2.kdom.Element[1];
            header[0] = new org.kxml2.kdom.Element().createElement(Constant.NAMESPACE, "MySoapHeader");
            org.kxml2.kdom.Element username = new org.kxml2.kdom.Element().createElement(Constant.NAMESPACE, "UserName");
            username.addChild(org.kxml2.kdom.Node.TEXT, Constant.SOAP_HEADER_NAME);// user, password
            header[0].addChild(org.kxml2.kdom.Node.ELEMENT, username);
            org.kxml2.kdom.Element pass = new org.kxml2.kdom.Element().createElement(Constant.NAMESPACE, "PassWord");
            pass.addChild(org.kxml2.kdom.Node.TEXT, Constant.SOAP_HEADER_PWD);
            header[0].addChild(org.kxml2.kdom.Node.ELEMENT, pass);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.headerOut = header;
            envelope.bodyOut = request;

            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.encodingStyle = "UTF-8";// 设置请求参数的编码类型
            HttpTransportSE transport = new HttpTransportSE(Constant.SERVICEURL, Constant.TIME_OUT);
            if (Constant.isDebug && (Constant.SERVICE_NS == null || "".equals(Constant.SERVICE_NS))) {
                System.out.println("------>the url is not get yet.");
            }
            try {
                transport.call(SOAP_ACTION, envelope);
                if (envelope.getResponse() != null) {
                    SoapObject detail = (SoapObject) envelope.getResponse();

                    SoapObject soapChilds = (SoapObject) detail.getProperty(0);
                    // This reply's code goes to retCode2, so EntranceSignWithoutCardAsyncTask is
                    // not affected by codes from other calls.
                    retCode2 = soapChilds.getProperty("VALUE").toString();

                    if (dataEntranceSignWithoutCard != null) {
                        dataEntranceSignWithoutCard.clear();
                    }
                    // Records start at child 2: child 0 is VALUE and child 1 is not read. With 5
                    // children count is 3 and the loop reads children 2, 3 and 4.
                    int count = soapChilds.getPropertyCount() - 2;
                    if (count > 0) {
                        dataEntranceSignWithoutCard = new ArrayList<HashMap<String, String>>();
                        for (int i = 2; i < soapChilds.getPropertyCount(); i++) {
                            SoapObject item = (SoapObject) soapChilds.getProperty(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("CLASSTYPE", item.getProperty("CLASSTYPE").toString());
                            map.put("PLACEORTRAINER", item.getProperty("PLACEORTRAINER").toString());
                            map.put("SEAT_NUM", item.getProperty("SEAT_NUM").toString());
                            map.put("CLASSNAME", item.getProperty("CLASSNAME").toString());
                            map.put("CLASSTIME", item.getProperty("CLASSTIME").toString());
                            map.put("CLASSDATE", item.getProperty("CLASSDATE").toString());
                            map.put("IS_SIGN", item.getProperty("IS_SIGN").toString());
                            map.put("SIGN_TIME", item.getProperty("SIGN_TIME").toString());
                            dataEntranceSignWithoutCard.add(map);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                retCode2 = null;
            }
        }
        return result;
    }

    /**
     * Card-less sign-in started by previewCb when isNoCardSign is on. doInBackground calls the
     * card-less parser and succeeds only when retCode2 is "0"; onPostExecute shows a popup of
     * signed classes, or a message when none were found, and on failure a toast chosen by
     * retCode2.
     */
    private class EntranceSignWithoutCardAsyncTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = true;
            String[] name_entrance = {"scanResult", "operatorGuid", "operatorToken"};
            String[] value_entrance = {params[0], params[1], params[2]};
            getSoapResultEntranceSignWithoutCard("EntranceSignWithoutCard", name_entrance, value_entrance);
            // A null retCode2 from a failed call does not equal "0", so it takes the failure
            // branch.
            if (("0").equals(retCode2)) {
                result = true;
            } else {
                // Only failures reach this call; its result is stored in isTokenInvalid.
                isTokenInvalid = AndroidTools.checkIsTokenValid("EntranceSignWithoutCard", name_entrance,
                        value_entrance, 2);
                result = false;
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AndroidTools.showProgressDialog(MainActivityV2.this);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // The preview stays stopped while the popup is up; dismissing the popup by its
                // back button or an outside tap restarts it.
                stopPreview();
                view1 = LayoutInflater.from(MainActivityV2.this).inflate(R.layout.layout_sign_success, null);
                popupWindow1 = new PopupWindow(view1, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
                popupWindow1.setOutsideTouchable(true);
                popupWindow1.setBackgroundDrawable(new BitmapDrawable());
                popupWindow1.setAnimationStyle(R.style.popupAnimation);
                popupWindow1.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        continuePreview();
                    }
                });
                TextView tv_sign_title = (TextView) view1.findViewById(R.id.tv_sign_title);
                // Success with no records still shows the popup, with a message that no booked
                // class can be signed and that sign-in works within an hour before or after class
                // start; the list is hidden.
                if(dataEntranceSignWithoutCard!=null&&dataEntranceSignWithoutCard.size()!=0){
                    tv_sign_title.setText("签到成功！");
                }else{
                    tv_sign_title.setText("没有可签到的预约记录\n请在开课前后1小时内签到");
                }
                ImageButton btn_sign_success_back = (ImageButton) view1.findViewById(R.id.btn_sign_success_back);
                ListView signOkList = (ListView) view1.findViewById(R.id.signOkList);
                btn_sign_success_back.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow1.dismiss();
                    }
                });
                if(dataEntranceSignWithoutCard!=null&&dataEntranceSignWithoutCard.size()!=0){
                    EntranceSignWithoutCardAdapter adapter = new EntranceSignWithoutCardAdapter(dataEntranceSignWithoutCard, MainActivityV2.this);
                    signOkList.setAdapter(adapter);
                }else{
                    signOkList.setVisibility(View.GONE);
                }

                popupWindow1.showAtLocation(tv_sign_title, Gravity.CENTER, 0, 0);
            } else {
                // Codes: 1 means the card is in an abnormal state or lacks remaining uses, 2 means
                // no permission (disabled), anything else including null is a general error.
                if (("1").equals(retCode2)) {
                    ToastUtil.show(MainActivityV2.this, "会员卡处于非正常状态或者次数不足!", 3);
                } else if (("2").equals(retCode2)) {
                    ToastUtil.show(MainActivityV2.this, "没有权限（已停用）！", 3);
                } else {
                    ToastUtil.show(MainActivityV2.this, "其它错误!", 3);
                }
            }
            // Runs on both branches, so the progress dialog opened in onPreExecute closes in every
            // case.
            AndroidTools.cancleProgressDialog(MainActivityV2.this);
        }

    }

    /**
     * Static, so it reaches no activity state; it shows one card-less sign-in record per row. Each
     * getView inflates a new row and ignores convertView.
     */
    private static class EntranceSignWithoutCardAdapter extends BaseAdapter {

        ArrayList<HashMap<String, String>> datas2;
        Context context;

        public EntranceSignWithoutCardAdapter(ArrayList<HashMap<String, String>> datas2, Context context) {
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
            View view = LayoutInflater.from(context).inflate(R.layout.sign_ret_template, null);
            TextView tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
            TextView tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
            ImageView img_course_type = (ImageView) view.findViewById(R.id.img_course_type);
            TextView tv_detailclass = (TextView) view.findViewById(R.id.tv_detailclass);
            ImageView iv_course_type = (ImageView) view.findViewById(R.id.iv_course_type);
            ImageView img_course_others = (ImageView) view.findViewById(R.id.img_course_others);
            TextView tv_detailaddr = (TextView) view.findViewById(R.id.tv_detailaddr);
            TextView tv_course_others = (TextView) view.findViewById(R.id.tv_course_others);

            HashMap<String, String> data = datas2.get(position);
            String CLASSTIME = data.get("CLASSTIME");
            if (!AndroidTools.checkIfNULL(CLASSTIME)) {
                // CLASSTIME is split on the hyphen, so it must look like 09:00-10:00, giving 09:00
                // as start and 10:00 as end; a value without a hyphen has no second part.
                tv_start_time.setText(CLASSTIME.split("-")[0]);
                tv_end_time.setText(CLASSTIME.split("-")[1]);
            } else {
                tv_start_time.setText("暂无");
                tv_end_time.setText("暂无");
            }

            // CLASSTYPE 1 gets the group-class icons and any other value the personal-training
            // icons; the extra-info text and icon are hidden in both cases.
            if (("1").equals(data.get("CLASSTYPE"))) {//团课
                img_course_type.setBackgroundResource(R.drawable.icon_lessons_group_s);
                iv_course_type.setBackgroundResource(R.drawable.icon_status_club_s_grey);
                tv_course_others.setVisibility(View.GONE);
                img_course_others.setVisibility(View.GONE);
                String SEAT_NUM = data.get("SEAT_NUM");
                if (AndroidTools.checkIfNULL(SEAT_NUM)) {
                    tv_course_others.setText("位置号：--");
                } else {
                    tv_course_others.setText(String.format("位置号：%s", SEAT_NUM));
                }
            } else {//私教
                img_course_type.setBackgroundResource(R.drawable.icon_lessons_pt_s);
                iv_course_type.setBackgroundResource(R.drawable.icon_status_trainer_s_grey);
                tv_course_others.setVisibility(View.GONE);
                img_course_others.setVisibility(View.GONE);
            }
            tv_detailclass.setText(data.get("CLASSNAME"));
            tv_detailaddr.setText(data.get("PLACEORTRAINER"));

            return view;
        }

    }

    /**
     * Rows for the SelectedClubCardNew reply. Each row splits its string by &#& into the six
     * fields written by getSoapResultSelectedClubCardNew; an unsigned class gets a button that
     * signs that class in through ClubSignforMemberAsyncTask.
     */
    private class SignSuccessAdapter_signin_close extends BaseAdapter {
        ArrayList<String> datas2;
        Context context;
        HashMap<String, String> data_identity;

        public SignSuccessAdapter_signin_close(ArrayList<String> datas2, Context context, HashMap<String, String> data) {
            this.datas2 = datas2;
            this.context = context;
            data_identity = data;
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
            View view = View.inflate(context, R.layout.sign_ret_template_signclass, null);
            TextView tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);// 开始时间
            TextView tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);// 结束时间
            ImageView img_course_type = (ImageView) view.findViewById(R.id.img_course_type);// 课程类别
            TextView tv_detailclass = (TextView) view.findViewById(R.id.tv_detailclass);// 课名
            ImageView iv_course_type = (ImageView) view.findViewById(R.id.iv_course_type);// 部位/教练类别图标
            TextView tv_detailaddr = (TextView) view.findViewById(R.id.tv_detailaddr);// 课程部位/教练
            Button btn_sign = (Button) view.findViewById(R.id.btn_sign);// 按钮
            // Starts unclickable, and only the unsigned branch below enables it, so a row whose
            // IS_SIGN checkIfNULL rejects keeps an inert button.
            btn_sign.setClickable(false);
            String data = datas2.get(position);
            btn_sign.setTag(position);
            String[] dataString = data.split("&#&");
            // Indices match getSoapResultSelectedClubCardNew: 0 order guid, 1 start time, 2 end
            // time, 3 class name, 4 seat, 5 sign flag.
            final String ORDERGUID = dataString[0];
            final String CLASS_STARTTIME = dataString[1];
            final String CLASS_ENDTIME = dataString[2];
            final String CLASS_NAME = dataString[3];
            final String SEAT_NUM = dataString[4];
            final String IS_SIGN = dataString[5];

            if (!AndroidTools.checkIfNULL(CLASS_STARTTIME)) {
                tv_start_time.setText(CLASS_STARTTIME);// 开始时间
            } else {
                tv_start_time.setText("暂无");// 开始时间
            }
            if (!AndroidTools.checkIfNULL(CLASS_ENDTIME)) {
                tv_end_time.setText(CLASS_ENDTIME);// 结束时间
            } else {
                tv_end_time.setText("暂无");// 结束时间
            }
            if (!AndroidTools.checkIfNULL(SEAT_NUM)) {
                // In this row type the detail line shows the seat number, or N/A when checkIfNULL
                // rejects it.
                tv_detailaddr.setText(SEAT_NUM);// 课程部位/教练
            } else {
                tv_detailaddr.setText("N/A");// 课程部位/教练
            }
            // IS_SIGN 1 means already signed, giving a grey unclickable button; any other value
            // enables it. Icons and class name are set only inside this branch, so when
            // checkIfNULL rejects IS_SIGN they keep the layout defaults.
            if (!AndroidTools.checkIfNULL(IS_SIGN)) {
                if (IS_SIGN.contentEquals("1")) {
                    btn_sign.setText("已签到");// 按钮
                    btn_sign.setClickable(false);
                    btn_sign.setBackgroundColor(Color.parseColor("#B5B5B5"));
                } else {
                    btn_sign.setText("标记签到");// 按钮
                    btn_sign.setPressed(false);
                    btn_sign.setClickable(true);
                    btn_sign.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtil.show(MainActivityV2.this, "课程签到!", 1);
                            // position is passed so the task can find this row in signList after
                            // the call; the order guid and seat number come from this row's
                            // fields.
                            new ClubSignforMemberAsyncTask(position).execute(new String[]{ORDERGUID, SEAT_NUM,
                                    Constant.GUID, Constant.UTOKEN});
                        }
                    });
                }
                img_course_type.setBackgroundResource(R.drawable.icon_lessons_group_s);
                iv_course_type.setBackgroundResource(R.drawable.icon_status_club_s_grey);
                tv_detailclass.setText(CLASS_NAME);
            }
            return view;
        }

    }

    /**
     * Rows for the SelectedClubCard reply, built from the eight &#& fields written by
     * getSoapResultSelectedClubCard.
     */
    private class SignSuccessAdapter_signin extends BaseAdapter {
        ArrayList<String> datas2;
        Context context;
        HashMap<String, String> data_identity;

        public SignSuccessAdapter_signin(ArrayList<String> datas2, Context context, HashMap<String, String> data) {
            this.datas2 = datas2;
            this.context = context;
            data_identity = data;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.sign_ret_template_signclass, null);
            TextView tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);//开始时间
            TextView tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);//结束时间
            ImageView img_course_type = (ImageView) view.findViewById(R.id.img_course_type);//课程类别
            TextView tv_detailclass = (TextView) view.findViewById(R.id.tv_detailclass);//课名
            ImageView iv_course_type = (ImageView) view.findViewById(R.id.iv_course_type);//部位/教练类别图标
            TextView tv_detailaddr = (TextView) view.findViewById(R.id.tv_detailaddr);//课程部位/教练
            Button btn_sign = (Button) view.findViewById(R.id.btn_sign);//按钮
            btn_sign.setClickable(false);
            String data = datas2.get(position);
            String[] dataString = data.split("&#&");
            // Index 4 is CLASSTIME and index 6 is IS_SIGN in the SelectedClubCard order; CLASSTIME
            // is split on the hyphen, so 09:00-10:00 gives start and end.
            String CLASSTIME = dataString[4];
            String IS_SIGN = dataString[6];
            if (!AndroidTools.checkIfNULL(CLASSTIME)) {
                tv_start_time.setText(CLASSTIME.split("-")[0]);//开始时间
                tv_end_time.setText(CLASSTIME.split("-")[1]);//结束时间
            } else {
                tv_start_time.setText("暂无");//开始时间
                tv_end_time.setText("暂无");//结束时间
            }
            if (!AndroidTools.checkIfNULL(IS_SIGN)) {
                if (IS_SIGN.contentEquals("1")) {
                    btn_sign.setText("已签到");//按钮
                    btn_sign.setClickable(false);
                    btn_sign.setBackgroundColor(Color.parseColor("#B5B5B5"));
                } else {
                    btn_sign.setText("标记签到");//按钮
                    btn_sign.setPressed(false);
                    btn_sign.setClickable(true);
                }
            }
            String SEAT_NUM = dataString[2];
            // Index 0 is CLASSTYPE: 1 selects the group-class icons and anything else the
            // personal-training ones; index 2 is the seat and index 3 the class name.
            if (("1").equals(dataString[0])) {
                img_course_type.setBackgroundResource(R.drawable.icon_lessons_group_s);
                iv_course_type.setBackgroundResource(R.drawable.icon_status_club_s_grey);
            } else {
                img_course_type.setBackgroundResource(R.drawable.icon_lessons_pt_s);
                iv_course_type.setBackgroundResource(R.drawable.icon_status_trainer_s_grey);
            }
            if (!AndroidTools.checkIfNULL(SEAT_NUM)) {
                tv_detailaddr.setText(SEAT_NUM);//课程部位/教练
            } else {
                tv_detailaddr.setText("N/A");//课程部位/教练
            }
            tv_detailclass.setText(dataString[3]);
            return view;
        }

    }

    /**
     * Shows one LeaveClub visit record per row: name, locker number, arrival and leave times,
     * member identity and stored balance. Its button checks that visit out by USERECORDGUID, and
     * tapping the photo opens it enlarged.
     */
    private class SignOutAdapter extends BaseAdapter {

        ArrayList<HashMap<String, String>> datas;
        Context context;

        public SignOutAdapter(ArrayList<HashMap<String, String>> datas, Context context) {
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

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.unentrance_card_template, null);
            TextView tv_entrance_title = (TextView) view.findViewById(R.id.tv_entrance_title);
            TextView tv_txt1 = (TextView) view.findViewById(R.id.tv_txt1);
            TextView tv_txt2 = (TextView) view.findViewById(R.id.tv_txt2);
            TextView tv_txt3 = (TextView) view.findViewById(R.id.tv_txt3);
            TextView tv_txt4 = (TextView) view.findViewById(R.id.tv_txt4);
            TextView tv_txt5 = (TextView) view.findViewById(R.id.tv_txt5);
            TextView tv_txt6 = (TextView) view.findViewById(R.id.tv_txt6);
            ImageView img_header = (ImageView) view.findViewById(R.id.img_header);
            Button btn_use = (Button) view.findViewById(R.id.btn_use);

            HashMap<String, String> data = datas.get(position);
            final String photoUrl = data.get("SUB_PHOTOURL");
            // The photo URL is the image base address from Constant plus SUB_PHOTOURL; the options
            // show the placeholder while loading, for an empty URI and on failure.
            imageLoader.displayImage(Constant.IMG_HEADER_ADDR + photoUrl, img_header, options,
                    animateFirstListener);
            tv_entrance_title.setText(data.get("NAME"));
            String LOCKERNUM = data.get("LOCKERNUM");
            if (AndroidTools.checkIfNULL(LOCKERNUM)) {
                LOCKERNUM = "无";
            }
            tv_txt1.setText(String.format("手牌号：%s", LOCKERNUM));
            tv_txt2.setText(String.format("入场时间：%s", data.get("ARRIVALTIME")));
            String leavetime = data.get("LEAVETIME");
            // An empty leave time means the member has not signed out yet, and the row says so.
            if (AndroidTools.checkIfNULL(leavetime)) {
                tv_txt3.setText(String.format("离场时间：%s", "尚未签退"));
            } else {
                tv_txt3.setText(String.format("离场时间：%s", leavetime));
            }
            String SUB_PASSPORTNUM = data.get("SUB_PASSPORTNUM");
            if (AndroidTools.checkIfNULL(SUB_PASSPORTNUM)) {
                SUB_PASSPORTNUM = "暂无证件号";
            }
            tv_txt4.setText(String.format("%s(%s)", data.get("SUB_NAME"), SUB_PASSPORTNUM));
            tv_txt5.setText(String.format("主体识别号：%s", data.get("SUB_SEARCHID")));
            tv_txt6.setText(String.format("储值余额：%s", data.get("SUB_BALANCE")));

            final String userecordguid = data.get("USERECORDGUID");

            btn_use.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks out the visit this row belongs to; userecordguid is captured per row,
                    // so each button acts on its own record.
                    new SelectedCardCheckOutAsyncTask()
                            .execute(new String[]{userecordguid, Constant.GUID, Constant.UTOKEN});
                }
            });
            img_header.setOnClickListener(new OnClickListener() {
                @SuppressLint("ViewHolder")
                @Override
                public void onClick(View v) {
                    // The preview stops while the enlarged photo is up, and the popup's dismiss
                    // listener restarts it; tapping the photo dismisses it.
                    stopPreview();
                    view2 = LayoutInflater.from(MainActivityV2.this).inflate(R.layout.image_pop_card, null);
                    popupWindow2 = new PopupWindow(view2, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
                    popupWindow2.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow2.setAnimationStyle(R.style.popupAnimation);
                    ImageView img_big = (ImageView) view2.findViewById(R.id.img_big);
                    imageLoader.displayImage(Constant.IMG_HEADER_ADDR + photoUrl, img_big, options,
                            animateFirstListener);
                    img_big.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow2.dismiss();
                        }
                    });
                    popupWindow2.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            continuePreview();
                        }
                    });
                    popupWindow2.showAtLocation(img_big, Gravity.CENTER, 0, 0);
                }
            });
            return view;
        }

    }

    /**
     * Shows one card per EntranceSign record with pass or warning icons for weeks, time spans,
     * items and issuing club. The use button signs the member in with that card, first asking for
     * a locker number when isLock is on.
     */
    private class SignAdapter extends BaseAdapter {

        ArrayList<HashMap<String, String>> datas;
        Context context;

        public SignAdapter(ArrayList<HashMap<String, String>> datas, Context context) {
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
            View view = LayoutInflater.from(context).inflate(R.layout.entrance_card_template, null);
            TextView tv_entrance_title = (TextView) view.findViewById(R.id.tv_entrance_title);
            TextView tv_txt1 = (TextView) view.findViewById(R.id.tv_txt1);
            TextView tv_txt2 = (TextView) view.findViewById(R.id.tv_txt2);
            TextView tv_txt3 = (TextView) view.findViewById(R.id.tv_txt3);
            TextView tv_txt4 = (TextView) view.findViewById(R.id.tv_txt4);
            TextView tv_txt5 = (TextView) view.findViewById(R.id.tv_txt5);
            TextView tv_txt6 = (TextView) view.findViewById(R.id.tv_txt6);
            TextView tv_txt7 = (TextView) view.findViewById(R.id.tv_txt7);
            TextView tv_txt8 = (TextView) view.findViewById(R.id.tv_txt8);
            ImageView img_header = (ImageView) view.findViewById(R.id.img_header);
            Button btn_use = (Button) view.findViewById(R.id.btn_use);

            final HashMap<String, String> data = datas.get(position);
            final String photoUrl = data.get("SUB_PHOTOURL");
            imageLoader.displayImage(Constant.IMG_HEADER_ADDR + photoUrl, img_header, options, animateFirstListener);
            tv_entrance_title.setText(data.get("CARDKINDNAME"));
            String SUB_PASSPORTNUM = data.get("SUB_PASSPORTNUM");
            if (AndroidTools.checkIfNULL(SUB_PASSPORTNUM)) {
                SUB_PASSPORTNUM = "暂无";
            }
            tv_txt1.setText(String.format("%s(%s)", data.get("SUB_NAME"), SUB_PASSPORTNUM));
            LogUtils.printD(data.get("SUB_SEARCHID").trim());
            // anyType{} is the text ksoap2 gives for an empty element, so it is treated like a
            // blank identifier.
            if (TextUtils.isEmpty(data.get("SUB_SEARCHID").trim()) || data.get("SUB_SEARCHID").trim().equals("anyType{}")) {
                tv_txt2.setText("主体识别号：暂无");
            } else {
                tv_txt2.setText(String.format("主体识别号：%s", data.get("SUB_SEARCHID")));
            }
            tv_txt3.setText(String.format("%s天 | %s次 | %s元", data.get("DAYS"), data.get("TIMES"),
                    data.get("BALANCE")));
            String weeks = data.get("WEEKS");
            if (!TextUtils.isEmpty(weeks)) {
                // Week values arrive joined by underscores: 1_2_3 is shown as 1、2、3.
                tv_txt4.setText(String.format("星期：%s", weeks.replace("_", "、")));
            } else {
                tv_txt4.setText("星期：暂无");
            }
            Drawable img,img1;
            // Pass icon when the weeks text contains the value Constant computes from today's day
            // string, warning icon otherwise; contains is a plain substring test on the raw text.
            if (weeks.contains(Constant.getCurrentWeekOfMonth(Constant.getCurrentDayString()))) {
                img = getResources().getDrawable(R.drawable.icon_pass);
                // 必须设置图片大小，否则不显示
                if (img != null)
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                tv_txt4.setCompoundDrawables(null, null, img, null);
            } else {
                img1 = getResources().getDrawable(R.drawable.icon_warning);
                if (img1 != null)
                    img1.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());
                tv_txt4.setCompoundDrawables(null, null, img1, null);
            }

            String TIMESPANS = data.get("TIMESPANS");
            if (!TextUtils.isEmpty(TIMESPANS)) {
                // Spans arrive joined by underscores and are shown separated by bars: a_b becomes
                // a | b.
                tv_txt5.setText(String.format("时段：%s", TIMESPANS.replace("_", " | ")));
            } else {
                tv_txt5.setText("时段：暂无");
            }
            // Constant.isTimeZoneIn alone picks the pass or warning icon for the spans; the icon
            // is set even when the text says none.
            if (Constant.isTimeZoneIn(TIMESPANS)) {
                img = getResources().getDrawable(R.drawable.icon_pass);
                // 必须设置图片大小，否则不显示
                if (img != null)
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                tv_txt5.setCompoundDrawables(null, null, img, null);
            } else {
                img1 = getResources().getDrawable(R.drawable.icon_warning);
                if (img1 != null)
                    img1.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());
                tv_txt5.setCompoundDrawables(null, null, img1, null);
            }
            String ITEMS = data.get("ITEMS");
            if (!TextUtils.isEmpty(ITEMS)) {
                // Only tokens at even positions are shown: Swim_01_Gym_02 splits into four tokens
                // and displays Swim、Gym. The last character, the trailing separator, is then cut
                // off.
                String[] itemStrings = ITEMS.split("_");
                StringBuilder sBuilder = new StringBuilder();
                for (int i = 0; i < itemStrings.length; i += 2) {
                    sBuilder.append(itemStrings[i]).append("、");
                }
                String content = sBuilder.toString();
                content = content.substring(0, content.length() - 1);
                tv_txt6.setText(String.format("项目：%s", content));
            } else {
                tv_txt6.setText("项目：暂无");
            }

            // isItemIn gets the raw ITEMS string, not the displayed names.
            if (Constant.isItemIn(ITEMS, context)) {
                img1 = getResources().getDrawable(R.drawable.icon_pass);
                if (img1 != null)
                    img1.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());
                tv_txt6.setCompoundDrawables(null, null, img1, null);
            } else {
                img1 = getResources().getDrawable(R.drawable.icon_warning);
                if (img1 != null)
                    img1.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());
                tv_txt6.setCompoundDrawables(null, null, img1, null);
            }


            tv_txt7.setText(String.format("发卡单位：%s", data.get("CLUB")));
            String CLUBNAME = data.get("CLUB");
            // The issuing club matches when CLUB equals the stored club name after trimming the
            // stored side; a missing stored name becomes the empty string and never matches a
            // non-empty club.
            if (CLUBNAME != null && CLUBNAME.equals(spPreferences.getString("clubname", "").trim())) {
                img1 = getResources().getDrawable(R.drawable.icon_pass);
                if (img1 != null)
                    img1.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());
                tv_txt7.setCompoundDrawables(null, null, img1, null);
            } else {
                img1 = getResources().getDrawable(R.drawable.icon_warning);
                if (img1 != null)
                    img1.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());
                tv_txt7.setCompoundDrawables(null, null, img1, null);
            }


            String REMARK = data.get("REMARK");
            if (AndroidTools.checkIfNULL(REMARK)) {
                tv_txt8.setText("备注：暂无");
            } else {
                tv_txt8.setText(String.format("备注：%s", REMARK));
            }

            btn_use.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isLock defaults to true, so a locker number is requested unless the setting
                    // was turned off.
                    isLockShow = spPreferences.getBoolean("isLock", true);
                    if (isLockShow) {
                        final View textEntryView = LayoutInflater.from(MainActivityV2.this).inflate(R.layout.layout_lock2, null);
                        final EditText et_lock = (EditText) textEntryView.findViewById(R.id.et_lock);
                        Button btn_next = (Button) textEntryView.findViewById(R.id.btn_next);
                        Button btn_cancel = (Button) textEntryView.findViewById(R.id.btn_cancel);
                        final android.app.AlertDialog builder = new android.app.AlertDialog.Builder(context).create();
                        builder.setCancelable(false);
                        builder.setIcon(null);
                        builder.setTitle("输入手牌号");
                        builder.setView(textEntryView, 0, 0, 0, 0);
                        // Shows the keyboard when the dialog appears and toggles it when the
                        // dialog is cancelled.
                        InputMethodManager imm = (InputMethodManager) getSystemService(MainActivityV2.INPUT_METHOD_SERVICE);

                        btn_next.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String lockNum = et_lock.getText().toString().trim();
                                // An empty locker number only shows a toast and keeps the dialog
                                // open.
                                if (TextUtils.isEmpty(lockNum)) {
                                    ToastUtil.show(MainActivityV2.this, "请输入手牌号!", 2);
                                    return;
                                }
                                builder.dismiss();
                                // Cleared before the request because the parsers only replace this
                                // list when the reply has records.
                                if (signSuccessArrayList != null) {
                                    signSuccessArrayList.clear();
                                }
                                // Which task runs depends on isLock_signin. Its default is false,
                                // as the function settings show it, here and in the no-locker
                                // branch below.
                                isShow_signin = spPreferences.getBoolean("isLock_signin", false);
                                if (isShow_signin) {
                                    new SelectedClubCardAsyncTask(data).execute(data.get("CARDGUID"), data.get("SUB_GUID"), Constant.GUID,
                                            Constant.UTOKEN, lockNum);
                                } else {
                                    new SelectedClubCardAsyncTask_close_signin(data).execute(data.get("CARDGUID"), data.get("SUB_GUID"), Constant.GUID,
                                            Constant.UTOKEN, lockNum);
                                }
                            }
                        });

                        btn_cancel.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                builder.dismiss();
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        });

                        builder.setOnShowListener(new OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                imm.showSoftInput(et_lock, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });

                        builder.show();
                    } else {
                        // Without the locker prompt the same tasks run, with an empty locker
                        // number.
                        if (signSuccessArrayList != null) {
                            signSuccessArrayList.clear();
                        }
                        isShow_signin = spPreferences.getBoolean("isLock_signin", false);
                        if (isShow_signin) {
                            new SelectedClubCardAsyncTask(data).execute(data.get("CARDGUID"), data.get("SUB_GUID"), Constant.GUID,
                                    Constant.UTOKEN, "");
                        } else {
                            new SelectedClubCardAsyncTask_close_signin(data).execute(data.get("CARDGUID"), data.get("SUB_GUID"), Constant.GUID,
                                    Constant.UTOKEN, "");
                        }

                    }

                }
            });

            img_header.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same enlarged-photo popup as in SignOutAdapter: the preview stops now and
                    // restarts when it is dismissed.
                    stopPreview();
                    view2 = LayoutInflater.from(MainActivityV2.this).inflate(R.layout.image_pop_card, null);
                    popupWindow2 = new PopupWindow(view2, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
                    popupWindow2.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow2.setAnimationStyle(R.style.popupAnimation);
                    ImageView img_big = (ImageView) view2.findViewById(R.id.img_big);
                    imageLoader.displayImage(Constant.IMG_HEADER_ADDR + photoUrl, img_big, options,
                            animateFirstListener);
                    img_big.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow2.dismiss();
                        }
                    });
                    popupWindow2.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            continuePreview();
                        }
                    });
                    popupWindow2.showAtLocation(img_big, Gravity.CENTER, 0, 0);
                }
            });
            return view;
        }

    }

    /**
     * Sign-out by scanned code. doInBackground calls getSoapResultLeaveClub; onPostExecute shows
     * the sign-out popup on success and failure alike, listing records when there are any and
     * otherwise a message chosen by retCode.
     */
    private class LeaveClubAsyncTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = true;
            String[] name_leaveClub = {"scanResult", "operatorGuid", "operatorToken"};
            String[] value_leaveClub = {params[0], params[1], params[2]};
            getSoapResultLeaveClub("LeaveClub", name_leaveClub, value_leaveClub);
            if (("0").equals(retCode)) {
                result = true;
            } else {
                isTokenInvalid = AndroidTools.checkIsTokenValid("LeaveClub", name_leaveClub, value_leaveClub, 2);
                result = false;
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            AndroidTools.showProgressDialog(MainActivityV2.this);
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The preview stops now and resumes when the popup is dismissed.
            stopPreview();
            view = LayoutInflater.from(MainActivityV2.this).inflate(R.layout.layout_signout, null);
            popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.popupAnimation);
            popupWindow.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    continuePreview();
                }
            });

            ImageButton btn_signout_back = (ImageButton) view.findViewById(R.id.btn_signout_back);
            ListView signoutList = (ListView) view.findViewById(R.id.signoutList);
            TextView tv_sign_title = (TextView) view.findViewById(R.id.tv_sign_title);
            btn_signout_back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            popupWindow.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    continuePreview();
                }
            });
            // Records take precedence: with any records the title is hidden, whatever retCode
            // says.
            if (dataLeaveClubList != null && dataLeaveClubList.size() > 0) {
                tv_sign_title.setVisibility(View.GONE);
                SignOutAdapter adapter = new SignOutAdapter(dataLeaveClubList, MainActivityV2.this);
                signoutList.setAdapter(adapter);
            } else {
                tv_sign_title.setVisibility(View.VISIBLE);
                // Codes 1 to 4: no permission (disabled), other error, subject not found, and QR
                // code expired or wrong subject token. Any other code leaves the layout's default
                // title text.
                if (("1").equals(retCode)) {
                    tv_sign_title.setText("没有权限（已停用）");
                } else if (("2").equals(retCode)) {
                    tv_sign_title.setText("其他错误");
                } else if (("3").equals(retCode)) {
                    tv_sign_title.setText("主体不存在");
                } else if (("4").equals(retCode)) {
                    tv_sign_title.setText("二维码失效（主体TOKEN 过期或错误）");
                }
            }

            popupWindow.showAtLocation(btn_signout_back, Gravity.CENTER, 0, 0);
            AndroidTools.cancleProgressDialog(MainActivityV2.this);
        }
    }

    /**
     * Checks out one visit from a SignOutAdapter row. Reuses getSoapResultSelectedClubCard for the
     * SelectedCardCheckOut call and reads only retCode; success shows a full-screen confirmation
     * popup, failure a toast and the token handling.
     */
    private class SelectedCardCheckOutAsyncTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            AndroidTools.showProgressDialog(MainActivityV2.this);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The sign-out list popup is not dismissed here; closing this confirmation popup
            // restarts the preview.
            if (result) {
                view1 = LayoutInflater.from(MainActivityV2.this).inflate(R.layout.layout_signout_success, null);
                popupWindow1 = new PopupWindow(view1, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
                popupWindow1.setOutsideTouchable(true);
                popupWindow1.setBackgroundDrawable(new BitmapDrawable());
                popupWindow1.setAnimationStyle(R.style.popupAnimation);
                popupWindow1.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        popupWindow1.dismiss();
                        continuePreview();
                    }
                });

                ImageButton btn_signout_success_back = (ImageButton) view1
                        .findViewById(R.id.btn_signout_success_back);
                btn_signout_success_back.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popupWindow1.dismiss();
                    }
                });
                ToastUtil.show(MainActivityV2.this, "签退成功!", 1);
                popupWindow1.showAtLocation(btn_signout_success_back, Gravity.CENTER, 0, 0);
            } else {
                if (("1").equals(retCode)) {
                    ToastUtil.show(MainActivityV2.this, "没有权限!", 3);
                } else {
                    ToastUtil.show(MainActivityV2.this, "其他错误!", 3);
                }
                // Hands the flag set in doInBackground to AndroidTools after a failed check-out.
                AndroidTools.tokenInvaidToOtherAct(isTokenInvalid, MainActivityV2.this);
            }
            AndroidTools.cancleProgressDialog(MainActivityV2.this);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = true;
            String[] name_checkOutClub = {"useRecordGuid", "operatorGuid", "operatorToken"};
            String[] value_checkOutClub = {params[0], params[1], params[2]};
            getSoapResultSelectedClubCard("SelectedCardCheckOut", name_checkOutClub, value_checkOutClub);
            if (("0").equals(retCode)) {
                result = true;
            } else {
                isTokenInvalid = AndroidTools.checkIsTokenValid("SelectedCardCheckOut", name_checkOutClub,
                        value_checkOutClub, 2);
                result = false;
            }
            return result;
        }

    }

    /**
     * Signs one group class from a SignSuccessAdapter_signin_close row. position is that row's
     * adapter index; on success the row's button is changed in place instead of reloading the
     * list.
     */
    private class ClubSignforMemberAsyncTask extends AsyncTask<String, Void, Boolean> {
        int position;

        public ClubSignforMemberAsyncTask(int tag) {
            position = tag;
        }

        @Override
        protected void onPreExecute() {
            AndroidTools.showProgressDialog(MainActivityV2.this);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = false;
            String[] name_sign = {"groupClassMemberGuid", "seatNum", "accountGuid", "token"};
            String[] value_sign = {params[0], params[1], params[2], params[3]};
            // Parsed with the SelectedClubCardNew parser; retCode decides the outcome, and any
            // class list in the reply replaces signSuccessArrayList without touching the adapter
            // on screen.
            getSoapResultSelectedClubCardNew("ClubSignforMember", name_sign, value_sign);

            if (("0").equals(retCode)) {
                result = true;
            } else {
                isTokenInvalid = AndroidTools.checkIsTokenValid("ClubSignforMember", name_sign, value_sign, 2);
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                // 适配器位置换算为当前可见子视图的下标
                View item = signList.getChildAt(position - signList.getFirstVisiblePosition());
                if (item != null) {
                    Button btn = (Button) item.findViewById(R.id.btn_sign);
                    btn.setText("已签到");//按钮
                    btn.setClickable(false);
                    btn.setBackgroundColor(Color.parseColor("#B5B5B5"));
                }
            } else {
                if (("1").equals(retCode)) {
                    ToastUtil.show(MainActivityV2.this, "会员卡处于非正常状态 或者次数不足！", 3);
                } else if (("2").equals(retCode)) {
                    ToastUtil.show(MainActivityV2.this, "没有权限！", 1);
                } else {
                    ToastUtil.show(MainActivityV2.this, "其他错误！", 3);
                }
            }
            AndroidTools.cancleProgressDialog(MainActivityV2.this);
        }
    }

    /**
     * Sign-in with a selected card when isLock_signin is off. Calls SelectedClubCardNew with card,
     * subject, operator and locker number, then shows a popup whose rows let the operator sign
     * each booked group class.
     */
    private class SelectedClubCardAsyncTask_close_signin extends AsyncTask<String, Void, Boolean> {

        HashMap<String, String> data;

        public SelectedClubCardAsyncTask_close_signin(HashMap<String, String> data) {
            this.data = data;
        }

        @Override
        protected void onPreExecute() {
            AndroidTools.showProgressDialog(MainActivityV2.this);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            boolean result = true;
            String[] name_club = {"clubCardGuid", "subjectGuid", "operatorGuid", "operatorToken", "lockerNum"};
            String[] value_club = {params[0], params[1], params[2], params[3], params[4]};
            getSoapResultSelectedClubCardNew("SelectedClubCardNew", name_club, value_club);
            if (("0").equals(retCode)) {
                result = true;
            } else {
                isTokenInvalid = AndroidTools.checkIsTokenValid("SelectedClubCardNew", name_club, value_club, 2);
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                ToastUtil.show(MainActivityV2.this, "签到成功！", 1);
                view1 = LayoutInflater.from(MainActivityV2.this).inflate(R.layout.layout_sign_success, null);
                popupWindow1 = new PopupWindow(view1, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
                ColorDrawable dw = new ColorDrawable(0xb0000000);
                popupWindow1.setBackgroundDrawable(dw);
                popupWindow1
                        .showAtLocation(LayoutInflater.from(MainActivityV2.this).inflate(R.layout.layout_sign, null),
                                Gravity.CENTER, 0, 0);
                popupWindow1.setOutsideTouchable(true);
                popupWindow1.setAnimationStyle(R.style.popupAnimation);
                popupWindow1.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        popupWindow1.dismiss();
                        continuePreview();
                    }
                });

                TextView tv_sign_title = (TextView) view1.findViewById(R.id.tv_sign_title);
                tv_sign_title.setText("签到成功！");
                ImageButton btn_sign_success_back = (ImageButton) view1.findViewById(R.id.btn_sign_success_back);
                // Stored in the field, not a local, so ClubSignforMemberAsyncTask can later find
                // rows in this list.
                signList = (ListView) view1.findViewById(R.id.signOkList);

                btn_sign_success_back.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow1.dismiss();
                    }
                });
                // With no class rows the list is hidden and only the success title shows.
                if (signSuccessArrayList != null && signSuccessArrayList.size() != 0) {
                    SignSuccessAdapter_signin_close signSuccessAdapter_signin_close = new SignSuccessAdapter_signin_close(
                            signSuccessArrayList, MainActivityV2.this, data);
                    signList.setAdapter(signSuccessAdapter_signin_close);
                } else {
                    signList.setVisibility(View.GONE);
                }
                popupWindow1.showAtLocation(tv_sign_title, Gravity.CENTER, 0, 0);
            } else {
                if (("1").equals(retCode)) {
                    ToastUtil.show(MainActivityV2.this, "会员卡处于非正常状态 或者次数不足！", 3);
                } else if (("2").equals(retCode)) {
                    ToastUtil.show(MainActivityV2.this, "没有权限！", 3);
                } else {
                    ToastUtil.show(MainActivityV2.this, "其他错误！", 3);
                }
                // After a failure the flag set in doInBackground is handed to AndroidTools.
                AndroidTools.tokenInvaidToOtherAct(isTokenInvalid, MainActivityV2.this);
            }
            AndroidTools.cancleProgressDialog(MainActivityV2.this);
        }

    }

    /**
     * Sign-in with a selected card when isLock_signin is on. Calls SelectedClubCard and lists the
     * member's classes with SignSuccessAdapter_signin.
     */
    private class SelectedClubCardAsyncTask extends AsyncTask<String, Void, Boolean> {

        HashMap<String, String> data;

        public SelectedClubCardAsyncTask(HashMap<String, String> data) {
            this.data = data;
        }

        @Override
        protected void onPreExecute() {
            AndroidTools.showProgressDialog(MainActivityV2.this);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = true;
            String[] name_club = {"clubCardGuid", "subjectGuid", "operatorGuid", "operatorToken", "lockerNum"};
            String[] value_club = {params[0], params[1], params[2], params[3], params[4]};
            getSoapResultSelectedClubCard("SelectedClubCard", name_club, value_club);
            if (("0").equals(retCode)) {
                result = true;
            } else {
                isTokenInvalid = AndroidTools.checkIsTokenValid("SelectedClubCard", name_club, value_club, 2);
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // The preview stops on success, and the popup's dismiss listener restarts it.
                stopPreview();
                ToastUtil.show(MainActivityV2.this, "签到成功！", 1);
                view1 = LayoutInflater.from(MainActivityV2.this).inflate(R.layout.layout_sign_success, null);
                popupWindow1 = new PopupWindow(view1, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
                ColorDrawable dw = new ColorDrawable(0xb0000000);
                popupWindow1.setBackgroundDrawable(dw);
                popupWindow1
                        .showAtLocation(LayoutInflater.from(MainActivityV2.this).inflate(R.layout.layout_sign, null),
                                Gravity.CENTER, 0, 0);
                popupWindow1.setOutsideTouchable(true);
                popupWindow1.setAnimationStyle(R.style.popupAnimation);
                popupWindow1.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        popupWindow1.dismiss();
                        continuePreview();
                    }
                });

                TextView tv_sign_title = (TextView) view1.findViewById(R.id.tv_sign_title);
                tv_sign_title.setText("签到成功！");
                ImageButton btn_sign_success_back = (ImageButton) view1.findViewById(R.id.btn_sign_success_back);
                ListView signOkList = (ListView) view1.findViewById(R.id.signOkList);

                btn_sign_success_back.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow1.dismiss();
                    }
                });
                if (signSuccessArrayList != null && signSuccessArrayList.size() != 0) {
                    SignSuccessAdapter_signin signSuccessAdapter_signin = new SignSuccessAdapter_signin(
                            signSuccessArrayList, MainActivityV2.this, data);
                    signOkList.setAdapter(signSuccessAdapter_signin);
                } else {
                    signOkList.setVisibility(View.GONE);
                    tv_sign_title.setText("签到成功！");
                }
                popupWindow1.showAtLocation(tv_sign_title, Gravity.CENTER, 0, 0);
            } else {
                if (("1").equals(retCode)) {
                    ToastUtil.show(MainActivityV2.this, "会员卡处于非正常状态 或者次数不足！", 3);
                } else if (("2").equals(retCode)) {
                    ToastUtil.show(MainActivityV2.this, "没有权限！", 3);
                } else {
                    ToastUtil.show(MainActivityV2.this, "其他错误！", 3);
                }
                AndroidTools.tokenInvaidToOtherAct(isTokenInvalid, MainActivityV2.this);
            }
            AndroidTools.cancleProgressDialog(MainActivityV2.this);
        }

    }

    /**
     * Card sign-in by scanned code. doInBackground calls EntranceSign; onPostExecute shows the
     * full-screen card popup on success and failure alike, with one SignAdapter row per card, or a
     * message when there are none.
     */
    private class EntranceSignAsyncTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = true;
            String[] name_entrance = {"scanResult", "operatorGuid", "operatorToken"};
            String[] value_entrance = {params[0], params[1], params[2]};
            getSoapResultForEntranceSign("EntranceSign", name_entrance, value_entrance);
            if (("0").equals(retCode)) {
                result = true;
            } else {
                isTokenInvalid = AndroidTools.checkIsTokenValid("EntranceSign", name_entrance, value_entrance, 2);
                result = false;
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            AndroidTools.showProgressDialog(MainActivityV2.this);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            stopPreview();
            view = LayoutInflater.from(MainActivityV2.this).inflate(R.layout.layout_sign, null);
            popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.popupAnimation);
            popupWindow.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    continuePreview();
                }
            });
            ImageButton btn_sign_back = (ImageButton) view.findViewById(R.id.btn_sign_back);
            // This local list view belongs to the popup and leaves the signList field used by
            // ClubSignforMemberAsyncTask untouched.
            ListView signList = (ListView) view.findViewById(R.id.signList);
            TextView tv_sign_title = (TextView) view.findViewById(R.id.tv_sign_title);
            btn_sign_back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            popupWindow.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    continuePreview();
                }
            });
            if (dataArrayList != null && dataArrayList.size() > 0) {
                SignAdapter adapter = new SignAdapter(dataArrayList, MainActivityV2.this);
                signList.setAdapter(adapter);
            } else {
                tv_sign_title.setVisibility(View.VISIBLE);
                // The default message says no usable card; codes 1, 2 and 3 replace it with
                // subject not found, QR code expired and other error.
                tv_sign_title.setText("没有可用的会员卡");
                if (("1").equals(retCode)) {
                    tv_sign_title.setText("主体不存在");
                } else if (("2").equals(retCode)) {
                    tv_sign_title.setText("二维码已失效");
                } else if (("3").equals(retCode)) {
                    tv_sign_title.setText("其他错误");
                }
            }

            popupWindow.showAtLocation(btn_sign_back, Gravity.CENTER, 0, 0);
            AndroidTools.cancleProgressDialog(MainActivityV2.this);

        }

    }


}
