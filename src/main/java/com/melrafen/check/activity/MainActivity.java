/*
 * Runs a portrait QR-code scanner that signs gym members in and out against a SOAP web service.
 * Camera preview frames go to ZBar in previewCb, a hit stops the preview, processScanResult
 * unwraps the payload, and tabCode picks the AsyncTask that calls a getSoapResult parser on a
 * worker thread. The parsers leave their output in shared fields (retCode, retCode2 and the data
 * lists), which each task's onPostExecute reads on the UI thread. onPostExecute then fills a
 * PopupWindow through one of the list adapters. Scanning stays paused while a popup or dialog is
 * up and resumes through continuePreview when it closes, while onPause releases the camera and
 * onResume reopens it.
 */
package com.melrafen.check.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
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
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * Acts as the click listener for the screen and owns the camera, the scanner and every popup, so
 * the nested tasks and adapters are inner classes that read and write its fields directly.
 * EntranceSignWithoutCardAdapter is the one static nested class, and it gets its list and context
 * through its constructor.
 */
public class MainActivity extends Activity implements OnClickListener {
    static {
        // Loaded once, when the class is first initialized, which is before onCreate builds the
        // ZBar ImageScanner.
        System.loadLibrary("iconv");
    }

    /**
     * The Btn signin.
     */
    @Bind(R.id.btn_signin)
    Button btnSignin;
    /**
     * The Btn signout.
     */
    @Bind(R.id.btn_signout)
    Button btnSignout;
    /**
     * The Tv setting.
     */
    @Bind(R.id.tv_setting)
    TextView tvSetting;
    /**
     * The Tv club name.
     */
    @Bind(R.id.tv_club_name)
    TextView tvClubName;
    /**
     * The Iv main nocard.
     */
    @Bind(R.id.iv_main_nocard)
    ImageView ivMainNocard;
    /**
     * The Ll main nocard.
     */
    @Bind(R.id.ll_main_nocard)
    LinearLayout llMainNocard;
    /**
     * The Capture crop view.
     */
    @Bind(R.id.capture_crop_view)
    RelativeLayout captureCropView;

    // 0: 签入，1：签出
    private int tabCode = 0;
    /**
     * Holds whichever sign-in or sign-out list popup was built last. The back buttons inside those
     * popups dismiss through this field, so it must point at the popup on screen.
     */
    private PopupWindow popupWindow;
    /**
     * Popup for success views and for the no-card sign-in result. Each successful task replaces it
     * with a new window, and its dismissal resumes scanning.
     */
    private PopupWindow popupWindow1;
    /**
     * Preferences holding the club name, guid, token and the isLock and isLock_signin switches. It
     * is assigned in onCreate before initData reads from it, and onResume and the adapters read it
     * later.
     */
    private SharedPreferences spPreferences;

    /**
     * Passed to every displayImage call for member photos, together with the options built in
     * onCreate.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Null until onCreate builds it. Adapters only use it after a scan has filled their lists,
     * which is always later.
     */
    private DisplayImageOptions options;

    /**
     * Static handle to the most recently created activity. It is set in onCreate and never cleared
     * in this class, so after finish it still points at the finished instance.
     */
    private static MainActivity instance;

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static MainActivity getInstance() {
        // Returns null before the first onCreate has run.
        return instance;
    }

    private void initData() {
        // Falls back to the built-in club name when none is stored. SignAdapter compares card
        // clubs against the stored value with an empty default, not against this fallback.
        tvClubName.setText(spPreferences.getString("clubname", "健身俱乐部"));
    }

    private void findViews() {
        // Reads the no-card sign-in switch so the checkbox image matches the stored value.
        // previewCb reads the same key on each scan to choose the sign-in task.
        SharedPreferences sp = getSharedPreferences(Constant.SHAREDPREFERENCE, MODE_PRIVATE);
        boolean isChecked = sp.getBoolean("isNoCardSign", false);
        if (isChecked) {
            ivMainNocard.setBackgroundResource(R.drawable.checkbox_on);
        } else {
            ivMainNocard.setBackgroundResource(R.drawable.checkbox_off);
        }

        // The activity handles all four clicks itself, and onClick tells them apart by view id.
        tvSetting.setOnClickListener(this);
        btnSignin.setOnClickListener(this);
        btnSignout.setOnClickListener(this);
        llMainNocard.setOnClickListener(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // Binding must follow setContentView, because the @Bind fields are looked up in that
        // layout. findViews and initData then use those fields.
        ButterKnife.bind(this);

        // Only warns the user and does not stop start-up. previewCb checks the network again
        // before each request.
        if (!NetUtils.CheckNetwork(this)) { //检查网络设置
            ToastUtil.show(this, "请开启网络!", 3);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Assigned before initData, which reads the club name from it.
        spPreferences = getSharedPreferences(Constant.SHAREDPREFERENCE,
                Activity.MODE_PRIVATE);

        // 友盟更新对象
        initUmeng();
        //初始化控件
        findViews();
        //初始化数据
        initData();
        // Registers with the application's activity list. Setting instance afterwards lets other
        // classes reach this screen through getInstance.
        MyApplication.getInstance().addActivity(this);
        instance = MainActivity.this;

        // Shared display options for member photos. One placeholder image covers loading, an empty
        // URI and a failed load, and images are cached both in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar_class_no_photo) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.avatar_class_no_photo) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.avatar_class_no_photo) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Handler on the UI thread that spaces out the autofocus calls. initCamera replaces both
        // it and the scanner each time it runs.
        autoFocusHandler = new Handler();
        scanner = new ImageScanner();
        // ZBar density 3 scans every third line along each axis instead of every line.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
    }

    /**
     * Restarts scanning after a pause. The preview callback is registered again because
     * onPreviewFrame removes it on a hit, and previewing is set before autoFocus so the focus loop
     * keeps going. Does nothing while the camera is released, for example between onPause and
     * onResume.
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
     * Pauses the frames and clears previewing, which ends the autofocus loop at its next step. The
     * camera stays open and the preview callback stays registered.
     */
    private void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Asks the update service for a newer build at start-up. Automatic popup is switched off, so
     * the listener below decides what the user sees.
     */
    private void initUmeng() {
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
        UmengUpdateAgent.setUpdateAutoPopup(false);

        // 回调操作函数
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,
                                         UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(MainActivity.this,
                                updateInfo);
                        break;
                    case 2: // none wifi
                        ToastUtil.show(MainActivity.this, "没有wifi连接， 只在wifi下更新",
                                2);
                        break;
                    default:
                        break;
                }
            }
        });

        UmengUpdateAgent.setDownloadListener(null);
    }

    /**
     * Returns the payload of a code wrapped as UFBEGIN…UFEND; for example, UFBEGINabc123UFEND
     * gives abc123. Any other non-empty text shows a blocking dialog and returns null: its
     * continue button resumes scanning and its exit button finishes the activity. Empty or null
     * input returns null with no dialog.
     */
    private String processScanResult(String scanResult) {

        String result = null;
        if (!TextUtils.isEmpty(scanResult)) {
            if (scanResult.startsWith("UFBEGIN") && scanResult.endsWith("UFEND")) {
                // replace removes every occurrence of the markers, not just the outer pair. For
                // example, UFBEGINaUFENDbUFEND gives ab.
                result = scanResult.replace("UFBEGIN", "").replace("UFEND", "");
                return result;
            } else {
                final ConfirmDialogUtils confirmDialogUtils = new ConfirmDialogUtils(
                        this);
                confirmDialogUtils.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.btn_confirmDialogUtils_cancel:
                                confirmDialogUtils.hideDialog();
                                MainActivity.this.finish();
                                break;
                            case R.id.btn_confirmDialogUtils_confirm:
                                confirmDialogUtils.hideDialog();
                                continuePreview();
                                break;
                            default:
                                break;
                        }
                    }
                });
                // Scanning stays paused while the dialog is shown, and only its continue button
                // restarts it.
                stopPreview();
                confirmDialogUtils.initUI("温馨提示", "该二维码无效，请核实!", "继续扫描", "退出");
                // Made non-cancelable, so one of the two buttons has to decide whether scanning
                // resumes or the screen closes.
                confirmDialogUtils.setCancelable(false);
                confirmDialogUtils.showDialog();
                return null;
            }

        }
        return result;

    }

    /****
     * 二维码扫描
     *******/
    private ImageScanner scanner;
    /**
     * True while frames are flowing. doAutoFocus checks it before focusing again, so each path
     * that stops the preview clears it first.
     */
    private boolean previewing = true;
    /**
     * Null while the camera is released. It is set in initCamera and cleared in releaseCamera, and
     * the preview helpers check it before acting.
     */
    private Camera mCamera;
    /**
     * Runs doAutoFocus one second after each focus attempt finishes.
     */
    private Handler autoFocusHandler;

    /**
     * Written by each task's doInBackground on a worker thread when a call does not return code 0.
     * The card-selection and check-out tasks pass it to tokenInvaidToOtherAct in onPostExecute.
     */
    private boolean isTokenInvalid = false;

    /**
     * Receives each preview frame. Camera callbacks arrive on the thread that opened the camera,
     * which here is the UI thread because initCamera runs from onResume or onNewIntent. That is
     * why dialogs and AsyncTasks can be started directly from this callback.
     */
    private PreviewCallback previewCb = new PreviewCallback() {
        public void onPreviewFrame(final byte[] data, final Camera camera) {

            // Width and height come from the current preview size, so the byte buffer is read with
            // the dimensions it was captured at.
            Camera.Parameters parameters = camera.getParameters();
            Size size = parameters.getPreviewSize();

            // Y800 marks the buffer as 8-bit grayscale of width by height pixels for ZBar.
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);
            // scanImage returns the number of symbols found. Zero means this frame had no code,
            // and the next frame is tried.
            int result = scanner.scanImage(barcode);

            String resultStr;
            if (result != 0) {
                // Order matters: previewing goes false first so the autofocus loop stops, then the
                // callback is removed, then the preview stops. Only a missing network restarts
                // scanning here; otherwise a popup dismissal, a dialog button, a tab button or
                // onResume does that.
                previewing = false;
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();

                // Decoded symbols are handled in turn, so two codes in one frame start two
                // requests. A symbol rejected by processScanResult ends the loop before any later
                // symbol is handled.
                SymbolSet syms = scanner.getResults();
                for (Symbol sym : syms) {
                    resultStr = processScanResult(sym.getData());
                    if (resultStr == null) {
                        return;
                    }
                    // Without a network nothing is sent and scanning goes on.
                    if (!AndroidTools.chenckNetworkState(MainActivity.this)) {
                        ToastUtil.show(MainActivity.this, "请检查网络连接!",
                                3);
                        continuePreview();
                        return;
                    }
                    // tabCode was set by the sign-in or sign-out tab in onClick: 0 checks in, 1
                    // checks out, and any other value only shows an error toast.
                    if (tabCode == 0) {

                        // Emptying the old card list before the request means a call that fails
                        // part-way shows the no-card text, not the previous scan's cards.
                        if (dataArrayList != null) {
                            // 清空之前返回的数据
                            dataArrayList.clear();
                        }

                        // Read again on every scan, so a toggle made in onClick applies to the
                        // next code without restarting the screen.
                        boolean isNoCardSign = getSharedPreferences(
                                Constant.SHAREDPREFERENCE, MODE_PRIVATE)
                                .getBoolean("isNoCardSign", false);
                        if (!isNoCardSign) {
                            // Parameters are the decoded payload, then the operator guid and token
                            // that onResume copied from preferences.
                            new EntranceSignAsyncTask().execute(new String[]{
                                    resultStr, Constant.GUID, Constant.UTOKEN});
                        } else {
                            new EntranceSignWithoutCardAsyncTask()
                                    .execute(new String[]{resultStr,
                                            Constant.GUID, Constant.UTOKEN});
                        }
                    } else if (tabCode == 1) {
                        new LeaveClubAsyncTask().execute(new String[]{
                                resultStr, Constant.GUID, Constant.UTOKEN});
                    } else {
                        ToastUtil.show(MainActivity.this, "传值出错!",
                                1);
                    }

                }

            }
        }
    };

    /**
     * Signs a member in by code alone, without choosing a card, and lists the booked classes the
     * server returns. It uses retCode2 and dataEntranceSignWithoutCard, which no other task
     * writes, so it never overwrites the card flow's results.
     */
    private class EntranceSignWithoutCardAsyncTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog opens before the worker starts, and onPostExecute closes it on
            // both the success and the failure path.
            AndroidTools.showProgressDialog(MainActivity.this);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            final String methodName = "EntranceSignWithoutCard";
            String[] keys = {"scanResult", "operatorGuid", "operatorToken"};
            String[] values = {params[0], params[1], params[2]};
            // Fills retCode2 and the class list as side effects, and the returned map is ignored.
            getSoapResultEntranceSignWithoutCard(methodName, keys, values);
            Boolean b = null;
            // Only code 0 counts as success. A null code left by an exception falls into the else
            // branch.
            if ("0".equals(retCode2)) {
                b = true;
            } else {
                // The verdict of the token check is stored in isTokenInvalid.
                isTokenInvalid = AndroidTools.checkIsTokenValid(methodName,
                        keys, values, 2);
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Code 0 with an empty class list still shows the popup, with a sign-in window message
            // in place of the classes.
            if (result) {
                stopPreview();
                view1 = LayoutInflater.from(MainActivity.this).inflate(
                        R.layout.layout_sign_success, null);
                popupWindow1 = new PopupWindow(view1,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, true);
                // 设置外部可点击
                popupWindow1.setOutsideTouchable(true);
                // 这对设置可以实现默认返回键关闭窗口，类似点击触碰外部关闭，记得也要设置setOutsideTouchable(true)
                popupWindow1.setBackgroundDrawable(new BitmapDrawable());

                // 设置的是PopupWindow显示和关闭的动画
                popupWindow1.setAnimationStyle(R.style.popupAnimation);
                // Dismissing the popup, by its close button, an outside tap or back, is the only
                // way scanning resumes after a success.
                popupWindow1.setOnDismissListener(new OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        continuePreview();
                    }
                });

                // 实例化
                TextView tv_sign_title = (TextView) view1
                        .findViewById(R.id.tv_sign_title);
                // A missing or empty list means the sign-in succeeded with nothing booked, so the
                // title explains the time window and the list is hidden below.
                if (!(dataEntranceSignWithoutCard != null && dataEntranceSignWithoutCard.size() != 0)) {
                    tv_sign_title.setText("没有可签到的预约记录\n请在开课前后1小时内签到");
                } else {
                    tv_sign_title.setText("签到成功！");
                }
                ImageButton btn_sign_success_back = (ImageButton) view1
                        .findViewById(R.id.btn_sign_success_back);

                final ListView signOkList = (ListView) view1
                        .findViewById(R.id.signOkList);
                btn_sign_success_back.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popupWindow1.dismiss();
                    }
                });

                if (dataEntranceSignWithoutCard != null
                        && dataEntranceSignWithoutCard.size() != 0) {
                    EntranceSignWithoutCardAdapter adapter = new EntranceSignWithoutCardAdapter(dataEntranceSignWithoutCard, MainActivity.this);

                    // 绑定Adapter
                    signOkList.setAdapter(adapter);
                } else {
                    signOkList.setVisibility(View.GONE);
                }

                popupWindow1.showAtLocation(tv_sign_title, Gravity.CENTER, 0, 0);

            } else {

                // Failure codes: 1 means the card is abnormal or out of uses, and 2 means no
                // permission. Anything else, including null after an exception, gives the generic
                // error.
                if ("1".equals(retCode2)) {
                    ToastUtil.show(MainActivity.this, "会员卡处于非正常状态或者次数不足!",
                            3);
                } else if ("2".equals(retCode2)) {
                    ToastUtil.show(MainActivity.this, "没有权限（已停用）！",
                            3);
                } else {
                    ToastUtil.show(MainActivity.this, "其它错误!", 3);
                }
                // No popup opens on failure, so scanning resumes straight away.
                continuePreview();
            }
            AndroidTools.cancleProgressDialog(MainActivity.this);
        }

    }

    /**
     * Static nested class, so it holds its list and context explicitly. It shows one class per row
     * from the maps built in getSoapResultEntranceSignWithoutCard.
     */
    private static class EntranceSignWithoutCardAdapter extends BaseAdapter {
        ArrayList<HashMap<String, String>> datas2;
        Context context;

        public EntranceSignWithoutCardAdapter(ArrayList<HashMap<String, String>> datas2,
                                              Context context) {
            super();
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
            View view = LayoutInflater.from(context).inflate(
                    R.layout.sign_ret_template, null);
            TextView tv_start_time = (TextView) view
                    .findViewById(R.id.tv_start_time);
            TextView tv_end_time = (TextView) view
                    .findViewById(R.id.tv_end_time);
            ImageView img_course_type = (ImageView) view
                    .findViewById(R.id.img_course_type);
            TextView tv_detailclass = (TextView) view
                    .findViewById(R.id.tv_detailclass);
            ImageView iv_course_type = (ImageView) view
                    .findViewById(R.id.iv_course_type);
            ImageView img_course_others = (ImageView) view
                    .findViewById(R.id.img_course_others);
            TextView tv_detailaddr = (TextView) view
                    .findViewById(R.id.tv_detailaddr);
            TextView tv_course_others = (TextView) view
                    .findViewById(R.id.tv_course_others);

            HashMap<String, String> data = datas2.get(position);

			/*
			 * 课程时间
			 */
            String CLASSTIME = data.get("CLASSTIME");
            // CLASSTIME is split on the hyphen. For example, 09:00-10:00 shows 09:00 as the start
            // and 10:00 as the end.
            if (!AndroidTools.checkIfNULL(CLASSTIME)) {
                tv_start_time.setText(CLASSTIME.split("-")[0]);
                tv_end_time.setText(CLASSTIME.split("-")[1]);
            } else {
                tv_start_time.setText("暂无");
                tv_end_time.setText("暂无");
            }

            // 设置课程类型
            String CLASSTYPE = data.get("CLASSTYPE");
            // Type 1 is shown as a group class with its seat number. Every other value is shown as
            // a trainer class with no extra line.
            if ("1".equals(CLASSTYPE)) {
                img_course_type
                        .setBackgroundResource(R.drawable.icon_lessons_group_s);
                iv_course_type
                        .setBackgroundResource(R.drawable.icon_status_club_s_grey);

                tv_course_others.setVisibility(View.VISIBLE);
                img_course_others.setVisibility(View.GONE);

                final String SEAT_NUM = data.get("SEAT_NUM");
                // A blank seat shows dashes in place of a number.
                if (AndroidTools.checkIfNULL(SEAT_NUM)) {
                    tv_course_others.setText("位置号：--");
                } else {
                    tv_course_others
                            .setText(String.format("位置号：%s", SEAT_NUM));
                }
            } else {
                img_course_type
                        .setBackgroundResource(R.drawable.icon_lessons_pt_s);
                iv_course_type
                        .setBackgroundResource(R.drawable.icon_status_trainer_s_grey);

                tv_course_others.setVisibility(View.GONE);
                img_course_others.setVisibility(View.GONE);
            }

            tv_detailclass.setText(data.get("CLASSNAME"));
            tv_detailaddr.setText(data.get("PLACEORTRAINER"));
            return view;
        }
    }

	/*
     * (non-Javadoc)
	 *
	 * @see
	 * android.hardware.Camera.AutoFocusCallback#onAutoFocus(boolean,
	 * android.hardware.Camera)
	 */

    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        // Called after every focus attempt, whether or not it succeeded, and schedules the next
        // attempt a second later. This keeps the lens refocusing for as long as scanning runs.
        public void onAutoFocus(boolean success, Camera camera) {
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            // The loop stops here. Once stopPreview or releaseCamera has cleared previewing, the
            // pending run does nothing and no new focus is requested, until continuePreview starts
            // the loop again.
            if (previewing) {
                mCamera.autoFocus(autoFocusCB);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The operator guid and token are copied into the static Constant fields on every resume,
        // with an empty string when nothing is stored. Every request built after this point sends
        // these values.
        Constant.GUID = spPreferences.getString("guid", ""); //更改 Constant.GUID
        Constant.UTOKEN = spPreferences.getString("token", "");
        LogUtils.printI("onResume()");
        // 打开摄像头
        try {
            // onPause released the camera and nulled mCamera, so each return to the screen reopens
            // it here. The first resume after onCreate takes the same path.
            if (mCamera == null) {
                initCamera();
            }
            continuePreview();
        } catch (Exception e) {
            // Any failure is only logged, and the screen is left without a preview.
            LogUtils.printI(e.getMessage());
        }
    }

    /**
     * Opens the camera once and puts a CameraPreview into the capture_preview frame. It also
     * replaces the scanner and the autofocus handler; when a camera is already open, that
     * replacement is all it does.
     */
    private void initCamera() {

        LogUtils.printI("initCamera");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        autoFocusHandler = new Handler();
        scanner = new ImageScanner();
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
        if (mCamera == null) {

            mCamera = getCameraInstance();
            // Null means the open failed, for example because permission is missing or another app
            // holds the camera. Only a toast is shown and mCamera stays null, so the preview
            // helpers skip their work.
            if (mCamera == null) {
                LogUtils.printI("请给予开启摄像头的权限");
                Toast.makeText(MainActivity.this, "请给予开启摄像头的权限!",
                        Toast.LENGTH_LONG).show();
            } else {
                // Create our Preview view and set it as the content of our
                // activity.
                CameraPreview mPreview = new CameraPreview(MainActivity.this, mCamera,
                        previewCb, autoFocusCB);
                FrameLayout preview = (FrameLayout) findViewById(R.id.capture_preview);
                // The view of a camera released on pause goes, so one preview is shown.
                preview.removeAllViews();
                preview.addView(mPreview);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refreshes the guid and token the same way onResume does.
        Constant.GUID = spPreferences.getString("guid", "");
        Constant.UTOKEN = spPreferences.getString("token", "");
        LogUtils.printI("onNewIntent()");
        // 打开摄像头
        try {
            // onResume always follows onNewIntent, so the camera is opened there if it is not
            // opened here. When mCamera is already set, this call only replaces the scanner and
            // the handler.
            initCamera();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Camera.open() opens the first back-facing camera. An exception, such as a busy camera or
     * denied access, becomes null here, and open itself returns null on a device with no back
     * camera.
     */
    private Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * 释放摄像头
     */
    private void releaseCamera() {
        LogUtils.printI("releaseCamera()");
        // previewing goes false before stopPreview so a pending doAutoFocus does not call
        // autoFocus on a released camera. The callback is removed before release, and nulling
        // mCamera lets onResume open the camera again.
        if (mCamera != null) {
            previewing = false;
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.printI("onPause()");
        // The camera is released on every pause and reopened by onResume.
        releaseCamera();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_signin:// 签入
                // The sign-in tab colors the scan frame orange and sets tabCode to 0, and the
                // sign-out branch below uses blue and 1. Both also call continuePreview, so a tab
                // tap restarts a paused preview.
                captureCropView
                        .setBackgroundResource(R.drawable.bg_scan_orange);
                btnSignout.setBackgroundColor(getResources().getColor(
                        R.color.black));
                btnSignin.setBackgroundResource(R.drawable.btn_bg_orange);

                tabCode = 0;
                continuePreview();
                break;

            case R.id.btn_signout:// 签出
                captureCropView.setBackgroundResource(R.drawable.bg_scan_blue);
                btnSignin.setBackgroundColor(getResources()
                        .getColor(R.color.black));
                btnSignout.setBackgroundResource(R.drawable.btn_bg_blue);

                tabCode = 1;
                continuePreview();
                break;
            case R.id.tv_setting:
                // Opening the settings screen finishes this activity, so onPause releases the
                // camera and the screen is rebuilt from onCreate when it is opened again.
                Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
                finish();
                break;
            case R.id.ll_main_nocard:
                SharedPreferences sp = getSharedPreferences(
                        Constant.SHAREDPREFERENCE, MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Flips the stored switch and the checkbox image together. apply updates the
                // in-memory preferences at once, so the log lines right after it already show the
                // new value, and so does the next scan in previewCb.
                boolean isChecked = sp.getBoolean("isNoCardSign", false);
                LogUtils.i("是否1：" + isChecked);
                if (isChecked) {
                    LogUtils.i("是否3："
                            + getSharedPreferences(Constant.SHAREDPREFERENCE,
                            MODE_PRIVATE).getBoolean("isNoCardSign", false));
                    editor.putBoolean("isNoCardSign", false).apply();
                    LogUtils.i("是否4："
                            + getSharedPreferences(Constant.SHAREDPREFERENCE,
                            MODE_PRIVATE).getBoolean("isNoCardSign", false));
                    ivMainNocard.setBackgroundResource(R.drawable.checkbox_off);
                } else {
                    editor.putBoolean("isNoCardSign", true).apply();
                    LogUtils.i("是否2："
                            + getSharedPreferences(Constant.SHAREDPREFERENCE,
                            MODE_PRIVATE).getBoolean("isNoCardSign", false));
                    ivMainNocard.setBackgroundResource(R.drawable.checkbox_on);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Popup for the enlarged member photo, shared by SignAdapter and SignOutAdapter. Its dismissal
     * resumes scanning.
     */
    private PopupWindow popupWindow2 = null;

    /**
     * Looks up the cards a scanned member can use and shows them in a full-screen popup whatever
     * the outcome. Choosing a card in SignAdapter carries the sign-in on.
     */
    private class EntranceSignAsyncTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            AndroidTools.showProgressDialog(MainActivity.this);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            final String methodName = "EntranceSign";
            String[] keys = {"scanResult", "operatorGuid", "operatorToken"};
            String[] values = {params[0], params[1], params[2]};
            // Fills retCode and dataArrayList, which onPostExecute reads directly.
            getSoapResultForEntranceSign(methodName, keys, values);
            Boolean b = null;
            if ("0".equals(retCode)) {
                b = true;
            } else {
                isTokenInvalid = AndroidTools.checkIsTokenValid(methodName,
                        keys, values, 2);
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The popup opens for every outcome, so scanning stays stopped until it is dismissed.
            stopPreview();
            view = LayoutInflater.from(MainActivity.this).inflate(
                    R.layout.layout_sign, null);
            popupWindow = new PopupWindow(view,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, true);
            // 设置外部可点击
            popupWindow.setOutsideTouchable(true);
            // 这对设置可以实现默认返回键关闭窗口，类似点击触碰外部关闭，记得也要设置setOutsideTouchable(true)
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            // 设置的是PopupWindow显示和关闭的动画
            popupWindow.setAnimationStyle(R.style.popupAnimation);
            popupWindow.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss() {
                    continuePreview();
                }
            });

            // 实例化
            final ImageButton btn_sign_back = (ImageButton) view
                    .findViewById(R.id.btn_sign_back);
            ListView signList = (ListView) view.findViewById(R.id.signList);

            TextView tv_sign_title = (TextView) view
                    .findViewById(R.id.tv_sign_title);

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

            // A non-empty list shows the cards. Otherwise the title explains why: the default text
            // says no usable card, and codes 1, 2 and 3 replace it with subject missing, expired
            // code and other error.
            if (dataArrayList != null && dataArrayList.size() > 0) {
                SignAdapter adapter = new SignAdapter(dataArrayList,
                        MainActivity.this);

                // 绑定Adapter
                signList.setAdapter(adapter);
            } else {
                tv_sign_title.setVisibility(View.VISIBLE);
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
            AndroidTools.cancleProgressDialog(MainActivity.this);

        }
    }

    /**
     * Builds one card row per map in dataArrayList. Each card rule (weekdays, time spans, items
     * and issuing club) gets a pass or warning icon, the use button starts a card-selection task,
     * and the photo opens an enlarged popup.
     */
    private class SignAdapter extends BaseAdapter {

        ArrayList<HashMap<String, String>> datas;
        Context context;

        public SignAdapter(ArrayList<HashMap<String, String>> datas, Context context) {
            super();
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
            View view = LayoutInflater.from(context).inflate(
                    R.layout.entrance_card_template, null);
            TextView tv_entrance_title = (TextView) view
                    .findViewById(R.id.tv_entrance_title);
            TextView tv_txt1 = (TextView) view.findViewById(R.id.tv_txt1);
            TextView tv_txt2 = (TextView) view.findViewById(R.id.tv_txt2);
            TextView tv_txt3 = (TextView) view.findViewById(R.id.tv_txt3);
            TextView tv_txt4 = (TextView) view.findViewById(R.id.tv_txt4);
            TextView tv_txt5 = (TextView) view.findViewById(R.id.tv_txt5);
            TextView tv_txt6 = (TextView) view.findViewById(R.id.tv_txt6);
            TextView tv_txt7 = (TextView) view.findViewById(R.id.tv_txt7);
            TextView tv_txt8 = (TextView) view.findViewById(R.id.tv_txt8);
            ImageView img_header = (ImageView) view
                    .findViewById(R.id.img_header);

            Button btn_use = (Button) view.findViewById(R.id.btn_use);

            final HashMap<String, String> data = datas.get(position);
            // The photo URL is IMG_HEADER_ADDR followed by the relative SUB_PHOTOURL. If the load
            // fails, the placeholder from options stays.
            imageLoader.displayImage(Constant.IMG_HEADER_ADDR
                            + data.get("SUB_PHOTOURL"), img_header, options,
                    animateFirstListener);
            tv_entrance_title.setText(data.get("CARDKINDNAME"));
            String pass = data.get("SUB_PASSPORTNUM");
            if (!AndroidTools.checkIfNULL(pass)) {

            } else {
                pass = "暂无";
            }
            // Shows the name with the passport number in brackets, or 暂无 when the number is blank.
            tv_txt1.setText(String.format("%s(%s)", data.get("SUB_NAME"), pass));
            LogUtils.printD(data.get("SUB_SEARCHID").trim());
            if (TextUtils.isEmpty(data.get("SUB_SEARCHID").trim())
                    || data.get("SUB_SEARCHID").trim().equals("anyType{}")) {
                //有卡无body。返回 =anyType{}
                tv_txt2.setText("主体识别号：" + "暂无");
            } else {
                tv_txt2.setText(String.format("主体识别号：%s", data.get("SUB_SEARCHID")));

            }
            // Days, uses and balance share one line, for example 30天 | 10次 | 0元, exactly as the
            // server sent them.
            tv_txt3.setText(String.format("%s天 | %s次 | %s元", data.get("DAYS"), data.get("TIMES"), data.get("BALANCE")));


            String weeksStr = data.get("WEEKS");

            // Weekday lists use underscores, so 1_3_5 is shown as 1、3、5.
            if (!TextUtils.isEmpty(weeksStr)) {
                tv_txt4.setText(String.format("星期：%s", weeksStr.replace("_", "、")));
            } else {
                tv_txt4.setText("星期：暂无");
            }


            Drawable img;
            // The pass icon appears when the text Constant gives for today occurs in WEEKS, and
            // the warning icon otherwise.
            if (weeksStr.contains(Constant.getCurrentWeekOfMonth(Constant.getCurrentDayString()))) {
                img = getResources().getDrawable(R.drawable.icon_pass);
                // setCompoundDrawables draws nothing without bounds, so each icon first gets
                // bounds of its own minimum size.
                if (img != null) {
                    img.setBounds(0, 0, img.getMinimumWidth(),
                            img.getMinimumHeight());
                }

                tv_txt4.setCompoundDrawables(null, null, img, null);
            } else {
                img = getResources().getDrawable(R.drawable.icon_warning);
                if (img != null) {
                    img.setBounds(0, 0, img.getMinimumWidth(),
                            img.getMinimumHeight());
                }
                tv_txt4.setCompoundDrawables(null, null, img, null);
            }

            String TIMESPANS = data.get("TIMESPANS");
            // Time spans are joined with bars, so A_B is shown as A | B. Constant.isTimeZoneIn
            // decides which icon appears.
            if (!TextUtils.isEmpty(TIMESPANS)) {
                tv_txt5.setText(String.format("时段：%s", TIMESPANS.replace("_", " | ")));
            } else {
                tv_txt5.setText("时段：暂无");
            }
            if (Constant.isTimeZoneIn(TIMESPANS)) {
                img = getResources().getDrawable(R.drawable.icon_pass);
                if (img != null) {
                    img.setBounds(0, 0, img.getMinimumWidth(),
                            img.getMinimumHeight());
                }
                tv_txt5.setCompoundDrawables(null, null, img, null);
            } else {
                img = getResources().getDrawable(R.drawable.icon_warning);
                if (img != null) {
                    img.setBounds(0, 0, img.getMinimumWidth(),
                            img.getMinimumHeight());
                }
                tv_txt5.setCompoundDrawables(null, null, img, null);
            }

            String ITEMS = data.get("ITEMS");
            if (!TextUtils.isEmpty(ITEMS)) {
                // Only even positions are shown. For example, A_1_B_2 splits into A, 1, B and 2
                // and shows A、B, because the last character, a trailing 、, is cut off.
                String[] itemStrings = ITEMS.split("_");
                StringBuilder sBuilder = new StringBuilder();
                for (int i = 0; i < itemStrings.length; i += 2) {
                    sBuilder.append(itemStrings[i] + "、");
                }
                String content = sBuilder.toString();
                content = content.substring(0, content.length() - 1);
                tv_txt6.setText(String.format("项目：%s", content));
            } else {
                tv_txt6.setText("项目：暂无");
            }
            if (Constant.isItemIn(ITEMS, context)) {
                img = getResources().getDrawable(R.drawable.icon_pass);
                if (img != null) {
                    img.setBounds(0, 0, img.getMinimumWidth(),
                            img.getMinimumHeight());
                }
                tv_txt6.setCompoundDrawables(null, null, img, null);
            } else {
                img = getResources().getDrawable(R.drawable.icon_warning);
                if (img != null) {
                    img.setBounds(0, 0, img.getMinimumWidth(),
                            img.getMinimumHeight());
                }
                tv_txt6.setCompoundDrawables(null, null, img, null);
            }

            tv_txt7.setText(String.format("发卡单位：%s", data.get("CLUB")));
            // Pass only when the card's club equals the stored club name after trimming. A missing
            // stored name gives an empty string, which never matches a non-empty club.
            String CLUBNAME = data.get("CLUB");
            if (CLUBNAME != null
                    && CLUBNAME.equals(spPreferences.getString("clubname", "")
                    .trim())) {
                img = getResources().getDrawable(R.drawable.icon_pass);
                if (img != null) {
                    img.setBounds(0, 0, img.getMinimumWidth(),
                            img.getMinimumHeight());
                }
                tv_txt7.setCompoundDrawables(null, null, img, null);
            } else {
                img = getResources().getDrawable(R.drawable.icon_warning);
                if (img != null) {
                    img.setBounds(0, 0, img.getMinimumWidth(),
                            img.getMinimumHeight());
                }
                tv_txt7.setCompoundDrawables(null, null, img, null);
            }

            String REMARK = data.get("REMARK");
            if (!AndroidTools.checkIfNULL(REMARK)) {
                tv_txt8.setText(String.format("备注：%s", REMARK));
            } else {
                tv_txt8.setText("备注：暂无");
            }

            // Use button: signs in with this card. When isLock is on, which is also its default, a
            // locker number is asked for first.
            btn_use.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Read again on every tap, so a changed setting applies without reopening the
                    // list.
                    isLockShow = spPreferences.getBoolean("isLock", true);
                    if (isLockShow) {
                        View textEntryView = LayoutInflater.from(
                                MainActivity.this).inflate(R.layout.layout_lock2, null);
                        final EditText et_lock = (EditText) textEntryView
                                .findViewById(R.id.et_lock);
                        Button btn_next = (Button) textEntryView
                                .findViewById(R.id.btn_next);
                        Button btn_cancel = (Button) textEntryView
                                .findViewById(R.id.btn_cancel);
                        // Built on the adapter's context, the activity. Setting the view with zero
                        // padding lets the layout fill the dialog.
                        final AlertDialog builder = new AlertDialog.Builder(
                                context).create();
                        builder.setCancelable(false);
                        builder.setIcon(null);
                        builder.setTitle("输入手牌号");
                        builder.setView(textEntryView, 0, 0, 0, 0); // 设置dialog在Activity中的视图
                        final InputMethodManager imm = (InputMethodManager) MainActivity.this
                                .getSystemService(INPUT_METHOD_SERVICE);
                        btn_next.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // A blank entry keeps the dialog open and shows a toast. Anything
                                // else closes the dialog and is sent as lockerNum.
                                String lockNum = et_lock.getText().toString().trim();

                                if (TextUtils.isEmpty(lockNum)) {
                                    ToastUtil.show(MainActivity.this, "请输入手牌号!", 2);
                                } else {

                                    builder.dismiss();
                                    // Cleared first so the success popup never shows rows from an
                                    // earlier card when this reply carries no classes.
                                    if (signSuccessArrayList != null) {
                                        // 清空之前返回的数据
                                        signSuccessArrayList.clear();
                                    }
                                    // An unset isLock_signin defaults to false, as the function
                                    // settings show it, here and in the branch without the dialog.
                                    // true runs SelectedClubCardAsyncTask; false runs the
                                    // SelectedClubCardNew variant, where classes are marked one by
                                    // one.
                                    isShow_signin = spPreferences.getBoolean("isLock_signin", false);
                                    if (isShow_signin) {

                                        //必修课和选修课都签到
                                        new SelectedClubCardAsyncTask(data)
                                                .execute(new String[]{
                                                        data.get("CARDGUID"),
                                                        data.get("SUB_GUID"),
                                                        Constant.GUID,
                                                        Constant.UTOKEN,
                                                        lockNum});
                                    } else {
                                        // Both tasks take the card guid, subject guid, operator
                                        // guid, token and locker number, in that order.
                                        new SelectedClubCardAsyncTask_close_signin(data)
                                                .execute(new String[]{
                                                        data.get("CARDGUID"),
                                                        data.get("SUB_GUID"),
                                                        Constant.GUID,
                                                        Constant.UTOKEN,
                                                        lockNum});
                                    }
                                }
                            }
                        });

                        btn_cancel.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                builder.dismiss();
                                // 隐藏输入框键盘
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                            }
                        });

                        builder.setOnShowListener(new OnShowListener() {

                            @Override
                            public void onShow(DialogInterface dialog) {
                                // 显示输入框键盘
                                imm.showSoftInput(et_lock, InputMethodManager.SHOW_IMPLICIT);

                            }
                        });
                        builder.show();
                    } else {
                        // Without the locker dialog the same tasks run at once, with an empty
                        // locker number.
                        if (signSuccessArrayList != null) {
                            // 清空之前返回的数据
                            signSuccessArrayList.clear();
                        }
                        isShow_signin = spPreferences.getBoolean("isLock_signin", false);
                        if (isShow_signin) {
                            //必修课和选修课都签到
                            new SelectedClubCardAsyncTask(data)
                                    .execute(new String[]{
                                            data.get("CARDGUID"),
                                            data.get("SUB_GUID"),
                                            Constant.GUID, Constant.UTOKEN, ""});
                        } else {

                            new SelectedClubCardAsyncTask_close_signin(data)
                                    .execute(new String[]{
                                            data.get("CARDGUID"),
                                            data.get("SUB_GUID"),
                                            Constant.GUID, Constant.UTOKEN, ""});
                        }

                    }

                }
            });

            // Tapping the photo pauses scanning and shows the photo full screen. A tap on the
            // large image closes the popup, and the dismissal resumes scanning.
            img_header.setOnClickListener(new OnClickListener() {

                // popwindow
                @Override
                public void onClick(View v) {
                    stopPreview();
                    view2 = LayoutInflater.from(MainActivity.this).inflate(
                            R.layout.image_pop_card, null);
                    popupWindow2 = new PopupWindow(view2,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT, true);
                    // 这对设置可以实现默认返回键关闭窗口
                    popupWindow2.setBackgroundDrawable(new BitmapDrawable());

                    // 设置的是PopupWindow显示和关闭的动画
                    popupWindow2.setAnimationStyle(R.style.popupAnimation);
                    ImageView img_big = (ImageView) view2
                            .findViewById(R.id.img_big);
                    imageLoader.displayImage(Constant.IMG_HEADER_ADDR
                                    + data.get("SUB_PHOTOURL"), img_big, options,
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
     * Root view of the current sign-in or sign-out popup, replaced by each EntranceSign and
     * LeaveClub result.
     */
    private View view;

    /**
     * Result code of the latest EntranceSign, LeaveClub, SelectedClubCard, SelectedClubCardNew,
     * SelectedCardCheckOut or ClubSignforMember call. A parser sets it on a worker thread and
     * onPostExecute reads it. It is null before any call and after an exception, and because these
     * tasks share it, the task that finishes last sets the value.
     */
    private String retCode;
    /**
     * Code for the no-card sign-in only, kept separate from retCode.
     */
    private String retCode2;

    /**
     * Cards from the last EntranceSign reply. The parser rebuilds it when the reply has cards, and
     * previewCb clears it before each sign-in scan.
     */
    private ArrayList<HashMap<String, String>> dataArrayList;
    /**
     * Visits from the last LeaveClub reply. It is emptied before each parse and again on an
     * exception.
     */
    private ArrayList<HashMap<String, String>> dataLeaveClubList;
    /**
     * Classes from the last no-card sign-in reply.
     */
    private ArrayList<HashMap<String, String>> dataEntranceSignWithoutCard;

    /**
     * Runs on an AsyncTask worker thread. Its real output is the retCode and dataArrayList fields,
     * which onPostExecute reads on the UI thread after doInBackground returns. The returned map
     * stays empty on the normal path and is null only when keys and values differ in length.
     * Callers ignore the return value. An exception is printed and clears retCode, so the caller
     * reports a failure.
     */
    private HashMap<String, String> getSoapResultForEntranceSign(String methodName, String[] keys, String[] values) {

        HashMap<String, String> map = new HashMap<String, String>();
        // 创建SoapObject对象
        final String SOAP_ACTION = Constant.NAMESPACE + methodName;
        // The request pairs keys[i] with values[i], so the arrays must be the same length. On a
        // mismatch nothing is sent, retCode is left unchanged and null is returned.
        if (keys.length != values.length) {
            Log.e(Constant.DEBUG, "传入参数的属性和值不一致!");
            map = null;
        } else {
            SoapObject soapRequest = new SoapObject(Constant.NAMESPACE,
                    methodName);
            for (int i = 0; i < keys.length; i++) {
                soapRequest.addProperty(keys[i], values[i]);
            }
            // Every call carries a MySoapHeader element in the service namespace, with UserName
            // and PassWord children taken from Constant.
            Element[] header = new Element[1];
            header[0] = new Element().createElement(Constant.NAMESPACE,
                    "MySoapHeader");
            Element userName = new Element().createElement(Constant.NAMESPACE,
                    "UserName");
            userName.addChild(Node.TEXT, Constant.SOAP_HEADER_NAME);
            header[0].addChild(Node.ELEMENT, userName);
            Element pwd = new Element().createElement(Constant.NAMESPACE,
                    "PassWord");
            pwd.addChild(Node.TEXT, Constant.SOAP_HEADER_PWD);
            header[0].addChild(Node.ELEMENT, pwd);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.headerOut = header;
            envelope.bodyOut = soapRequest;
            // 是否调用的是.NET开发的WebService
            envelope.dotNet = true;
            // 将soapRequest对象设置为SoapSerializationEnvelope对象的传出SOAP消息
            envelope.setOutputSoapObject(soapRequest);
            envelope.encodingStyle = "UTF-8";
            // The request goes to SERVICEURL with Constant.TIME_OUT as the transport timeout, and
            // SOAP_ACTION is the namespace followed by the method name.
            HttpTransportSE transport = new HttpTransportSE(
                    Constant.SERVICEURL, Constant.TIME_OUT);
            // Debug-only notice printed when SERVICE_NS is empty; the call is made anyway.
            if (Constant.isDebug) {
                if (Constant.SERVICE_NS == null
                        || "".equals(Constant.SERVICE_NS)) {
                    System.out.println("------>the url is not get yet.");
                }
            }
            try {
                // Blocking network call, which is why this method is only called from
                // doInBackground.
                transport.call(SOAP_ACTION, envelope);
                if (envelope.getResponse() != null) {
                    // 获取服务器响应返回的SoapObject
                    SoapObject result = (SoapObject) envelope.getResponse();
                    final SoapObject soapChilds = (SoapObject) result.getProperty(0);
                    retCode = soapChilds.getProperty("VALUE").toString();
                    if (dataArrayList != null) {
                        // 清空之前返回的数据
                        dataArrayList.clear();
                    }
                    // The first child of the result object is not a card, so a result with
                    // getPropertyCount 4 gives soapObjects 3, and children 1 to 3 are read as
                    // cards.
                    int soapObjects = soapChilds.getPropertyCount() - 1;
                    // When only the code is present, soapObjects is 0 and dataArrayList stays
                    // empty or null, so onPostExecute shows the no-card text.
                    if (soapObjects > 0) {
                        dataArrayList = new ArrayList<HashMap<String, String>>();
                        for (int i = 1; i < soapObjects + 1; i++) {
                            SoapObject soapItemsObject = (SoapObject) soapChilds
                                    .getProperty(i);
                            HashMap<String, String> soapItemMap = new HashMap<String, String>();
                            // Each field is copied as text. If any step throws, the catch nulls
                            // retCode and the cards already added stay in the list.
                            soapItemMap.put("CARDGUID", soapItemsObject.getProperty(
                                    "CARDGUID").toString());
                            soapItemMap.put(
                                    "CARDKINDNAME",
                                    soapItemsObject.getProperty("CARDKINDNAME")
                                            .toString());
                            soapItemMap.put("STATE", soapItemsObject.getProperty("STATE")
                                    .toString());
                            soapItemMap.put(
                                    "SUB_GUID",
                                    soapItemsObject.getProperty("SUB_GUID")
                                            .toString());
                            soapItemMap.put(
                                    "SUB_NAME",
                                    soapItemsObject.getProperty("SUB_NAME")
                                            .toString());
                            soapItemMap.put(
                                    "SUB_PASSPORTNUM",
                                    soapItemsObject
                                            .getProperty("SUB_PASSPORTNUM")
                                            .toString());
                            soapItemMap.put(
                                    "SUB_SEARCHID",
                                    soapItemsObject.getProperty("SUB_SEARCHID")
                                            .toString());
                            soapItemMap.put(
                                    "SUB_PHOTOURL",
                                    soapItemsObject.getProperty("SUB_PHOTOURL")
                                            .toString());
                            // 会员卡信息
                            soapItemMap.put("CLUB", soapItemsObject.getProperty("CLUB").toString());
                            soapItemMap.put(
                                    "CLUBGUID",
                                    soapItemsObject.getProperty("CLUBGUID")
                                            .toString());
                            soapItemMap.put("REMARK", soapItemsObject.getProperty("REMARK").toString());
                            soapItemMap.put("DAYS", soapItemsObject.getProperty("DAYS").toString());
                            soapItemMap.put("TIMES", soapItemsObject.getProperty("TIMES").toString());
                            soapItemMap.put("BALANCE", soapItemsObject.getProperty("BALANCE").toString());
                            soapItemMap.put("TIMESPANS",
                                    soapItemsObject.getProperty("TIMESPANS")
                                            .toString());
                            soapItemMap
                                    .put("ITEMS", soapItemsObject.getProperty("ITEMS").toString());
                            soapItemMap.put("WEEKS", soapItemsObject.getProperty("WEEKS")
                                    .toString());
                            dataArrayList.add(soapItemMap);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                retCode = null;
            }

        }
        return map;
    }

    /**
     * Sends requests with the same framing as getSoapResultForEntranceSign, and SelectedClubCard
     * and SelectedCardCheckOut both parse through it. The reply children after the first are
     * classes. Each class is stored twice: as a map in dataSignList, and as one string of eight
     * fields joined by splitsString in signSuccessArrayList, which SignSuccessAdapter_signin
     * splits again.
     */
    private HashMap<String, String> getSoapResultSelectedClubCard(String methodName, String[] keys, String[] values) {
        HashMap<String, String> map = new HashMap<String, String>();
        // 创建SoapObject对象
        final String SOAP_ACTION = Constant.NAMESPACE + methodName;
        if (keys.length != values.length) {
            Log.e(Constant.DEBUG, "传入参数的属性和值不一致!");
            map = null;
        } else {
            SoapObject soapRequest = new SoapObject(Constant.NAMESPACE,
                    methodName);
            for (int i = 0; i < keys.length; i++) {
                soapRequest.addProperty(keys[i], values[i]);
            }
            Element[] header = new Element[1];
            header[0] = new Element().createElement(Constant.NAMESPACE,
                    "MySoapHeader");
            Element userName = new Element().createElement(Constant.NAMESPACE,
                    "UserName");
            userName.addChild(Node.TEXT, Constant.SOAP_HEADER_NAME);
            header[0].addChild(Node.ELEMENT, userName);
            Element pwd = new Element().createElement(Constant.NAMESPACE,
                    "PassWord");
            pwd.addChild(Node.TEXT, Constant.SOAP_HEADER_PWD);
            header[0].addChild(Node.ELEMENT, pwd);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.headerOut = header;
            envelope.bodyOut = soapRequest;
            // 是否调用的是.NET开发的WebService
            envelope.dotNet = true;
            // 将soapRequest对象设置为SoapSerializationEnvelope对象的传出SOAP消息
            envelope.setOutputSoapObject(soapRequest);
            envelope.encodingStyle = "UTF-8";
            HttpTransportSE transport = new HttpTransportSE(
                    Constant.SERVICEURL, Constant.TIME_OUT);
            if (Constant.isDebug) {
                if (Constant.SERVICE_NS == null
                        || "".equals(Constant.SERVICE_NS)) {
                    System.out.println("------>the url is not get yet.");
                }
            }
            try {
                transport.call(SOAP_ACTION, envelope);
                if (envelope.getResponse() != null) {
                    // 获取服务器响应返回的SoapObject
                    SoapObject result = (SoapObject) envelope.getResponse();
                    final SoapObject soapChilds = (SoapObject) result
                            .getProperty(0);
                    retCode = soapChilds.getProperty("VALUE").toString();
                    // One less than the child count, because the first child is not a class.
                    int soapObjects = soapChilds.getPropertyCount() - 1;


                    if (soapObjects > 0) {
                        // Both lists are replaced only when classes come back. With none they keep
                        // what they held before, which is why the use button clears
                        // signSuccessArrayList before starting a task.
                        if (dataSignList != null) {
                            dataSignList.clear();
                        }
                        dataSignList = new ArrayList<HashMap<String, String>>();
                        signSuccessArrayList = new ArrayList<String>();
                        for (int i = 1; i < soapObjects + 1; i++) {
                            SoapObject soapItemsObject = (SoapObject) soapChilds
                                    .getProperty(i);

                            HashMap<String, String> soapItemMap = new HashMap<String, String>();
                            soapItemMap.put("CLASSTYPE",
                                    soapItemsObject.getProperty("CLASSTYPE")
                                            .toString());
                            soapItemMap.put("PLACEORTRAINER",
                                    soapItemsObject
                                            .getProperty("PLACEORTRAINER")
                                            .toString());
                            soapItemMap.put("SEAT_NUM",
                                    soapItemsObject.getProperty("SEAT_NUM")
                                            .toString());
                            soapItemMap.put(
                                    "CLASSNAME",
                                    soapItemsObject.getProperty("CLASSNAME")
                                            .toString());
                            soapItemMap.put(
                                    "CLASSTIME",
                                    soapItemsObject.getProperty("CLASSTIME")
                                            .toString());

                            soapItemMap.put(
                                    "CLASSDATE",
                                    soapItemsObject.getProperty("CLASSDATE")
                                            .toString());
                            soapItemMap.put(
                                    "IS_SIGN",
                                    soapItemsObject.getProperty("IS_SIGN")
                                            .toString());
                            soapItemMap.put(
                                    "SIGN_TIME",
                                    soapItemsObject.getProperty("SIGN_TIME")
                                            .toString());

                            dataSignList.add(soapItemMap);


                            // The field order fixes the indexes SignSuccessAdapter_signin reads: 0
                            // CLASSTYPE, 1 PLACEORTRAINER, 2 SEAT_NUM, 3 CLASSNAME, 4 CLASSTIME, 5
                            // CLASSDATE, 6 IS_SIGN, 7 SIGN_TIME. For example, values 1, Hall, 12
                            // and Yoga begin the string as 1&#&Hall&#&12&#&Yoga.
                            String strings = soapItemsObject.getProperty(
                                    "CLASSTYPE").toString()
                                    + splitsString
                                    + soapItemsObject.getProperty(
                                    "PLACEORTRAINER").toString()
                                    + splitsString
                                    + soapItemsObject.getProperty(
                                    "SEAT_NUM").toString()
                                    + splitsString
                                    + soapItemsObject
                                    .getProperty("CLASSNAME")
                                    .toString()
                                    + splitsString
                                    + soapItemsObject
                                    .getProperty("CLASSTIME")
                                    .toString()
                                    + splitsString
                                    + soapItemsObject
                                    .getProperty("CLASSDATE")
                                    .toString()
                                    + splitsString
                                    + soapItemsObject
                                    .getProperty("IS_SIGN")
                                    .toString()
                                    + splitsString
                                    + soapItemsObject
                                    .getProperty("SIGN_TIME")
                                    .toString();
                            signSuccessArrayList.add(strings);


                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // retCode becomes null so the calling task reports a failure. Lists built before
                // the exception are kept.
                retCode = null;
            }
        }
        return map;
    }

    /**
     * Parses SelectedClubCardNew and ClubSignforMember replies. Classes sit one level deeper than
     * in getSoapResultSelectedClubCard: they are the children of a GROUPCLASSLIST property, read
     * from index 0. Each becomes a map in dataSignList and a six-field string in
     * signSuccessArrayList.
     */
    private HashMap<String, String> getSoapResultSelectedClubCardNew(String methodName, String[] keys, String[] values) {
        HashMap<String, String> map = new HashMap<String, String>();
        // 创建SoapObject对象
        final String SOAP_ACTION = Constant.NAMESPACE + methodName;
        if (keys.length != values.length) {
            Log.e(Constant.DEBUG, "传入参数的属性和值不一致!");
            map = null;
        } else {
            SoapObject soapRequest = new SoapObject(Constant.NAMESPACE, methodName);
            for (int i = 0; i < keys.length; i++) {
                soapRequest.addProperty(keys[i], values[i]);
            }
            Element[] header = new Element[1];
            header[0] = new Element().createElement(Constant.NAMESPACE, "MySoapHeader");
            Element userName = new Element().createElement(Constant.NAMESPACE, "UserName");
            userName.addChild(Node.TEXT, Constant.SOAP_HEADER_NAME);
            header[0].addChild(Node.ELEMENT, userName);
            Element pwd = new Element().createElement(Constant.NAMESPACE, "PassWord");
            pwd.addChild(Node.TEXT, Constant.SOAP_HEADER_PWD);
            header[0].addChild(Node.ELEMENT, pwd);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.headerOut = header;
            envelope.bodyOut = soapRequest;
            // 是否调用的是.NET开发的WebService
            envelope.dotNet = true;
            // 将soapRequest对象设置为SoapSerializationEnvelope对象的传出SOAP消息
            envelope.setOutputSoapObject(soapRequest);
            envelope.encodingStyle = "UTF-8";
            HttpTransportSE transport = new HttpTransportSE(Constant.SERVICEURL, Constant.TIME_OUT);
            if (Constant.isDebug) {
                if (Constant.SERVICE_NS == null || "".equals(Constant.SERVICE_NS)) {
                    System.out.println("------>the url is not get yet.");
                }
            }
            try {
                transport.call(SOAP_ACTION, envelope);
                if (envelope.getResponse() != null) {
                    // 获取服务器响应返回的SoapObject
                    SoapObject result = (SoapObject) envelope.getResponse();
                    Log.i("detail", result.toString());
                    final SoapObject soapChilds = (SoapObject) result.getProperty(0);
                    retCode = soapChilds.getProperty("VALUE").toString();

                    // count only gates the parse here. Any child after the first means
                    // GROUPCLASSLIST is read, however many classes it holds.
                    int count = soapChilds.getPropertyCount() - 1;
                    Log.i("count", count + "");
                    if (count > 0) {
                        if (dataSignList != null) {
                            //先清空选中的会员卡list
                            dataSignList.clear();
                        }
                        dataSignList = new ArrayList<HashMap<String, String>>();
                        signSuccessArrayList = new ArrayList<String>();
                        // Looked up by name. Its children from 0 to classCount - 1 are the
                        // classes, so a list of two classes yields two rows.
                        SoapObject soapItemsObject = (SoapObject) soapChilds.getProperty("GROUPCLASSLIST");
                        //获取child的属性
                        int classCount = soapItemsObject.getPropertyCount();
                        Log.i("classCount", classCount + "");
                        for (int i = 0; i < classCount; i++) {
                            HashMap<String, String> soapItemMap = new HashMap<String, String>();
                            //将单个必修课的属性取出
                            SoapObject groupclass_SoapObject = (SoapObject) soapItemsObject.getProperty(i);
                            soapItemMap.put("ORDERGUID", groupclass_SoapObject.getProperty("ORDERGUID").toString());
                            soapItemMap.put("CLASS_STARTTIME", groupclass_SoapObject.getProperty("CLASS_STARTTIME").toString());
                            soapItemMap.put("CLASS_ENDTIME", groupclass_SoapObject.getProperty("CLASS_ENDTIME").toString());
                            soapItemMap.put("CLASS_NAME", groupclass_SoapObject.getProperty("CLASS_NAME").toString());
                            soapItemMap.put("SEAT_NUM", groupclass_SoapObject.getProperty("SEAT_NUM").toString());
                            soapItemMap.put("IS_SIGN", groupclass_SoapObject.getProperty("IS_SIGN").toString());

                            dataSignList.add(soapItemMap);

                            Log.i("dataSignList", dataSignList.size() + "");

                            Log.i("signSuccessArrayList", "start");

                            // This order fixes the indexes SignSuccessAdapter_signin_close reads:
                            // 0 ORDERGUID, 1 CLASS_STARTTIME, 2 CLASS_ENDTIME, 3 CLASS_NAME, 4
                            // SEAT_NUM, 5 IS_SIGN.
                            String strings = groupclass_SoapObject.getProperty("ORDERGUID").toString()
                                    + splitsString
                                    + groupclass_SoapObject.getProperty("CLASS_STARTTIME").toString()
                                    + splitsString
                                    + groupclass_SoapObject.getProperty("CLASS_ENDTIME").toString()
                                    + splitsString
                                    + groupclass_SoapObject.getProperty("CLASS_NAME").toString()
                                    + splitsString
                                    + groupclass_SoapObject.getProperty("SEAT_NUM").toString()
                                    + splitsString
                                    + groupclass_SoapObject.getProperty("IS_SIGN").toString();


                            Log.i("signSuccessArrayList", "itemData");
                            signSuccessArrayList.add(strings);
                            Log.i("signSuccessArrayList", "end");
                            Log.i("signSuccessArrayList", signSuccessArrayList.size() + "");
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                // retCode becomes null, so the calling task shows a failure toast.
                retCode = null;
            }
        }
        return map;
    }

    /**
     * Parses a LeaveClub reply into dataLeaveClubList. The first child carries the code, and each
     * later child is one visit: name, locker, arrival and leave times, member data, and the
     * USERECORDGUID that the check-out button sends.
     */
    private HashMap<String, String> getSoapResultLeaveClub(String methodName, String[] keys, String[] values) {
        HashMap<String, String> map = new HashMap<String, String>();
        // 创建SoapObject对象
        final String SOAP_ACTION = Constant.NAMESPACE + methodName;
        if (keys.length != values.length) {
            Log.e(Constant.DEBUG, "传入参数的属性和值不一致!");
            map = null;
        } else {
            SoapObject soapRequest = new SoapObject(Constant.NAMESPACE,
                    methodName);
            for (int i = 0; i < keys.length; i++) {
                soapRequest.addProperty(keys[i], values[i]);
            }
            Element[] header = new Element[1];
            header[0] = new Element().createElement(Constant.NAMESPACE,
                    "MySoapHeader");
            Element userName = new Element().createElement(Constant.NAMESPACE,
                    "UserName");
            userName.addChild(Node.TEXT, Constant.SOAP_HEADER_NAME);
            header[0].addChild(Node.ELEMENT, userName);
            Element pwd = new Element().createElement(Constant.NAMESPACE,
                    "PassWord");
            pwd.addChild(Node.TEXT, Constant.SOAP_HEADER_PWD);
            header[0].addChild(Node.ELEMENT, pwd);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.headerOut = header;
            envelope.bodyOut = soapRequest;
            // 是否调用的是.NET开发的WebService
            envelope.dotNet = true;
            // 将soapRequest对象设置为SoapSerializationEnvelope对象的传出SOAP消息
            envelope.setOutputSoapObject(soapRequest);
            envelope.encodingStyle = "UTF-8";
            HttpTransportSE transport = new HttpTransportSE(
                    Constant.SERVICEURL, Constant.TIME_OUT);
            if (Constant.isDebug) {
                if (Constant.SERVICE_NS == null
                        || "".equals(Constant.SERVICE_NS)) {
                    System.out.println("------>the url is not get yet.");
                }
            }
            try {
                transport.call(SOAP_ACTION, envelope);
                if (envelope.getResponse() != null) {
                    // 获取服务器响应返回的SoapObject
                    SoapObject result = (SoapObject) envelope.getResponse();
                    final SoapObject soapChilds = (SoapObject) result
                            .getProperty(0);
                    retCode = soapChilds.getProperty("VALUE").toString();
                    // Emptied before parsing, so a reply carrying only the code leaves the list
                    // empty and onPostExecute shows that code's message.
                    if (dataLeaveClubList != null) {
                        dataLeaveClubList.clear();
                    }
                    int soapObjects = soapChilds.getPropertyCount() - 1;
                    if (soapObjects > 0) {
                        // 如果有待签退的数据
                        dataLeaveClubList = new ArrayList<HashMap<String, String>>();
                        for (int i = 1; i < soapObjects + 1; i++) {
                            SoapObject soapItemsObject = (SoapObject) soapChilds
                                    .getProperty(i);
                            HashMap<String, String> soapItemMap = new HashMap<String, String>();
                            soapItemMap.put("NAME",
                                    soapItemsObject.getProperty("NAME")
                                            .toString());
                            soapItemMap.put("LOCKERNUM",
                                    soapItemsObject.getProperty("LOCKERNUM")
                                            .toString());
                            soapItemMap.put(
                                    "ARRIVALTIME",
                                    soapItemsObject.getProperty("ARRIVALTIME")
                                            .toString());
                            soapItemMap.put(
                                    "LEAVETIME",
                                    soapItemsObject.getProperty("LEAVETIME")
                                            .toString());

                            soapItemMap.put(
                                    "SUB_NAME",
                                    soapItemsObject.getProperty("SUB_NAME")
                                            .toString());
                            soapItemMap.put(
                                    "SUB_PASSPORTNUM",
                                    soapItemsObject
                                            .getProperty("SUB_PASSPORTNUM")
                                            .toString());
                            soapItemMap.put(
                                    "SUB_SEARCHID",
                                    soapItemsObject.getProperty("SUB_SEARCHID")
                                            .toString());
                            soapItemMap.put(
                                    "SUB_PHOTOURL",
                                    soapItemsObject.getProperty("SUB_PHOTOURL")
                                            .toString());
                            soapItemMap.put(
                                    "SUB_BALANCE",
                                    soapItemsObject.getProperty("SUB_BALANCE").toString());
                            soapItemMap.put(
                                    "USERECORDGUID",
                                    soapItemsObject.getProperty("USERECORDGUID").toString());

                            dataLeaveClubList.add(soapItemMap);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                retCode = null;
                // Unlike the other parsers, this one also empties its list on an exception, so no
                // partly read visits are shown.
                if (dataLeaveClubList != null) {
                    dataLeaveClubList.clear();
                }
            }
        }
        return map;
    }

    /**
     * Parses the no-card sign-in reply into retCode2 and dataEntranceSignWithoutCard. With
     * getPropertyCount 5, children 2, 3 and 4 become three rows; with a count of 2 or less, the
     * list stays empty.
     */
    private HashMap<String, String> getSoapResultEntranceSignWithoutCard(String methodName, String[] keys, String[] values) {
        HashMap<String, String> map = new HashMap<String, String>();
        // 创建SoapObject对象
        final String SOAP_ACTION = Constant.NAMESPACE + methodName;
        if (keys.length != values.length) {
            Log.e(Constant.DEBUG, "传入参数的属性和值不一致!");
            map = null;
        } else {
            SoapObject soapRequest = new SoapObject(Constant.NAMESPACE,
                    methodName);
            for (int i = 0; i < keys.length; i++) {
                soapRequest.addProperty(keys[i], values[i]);
            }
            Element[] header = new Element[1];
            header[0] = new Element().createElement(Constant.NAMESPACE,
                    "MySoapHeader");
            Element userName = new Element().createElement(Constant.NAMESPACE,
                    "UserName");
            userName.addChild(Node.TEXT, Constant.SOAP_HEADER_NAME);
            header[0].addChild(Node.ELEMENT, userName);
            Element pwd = new Element().createElement(Constant.NAMESPACE,
                    "PassWord");
            pwd.addChild(Node.TEXT, Constant.SOAP_HEADER_PWD);
            header[0].addChild(Node.ELEMENT, pwd);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.headerOut = header;
            envelope.bodyOut = soapRequest;
            // 是否调用的是.NET开发的WebService
            envelope.dotNet = true;
            // 将soapRequest对象设置为SoapSerializationEnvelope对象的传出SOAP消息
            envelope.setOutputSoapObject(soapRequest);
            envelope.encodingStyle = "UTF-8";
            HttpTransportSE transport = new HttpTransportSE(
                    Constant.SERVICEURL, Constant.TIME_OUT);
            if (Constant.isDebug) {
                if (Constant.SERVICE_NS == null
                        || "".equals(Constant.SERVICE_NS)) {
                    System.out.println("------>the url is not get yet.");
                }
            }
            try {
                transport.call(SOAP_ACTION, envelope);
                if (envelope.getResponse() != null) {
                    // 获取服务器响应返回的SoapObject
                    SoapObject result = (SoapObject) envelope.getResponse();
                    final SoapObject soapChilds = (SoapObject) result
                            .getProperty(0);
                    retCode2 = soapChilds.getProperty("VALUE").toString();
                    if (dataEntranceSignWithoutCard != null) {
                        dataEntranceSignWithoutCard.clear();
                    }
                    // 课程数据从第三个属性开始
                    if (soapChilds.getPropertyCount() - 2 > 0) {
                        dataEntranceSignWithoutCard = new ArrayList<HashMap<String, String>>();
                        // The loop runs to the full child count, so every child from the third
                        // onward is read as a class.
                        for (int i = 2; i < soapChilds.getPropertyCount(); i++) {
                            SoapObject soapItemsObject = (SoapObject) soapChilds
                                    .getProperty(i);
                            HashMap<String, String> soapItemMap = new HashMap<String, String>();
                            soapItemMap.put("CLASSTYPE",
                                    soapItemsObject.getProperty("CLASSTYPE")
                                            .toString());
                            soapItemMap.put("PLACEORTRAINER",
                                    soapItemsObject
                                            .getProperty("PLACEORTRAINER")
                                            .toString());
                            soapItemMap.put("SEAT_NUM",
                                    soapItemsObject.getProperty("SEAT_NUM")
                                            .toString());
                            soapItemMap.put(
                                    "CLASSNAME",
                                    soapItemsObject.getProperty("CLASSNAME")
                                            .toString());
                            soapItemMap.put(
                                    "CLASSTIME",
                                    soapItemsObject.getProperty("CLASSTIME")
                                            .toString());
                            soapItemMap.put(
                                    "CLASSDATE",
                                    soapItemsObject.getProperty("CLASSDATE")
                                            .toString());
                            soapItemMap.put(
                                    "IS_SIGN",
                                    soapItemsObject.getProperty("IS_SIGN")
                                            .toString());
                            soapItemMap.put(
                                    "SIGN_TIME",
                                    soapItemsObject.getProperty("SIGN_TIME")
                                            .toString());

                            dataEntranceSignWithoutCard.add(soapItemMap);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A null retCode2 leads EntranceSignWithoutCardAsyncTask to its generic error
                // toast.
                retCode2 = null;
            }
        }
        return map;
    }

    /**
     * Sign-out scan: fetches the member's open visits and shows them, or the reason there are
     * none, in a popup whose rows offer check-out.
     */
    private class LeaveClubAsyncTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            AndroidTools.showProgressDialog(MainActivity.this);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            final String methodName = "LeaveClub";
            String[] keys = {"scanResult", "operatorGuid", "operatorToken"};
            String[] values = {params[0], params[1], params[2]};
            getSoapResultLeaveClub(methodName, keys, values);
            Boolean b = null;
            if ("0".equals(retCode)) {
                b = true;
            } else {
                isTokenInvalid = AndroidTools.checkIsTokenValid(methodName,
                        keys, values, 2);
                b = false;
            }
            return b;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The popup appears on every outcome, and its dismissal is what resumes scanning.
            stopPreview();
            view = LayoutInflater.from(MainActivity.this).inflate(
                    R.layout.layout_signout, null);
            popupWindow = new PopupWindow(view,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);
            // 设置外部可点击
            popupWindow.setOutsideTouchable(true);
            // 这对设置可以实现默认返回键关闭窗口，类似点击触碰外部关闭，记得也要设置setOutsideTouchable(true)
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            // 设置的是PopupWindow显示和关闭的动画
            popupWindow.setAnimationStyle(R.style.popupAnimation);
            popupWindow.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss() {
                    continuePreview();
                }
            });

            // 实例化
            final ImageButton btn_signout_back = (ImageButton) view
                    .findViewById(R.id.btn_signout_back);
            ListView signoutList = (ListView) view
                    .findViewById(R.id.signoutList);

            TextView tv_sign_title = (TextView) view
                    .findViewById(R.id.tv_sign_title);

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

            // With visits present the title is hidden. Otherwise codes 1 to 4 show no permission,
            // other error, subject missing and expired code; any other code, including 0 with no
            // visits, leaves the title from the layout.
            if (dataLeaveClubList != null && dataLeaveClubList.size() > 0) {
                tv_sign_title.setVisibility(View.GONE);
                SignOutAdapter adapter = new SignOutAdapter(dataLeaveClubList,
                        MainActivity.this);

                // 绑定Adapter
                signoutList.setAdapter(adapter);
            } else {
                tv_sign_title.setVisibility(View.VISIBLE);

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

            AndroidTools.cancleProgressDialog(MainActivity.this);
        }
    }

    /**
     * One row per visit in dataLeaveClubList: title, locker, arrival and leave times, member name
     * and id, stored balance and photo. The row's use button checks out that visit.
     */
    private class SignOutAdapter extends BaseAdapter {

        ArrayList<HashMap<String, String>> datas;
        Context context;

        public SignOutAdapter(ArrayList<HashMap<String, String>> datas, Context context) {
            super();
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
            View view = LayoutInflater.from(context).inflate(
                    R.layout.unentrance_card_template, null);
            TextView tv_entrance_title = (TextView) view
                    .findViewById(R.id.tv_entrance_title);
            TextView tv_txt1 = (TextView) view.findViewById(R.id.tv_txt1);
            TextView tv_txt2 = (TextView) view.findViewById(R.id.tv_txt2);
            TextView tv_txt3 = (TextView) view.findViewById(R.id.tv_txt3);
            TextView tv_txt4 = (TextView) view.findViewById(R.id.tv_txt4);
            TextView tv_txt5 = (TextView) view.findViewById(R.id.tv_txt5);
            TextView tv_txt6 = (TextView) view.findViewById(R.id.tv_txt6);
            ImageView img_header = (ImageView) view
                    .findViewById(R.id.img_header);

            Button btn_use = (Button) view.findViewById(R.id.btn_use);

            final HashMap<String, String> data = datas.get(position);
            imageLoader.displayImage(Constant.IMG_HEADER_ADDR
                            + data.get("SUB_PHOTOURL"), img_header, options,
                    animateFirstListener);
            tv_entrance_title.setText(data.get("NAME"));
            String LOCKERNUM = data.get("LOCKERNUM");
            if (!AndroidTools.checkIfNULL(LOCKERNUM)) {
            } else {
                // A missing locker shows 无, and a missing leave time below says the member has not
                // signed out yet.
                LOCKERNUM = "无";
            }
            tv_txt1.setText(String.format("手牌号：%s", LOCKERNUM));
            tv_txt2.setText(String.format("入场时间：%s", data.get("ARRIVALTIME")));
            String leavetime = data.get("LEAVETIME");
            if (AndroidTools.checkIfNULL(leavetime)) {
                tv_txt3.setText("离场时间：尚未签退");
            } else {
                tv_txt3.setText(String.format("离场时间：%s", data.get("LEAVETIME")));
            }
            String SUB_PASSPORTNUM = data.get("SUB_PASSPORTNUM");
            if (!AndroidTools.checkIfNULL(SUB_PASSPORTNUM)) {
            } else {
                SUB_PASSPORTNUM = "暂无证件号";
            }
            tv_txt4.setText(String.format("%s(%s)", data.get("SUB_NAME"),
                    SUB_PASSPORTNUM));
            tv_txt5.setText(String.format("主体识别号：%s", data.get("SUB_SEARCHID")));
            tv_txt6.setText(String.format("储值余额：%s", data.get("SUB_BALANCE")));

            btn_use.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only USERECORDGUID identifies the visit. The operator guid and token come
                    // from Constant, as onResume set them.
                    new SelectedCardCheckOutAsyncTask()
                            .execute(new String[]{data.get("USERECORDGUID"),
                                    Constant.GUID, Constant.UTOKEN});
                }
            });

            // Same enlarged-photo popup as in SignAdapter, sharing popupWindow2 and view2.
            img_header.setOnClickListener(new OnClickListener() {

                // popwindow
                @SuppressLint("ViewHolder")
                @Override
                public void onClick(View v) {
                    stopPreview();
                    view2 = LayoutInflater.from(MainActivity.this).inflate(
                            R.layout.image_pop_card, null);
                    popupWindow2 = new PopupWindow(view2,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT, true);
                    // 这对设置可以实现默认返回键关闭窗口
                    popupWindow2.setBackgroundDrawable(new BitmapDrawable());

                    // 设置的是PopupWindow显示和关闭的动画
                    popupWindow2.setAnimationStyle(R.style.popupAnimation);
                    ImageView img_big = (ImageView) view2
                            .findViewById(R.id.img_big);
                    imageLoader.displayImage(Constant.IMG_HEADER_ADDR
                                    + data.get("SUB_PHOTOURL"), img_big, options,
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
     * Checks out one visit. The reply is parsed by getSoapResultSelectedClubCard, and only retCode
     * matters here: 0 shows a success popup over the list, and any other code shows a toast.
     */
    private class SelectedCardCheckOutAsyncTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            AndroidTools.showProgressDialog(MainActivity.this);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            final String methodName = "SelectedCardCheckOut";
            String[] keys = {"useRecordGuid", "operatorGuid", "operatorToken"};
            String[] values = {params[0], params[1], params[2]};
            getSoapResultSelectedClubCard(methodName, keys, values);
            Boolean b = null;
            if ("0".equals(retCode)) {
                b = true;
            } else {
                isTokenInvalid = AndroidTools.checkIsTokenValid(methodName,
                        keys, values, 2);
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                stopPreview();
                view1 = LayoutInflater.from(MainActivity.this).inflate(
                        R.layout.layout_signout_success, null);
                popupWindow1 = new PopupWindow(view1,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, true);
                // 设置外部可点击
                popupWindow1.setOutsideTouchable(true);
                // 这对设置可以实现默认返回键关闭窗口，类似点击触碰外部关闭，记得也要设置setOutsideTouchable(true)
                popupWindow1.setBackgroundDrawable(new BitmapDrawable());

                // 设置的是PopupWindow显示和关闭的动画
                popupWindow1.setAnimationStyle(R.style.popupAnimation);
                popupWindow1.setOnDismissListener(new OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        popupWindow1.dismiss();
                        continuePreview();
                    }
                });

                // 实例化
                ImageButton btn_signout_success_back = (ImageButton) view1
                        .findViewById(R.id.btn_signout_success_back);
                btn_signout_success_back.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popupWindow1.dismiss();
                    }
                });
                // On success a toast and the popup both appear, and closing the popup resumes
                // scanning.
                ToastUtil.show(MainActivity.this, "签退成功!", 1);
                popupWindow1.showAtLocation(btn_signout_success_back,
                        Gravity.CENTER, 0, 0);

            } else {
                // On failure the sign-out popup behind stays open, and tokenInvaidToOtherAct
                // receives the token verdict computed in doInBackground.
                if ("1".equals(retCode)) {
                    ToastUtil.show(MainActivity.this, "没有权限!",
                            3);
                } else {
                    ToastUtil.show(MainActivity.this, "其他错误!",
                            3);
                }
                // 检测是否登陆超时
                AndroidTools
                        .tokenInvaidToOtherAct(isTokenInvalid, MainActivity.this);
            }
            AndroidTools.cancleProgressDialog(MainActivity.this);
        }

    }

    /**
     * Root views of the success popups and of the photo popup; each new popup replaces them.
     */
    private View view1;
    private View view2;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pauses scanning and asks before leaving. Cancel resumes scanning, and confirm
        // finishes the activity and ends the process with System.exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopPreview();
            final ConfirmDialogUtils confirmDialogUtils = new ConfirmDialogUtils(
                    this);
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
                            MainActivity.this.finish();
                            System.exit(0);
                            break;
                        default:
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
     * Set from isLock_signin before every use, so this initial value is never the one acted on.
     */
    private boolean isShow_signin = true;

    /**
     * Set from isLock on each use-button tap before it is read.
     */
    private boolean isLockShow = true;// 是否显示输入手牌号界面

    /**
     * Classes from the last card-selection reply, as strings joined by splitsString. The two
     * card-selection parsers rebuild it, and the use button clears it before each request.
     */
    private ArrayList<String> signSuccessArrayList;

    /**
     * Separator used to join and split class fields. String.split treats it as a regular
     * expression, but none of its three characters is special, so it splits on the literal text.
     */
    private String splitsString = "&#&";


    /**
     * ListView of the class popup built by SelectedClubCardAsyncTask_close_signin.
     * ClubSignforMemberAsyncTask looks up the tapped row in it.
     */
    private ListView signList;


    /**
     * Marks one class as signed. It is started from a row's button in
     * SignSuccessAdapter_signin_close, and position is that row's adapter index.
     */
    private class ClubSignforMemberAsyncTask extends AsyncTask<String, Void, Boolean> {
        int position;

        public ClubSignforMemberAsyncTask(int position) {
            this.position = position;

        }

        @Override
        protected void onPreExecute() {
            AndroidTools.showProgressDialog(MainActivity.this);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            final String methodName = "ClubSignforMember";
            String[] keys = {"groupClassMemberGuid", "seatNum",
                    "accountGuid", "token"};
            String[] values = {params[0], params[1],
                    params[2], params[3]};
            // Parsed by getSoapResultSelectedClubCardNew, so retCode decides success. If the reply
            // has extra children the class lists are replaced, while the open list keeps the list
            // object its adapter was given.
            getSoapResultSelectedClubCardNew(methodName, keys, values);
            Boolean b = null;
            if ("0".equals(retCode)) {
                b = true;
            } else {
                isTokenInvalid = AndroidTools.checkIsTokenValid(methodName,
                        keys, values, 2);
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // getChildAt counts only the rows on screen, so the adapter index is shifted by the
            // first visible position. For example, row 7 with row 5 shown first is child 2; a row
            // scrolled off screen gives null and its button is left unchanged.
            if (aBoolean) {
                //签到成功，更改Button状态 不可签到
                // 列表子视图下标按首个可见项偏移
                View item = signList.getChildAt(position - signList.getFirstVisiblePosition());
                if (item != null) {
                    Button btn = (Button) item.findViewById(R.id.btn_sign);
                    btn.setText("已签到");
                    btn.setClickable(false);
                    btn.setBackgroundColor(Color.parseColor("#B5B5B5"));
                }

            } else {


                // Codes: 1 means the card is abnormal or out of uses, 2 means no permission, and
                // anything else is generic.
                if ("1".equals(retCode)) {
                    ToastUtil.show(MainActivity.this, "会员卡处于非正常状态 或者次数不足！",
                            3);
                } else if ("2".equals(retCode)) {
                    ToastUtil.show(MainActivity.this, "没有权限！",
                            1);
                } else {

                    ToastUtil.show(MainActivity.this, "其他错误！",
                            3);
                }
            }
            AndroidTools.cancleProgressDialog(MainActivity.this);
        }
    }


    /**
     * Signs in with the chosen card through SelectedClubCard; used when isLock_signin is on.
     * Success shows the returned classes through SignSuccessAdapter_signin, while failure shows a
     * toast and passes the token verdict on.
     */
    private class SelectedClubCardAsyncTask extends AsyncTask<String, Void, Boolean> {
        HashMap<String, String> data;

        public SelectedClubCardAsyncTask(HashMap<String, String> data) {
            super();
            this.data = data;
        }

        @Override
        protected void onPreExecute() {
            AndroidTools.showProgressDialog(MainActivity.this);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            final String methodName = "SelectedClubCard";
            String[] keys = {"clubCardGuid", "subjectGuid",
                    "operatorGuid", "operatorToken", "lockerNum"};

            String[] values = {params[0], params[1],
                    params[2], params[3], params[4]};
            // data, the selected card's map, is handed to the adapter when the popup is built.
            getSoapResultSelectedClubCard(methodName, keys, values);
            Boolean b = null;
            if ("0".equals(retCode)) {
                b = true;
            } else {
                isTokenInvalid = AndroidTools.checkIsTokenValid(methodName,
                        keys, values, 2);
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                stopPreview();
                ToastUtil.show(MainActivity.this, "签到成功！",
                        1);

                view1 = LayoutInflater.from(MainActivity.this).inflate(
                        R.layout.layout_sign_success, null);
                popupWindow1 = new PopupWindow(view1,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true);
                ColorDrawable dw = new ColorDrawable(0xb0000000);
                popupWindow1.setBackgroundDrawable(dw);
                View vv = LayoutInflater.from(MainActivity.this).inflate(
                        R.layout.layout_sign, null);
                popupWindow1.showAtLocation(vv, Gravity.CENTER, 0, 0);
                // 设置外部可点击
                popupWindow1.setOutsideTouchable(true);
                // 设置的是PopupWindow的显示和关闭的动画
                popupWindow1.setAnimationStyle(R.style.popupAnimation);

                popupWindow1.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        popupWindow1.dismiss();
                        continuePreview();
                    }
                });
                TextView tv_sign_title = (TextView) view1
                        .findViewById(R.id.tv_sign_title);
                tv_sign_title.setText("签到成功！");

                ImageButton btn_sign_success_back = (ImageButton) view1
                        .findViewById(R.id.btn_sign_success_back);

                final ListView signOkList = (ListView) view1
                        .findViewById(R.id.signOkList);
                btn_sign_success_back.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow1.dismiss();
                    }
                });

                // Rows come from signSuccessArrayList as filled by getSoapResultSelectedClubCard.
                // When it is empty the list is hidden and only the title shows.
                if (signSuccessArrayList != null && signSuccessArrayList.size() != 0) {
                    SignSuccessAdapter_signin adapter = new SignSuccessAdapter_signin(
                            signSuccessArrayList, MainActivity.this, this.data);
                    // 绑定Adapter
                    signOkList.setAdapter(adapter);
                } else {
                    signOkList.setVisibility(View.GONE);
                    tv_sign_title.setText("签到成功！");
                }
                popupWindow1.showAtLocation(tv_sign_title, Gravity.CENTER, 0, 0);

            } else {
                if ("1".equals(retCode)) {
                    ToastUtil.show(MainActivity.this, "会员卡处于非正常状态 或者次数不足！",
                            3);
                } else if ("2".equals(retCode)) {
                    ToastUtil.show(MainActivity.this, "没有权限！",
                            3);
                } else {

                    ToastUtil.show(MainActivity.this, "其他错误！",
                            3);
                }
                // 检测是否登陆超时
                AndroidTools
                        .tokenInvaidToOtherAct(isTokenInvalid, MainActivity.this);
            }
            AndroidTools.cancleProgressDialog(MainActivity.this);
        }
    }

    /**
     * Signs in with the chosen card through SelectedClubCardNew; used when isLock_signin is off.
     * Its success popup lists classes through SignSuccessAdapter_signin_close, whose buttons start
     * ClubSignforMemberAsyncTask.
     */
    private class SelectedClubCardAsyncTask_close_signin extends
            AsyncTask<String, Void, Boolean> {
        HashMap<String, String> data;

        public SelectedClubCardAsyncTask_close_signin(
                HashMap<String, String> data) {
            super();
            this.data = data;
        }

        @Override
        protected void onPreExecute() {
            AndroidTools.showProgressDialog(MainActivity.this);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            final String methodName = "SelectedClubCardNew";
            String[] keys = {"clubCardGuid", "subjectGuid",
                    "operatorGuid", "operatorToken", "lockerNum"};

            String[] values = {params[0], params[1],
                    params[2], params[3], params[4]};
            getSoapResultSelectedClubCardNew(methodName, keys, values);
            Boolean b = null;
            if ("0".equals(retCode)) {
                b = true;
            } else {
                isTokenInvalid = AndroidTools.checkIsTokenValid(methodName,
                        keys, values, 2);
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                ToastUtil.show(MainActivity.this, "签到成功！",
                        1);
                stopPreview();
                view1 = LayoutInflater.from(MainActivity.this).inflate(
                        R.layout.layout_sign_success, null);
                popupWindow1 = new PopupWindow(view1,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true);
                ColorDrawable dw = new ColorDrawable(0xb0000000);
                popupWindow1.setBackgroundDrawable(dw);
                View vv = LayoutInflater.from(MainActivity.this).inflate(
                        R.layout.layout_sign, null);
                popupWindow1.showAtLocation(vv, Gravity.CENTER, 0, 0);
                // 设置外部可点击
                popupWindow1.setOutsideTouchable(true);
                // 设置的是PopupWindow的显示和关闭的动画
                popupWindow1.setAnimationStyle(R.style.popupAnimation);

                popupWindow1.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        popupWindow1.dismiss();
                        continuePreview();
                    }
                });
                TextView tv_sign_title = (TextView) view1
                        .findViewById(R.id.tv_sign_title);
                tv_sign_title.setText("签到成功！");

                ImageButton btn_sign_success_back = (ImageButton) view1
                        .findViewById(R.id.btn_sign_success_back);

                // Stored in the field, not in a local, because ClubSignforMemberAsyncTask later
                // finds the tapped row's button in this list.
                signList = (ListView) view1
                        .findViewById(R.id.signOkList);
                btn_sign_success_back.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow1.dismiss();
                    }
                });

                if (signSuccessArrayList != null && signSuccessArrayList.size() != 0) {
                    SignSuccessAdapter_signin_close adapter = new SignSuccessAdapter_signin_close(
                            signSuccessArrayList, MainActivity.this, this.data);
                    // 绑定Adapter
                    signList.setAdapter(adapter);
                } else {
                    signList.setVisibility(View.GONE);
                }
                popupWindow1.showAtLocation(tv_sign_title, Gravity.CENTER, 0, 0);

            } else {
                if ("1".equals(retCode)) {
                    ToastUtil.show(MainActivity.this, "会员卡处于非正常状态 或者次数不足！",
                            3);
                } else if ("2".equals(retCode)) {
                    ToastUtil.show(MainActivity.this, "没有权限！",
                            3);
                } else {

                    ToastUtil.show(MainActivity.this, "其他错误！",
                            3);
                }
                // 检测是否登陆超时
                AndroidTools
                        .tokenInvaidToOtherAct(isTokenInvalid, MainActivity.this);
            }
            AndroidTools.cancleProgressDialog(MainActivity.this);
        }
    }

    /**
     * Class maps from the last card-selection reply, rebuilt together with signSuccessArrayList.
     */
    private ArrayList<HashMap<String, String>> dataSignList;

    /**
     * Shows the classes from getSoapResultSelectedClubCard, one row per joined string.
     * data_identity holds the chosen card's map.
     */
    private class SignSuccessAdapter_signin extends BaseAdapter {
        ArrayList<String> datas2;
        Context context;
        HashMap<String, String> data_identity;

        public SignSuccessAdapter_signin(ArrayList<String> datas2,
                                         Context context, HashMap<String, String> data_identity) {
            super();
            this.datas2 = datas2;
            this.context = context;
            this.data_identity = data_identity;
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
            View view = LayoutInflater.from(context).inflate(
                    R.layout.sign_ret_template_signclass, null);
            TextView tv_start_time = (TextView) view
                    .findViewById(R.id.tv_start_time);
            TextView tv_end_time = (TextView) view
                    .findViewById(R.id.tv_end_time);
            ImageView img_course_type = (ImageView) view
                    .findViewById(R.id.img_course_type);
            TextView tv_detailclass = (TextView) view
                    .findViewById(R.id.tv_detailclass);
            ImageView iv_course_type = (ImageView) view
                    .findViewById(R.id.iv_course_type);
            TextView tv_detailaddr = (TextView) view
                    .findViewById(R.id.tv_detailaddr);

            /*
             * 签到
             */
            Button btn_sign = (Button) view.findViewById(R.id.btn_sign);
            btn_sign.setClickable(false);

            // Indexes follow the join order in getSoapResultSelectedClubCard: 4 is CLASSTIME, 6
            // IS_SIGN, 2 SEAT_NUM, 0 CLASSTYPE and 3 CLASSNAME.
            String[] dataString = datas2.get(position).split(splitsString);
            String CLASSTIME = dataString[4];
            String IS_SIGN = dataString[6];

            /*
             * 课程时间
             */
            if (!AndroidTools.checkIfNULL(CLASSTIME)) {
                tv_start_time.setText(CLASSTIME.split("-")[0]);
                tv_end_time.setText(CLASSTIME.split("-")[1]);
            } else {
                tv_start_time.setText("暂无");
                tv_end_time.setText("暂无");
            }

            if (!AndroidTools.checkIfNULL(IS_SIGN)) {
                // A value of 1 means already signed, so the button turns grey, says so and ignores
                // taps. Any other value shows the mark label.
                if (IS_SIGN.contentEquals("1")) {
                    //该课已签到
                    btn_sign.setText("已签到");
                    btn_sign.setClickable(false);
                    btn_sign.setBackgroundColor(Color.parseColor("#B5B5B5"));
                    //该课未签到
                } else {
                    btn_sign.setText("标记签到");
                    btn_sign.setPressed(false);
                    btn_sign.setClickable(true);

                }
            }

            // The seat number takes the place line of the row, and CLASSTYPE 1 gets the group
            // icons while every other value gets the trainer icons.
            String SEAT_NUM = dataString[2];
            /*
             * 设置课程类型
			 */
            if ("1".equals(dataString[0])) {
                img_course_type
                        .setBackgroundResource(R.drawable.icon_lessons_group_s);
                iv_course_type
                        .setBackgroundResource(R.drawable.icon_status_club_s_grey);
            } else {
                img_course_type
                        .setBackgroundResource(R.drawable.icon_lessons_pt_s);
                iv_course_type
                        .setBackgroundResource(R.drawable.icon_status_trainer_s_grey);
            }

            if (!AndroidTools.checkIfNULL(SEAT_NUM)) {
                //位置号
                tv_detailaddr.setText(SEAT_NUM);
            } else {
                tv_detailaddr.setText("N/A");
            }

            tv_detailclass.setText(dataString[3]);
            return view;
        }
    }

    /**
     * Shows the classes from getSoapResultSelectedClubCardNew, and each unsigned class gets a sign
     * button.
     */
    private class SignSuccessAdapter_signin_close extends BaseAdapter {
        ArrayList<String> datas2;
        Context context;
        HashMap<String, String> data_identity;

        public SignSuccessAdapter_signin_close(ArrayList<String> datas2,
                                               Context context, HashMap<String, String> data_identity) {
            super();
            this.datas2 = datas2;
            this.context = context;
            this.data_identity = data_identity;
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
            View view = View.inflate(context,
                    R.layout.sign_ret_template_signclass, null);
            TextView tv_start_time = (TextView) view
                    .findViewById(R.id.tv_start_time);
            TextView tv_end_time = (TextView) view
                    .findViewById(R.id.tv_end_time);
            ImageView img_course_type = (ImageView) view
                    .findViewById(R.id.img_course_type);
            TextView tv_detailclass = (TextView) view
                    .findViewById(R.id.tv_detailclass);
            ImageView iv_course_type = (ImageView) view
                    .findViewById(R.id.iv_course_type);
            TextView tv_detailaddr = (TextView) view
                    .findViewById(R.id.tv_detailaddr);

            /*
             * 签到
             */
            Button btn_sign = (Button) view.findViewById(R.id.btn_sign);
            btn_sign.setClickable(false);


            String data = datas2.get(position);

            // The tag holds the row index, while the click handler uses the final position
            // captured here.
            btn_sign.setTag(position);

            // Indexes follow the six-field join in getSoapResultSelectedClubCardNew.
            String[] dataString = data.split(splitsString);
            final String ORDERGUID = dataString[0];
            final String CLASS_STARTTIME = dataString[1];
            final String CLASS_ENDTIME = dataString[2];
            final String CLASS_NAME = dataString[3];
            final String SEAT_NUM = dataString[4];
            final String IS_SIGN = dataString[5];


            if (!AndroidTools.checkIfNULL(CLASS_STARTTIME)) {
                tv_start_time.setText(CLASS_STARTTIME);
            } else {
                tv_start_time.setText("暂无");
            }

            if (!AndroidTools.checkIfNULL(CLASS_ENDTIME)) {
                tv_end_time.setText(CLASS_ENDTIME);
            } else {
                tv_end_time.setText("暂无");
            }
            if (!AndroidTools.checkIfNULL(SEAT_NUM)) {
                //位置号
                tv_detailaddr.setText(SEAT_NUM);
            } else {
                tv_detailaddr.setText("N/A");
            }


            // Icons and class name are set only when IS_SIGN is present; otherwise the row keeps
            // the layout's defaults.
            if (!AndroidTools.checkIfNULL(IS_SIGN)) {
                if (IS_SIGN.contentEquals("1")) {
                    //该课已签到
                    btn_sign.setText("已签到");
                    btn_sign.setClickable(false);
                    btn_sign.setBackgroundColor(Color.parseColor("#B5B5B5"));
                    //该课未签到
                } else {
                    btn_sign.setText("标记签到");
                    btn_sign.setPressed(false);
                    btn_sign.setClickable(true);

                    // Each click sends this class's ORDERGUID and seat number with the operator
                    // guid and token. It also passes position, so the task can grey out this row's
                    // button on success.
                    OnClickListener onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtil.show(MainActivity.this, "课程签到!",
                                    1);
                            new ClubSignforMemberAsyncTask(position).execute(new String[]{ORDERGUID, SEAT_NUM, Constant.GUID,
                                    Constant.UTOKEN});
                        }
                    };

                    btn_sign.setOnClickListener(onClickListener);

                }

                /*
                 * 设置课程类型
                 */
                img_course_type
                        .setBackgroundResource(R.drawable.icon_lessons_group_s);
                iv_course_type
                        .setBackgroundResource(R.drawable.icon_status_club_s_grey);


                tv_detailclass.setText(CLASS_NAME);
            }
            return view;
        }
    }
}
