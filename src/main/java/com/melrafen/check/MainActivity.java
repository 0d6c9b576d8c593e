/*
 * Runs a portrait QR scanning screen that signs members in and out of a club. Each camera frame
 * goes to ZBar; a code wrapped in the begin and end markers is stripped and sent, based on
 * tabCode, to a SOAP service by an AsyncTask. The static SOAP helpers leave their results in
 * static lists and in retCode or retCode2, and each task's onPostExecute reads those to build
 * popups backed by the inner adapters. Scanning stops after a hit, and continuePreview restarts it
 * when the popups are dismissed. The popups lead to second requests that pick a card, check out a
 * visit or sign in without a card.
 */
package com.melrafen.check;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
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

@SuppressLint("HandlerLeak")
public class MainActivity extends Activity implements OnClickListener{
	
	static{
		// Runs once when the class loads, so the native library is present before onCreate builds
		// the first ImageScanner.
		System.loadLibrary("iconv");	//加载动态连接库,用于扫码
	}
	
	/**
	 * One listener is shared by every displayImage call in the adapters, including the enlarged
	 * photo popups.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Rebuilt in onCreate, and again in onResume when the camera was released; previewCb reads
     * whichever instance is current.
     */
    private ImageScanner scanner;
    /**
     * True only after a frame produced a result and the preview was stopped; continuePreview acts
     * only while it is true, so it marks that there is a stopped preview to restart.
     */
    private boolean barcodeScanned = false;
    /**
     * Read by doAutoFocus; once false, the one-second autofocus chain stops scheduling itself.
     */
    private boolean previewing = true;
    /**
     * Null when Camera.open failed and after onPause has released it; onResume uses null as the
     * signal to reopen.
     */
    private Camera mCamera;
    private CameraPreview mPreview;
    /**
     * Posts doAutoFocus one second after each autofocus finishes; replaced whenever the camera is
     * rebuilt.
     */
    private Handler autoFocusHandler;
	/**
	 * view holds the sign-in or sign-out list popup content, view1 the success popup content and
	 * view2 the enlarged photo content; each is re-inflated every time its popup opens.
	 */
	View view,view1,view2,view3;    
	/**
	 * Static so that the static SOAP helpers can fill them on a background thread. The
	 * onPostExecute methods then read them on the UI thread, so a helper and its reader must not
	 * overlap with another request of the same kind.
	 */
	static ArrayList<HashMap<String, String>> dataArrayList,dataLeaveClubList,dataEntranceSignWithoutCard,dataSignList;
	/**
	 * Each entry is one class record with its fields joined by "&#&" in a fixed order, and
	 * SignSuccessAdapter splits it back by position.
	 */
	static ArrayList<String> signSuccessArrayList;
	/**
	 * Points to the most recently created activity, and is replaced each time onCreate runs.
	 */
	private static MainActivity instance;
	/**
	 * retCode holds the code from the last EntranceSign, SelectedClubCard or LeaveClub style
	 * request, and "0" means success. retCode2 is kept apart for the without-card sign-in, and
	 * ERRORMESSAGE holds that reply's error text.
	 */
	static String retCode,retCode2,ERRORMESSAGE;
	/**
	 * popupWindow shows the card or visit list, and popupWindow1 shows a success result stacked
	 * above it; closing popupWindow1 also closes popupWindow. popupWindow2 shows an enlarged
	 * photo.
	 */
	PopupWindow popupWindow,popupWindow1,popupWindow2;
	FrameLayout preview;
	ImageView btn_setting;
	Button btn_signin,btn_signout;
	/**
	 * Any value other than 0 or 1 reaches the error toast in previewCb.
	 */
	int tabCode=0;	//默认是签到,类型:0/1 -> 签到/签退
	SharedPreferences spPreferences;
	TextView tv_club_name;
	View view_layout_bg;
	RelativeLayout capture_crop_view;
	/**
	 * Holds the last accepted payload; the no-card button in the sign-in popup sends this same
	 * value again.
	 */
	String scanResult;
	private DisplayImageOptions options;
	/**
	 * Written by doInBackground when a request fails, then passed to
	 * AndroidTools.tokenInvaidToOtherAct by the failure branch of the card-select and checkout
	 * tasks.
	 */
	boolean isTokenInvalid=false;
	Intent intent;
	/**
	 * One drawable field is reused for each pass or warning icon that SignAdapter sets on a row.
	 */
	Drawable img;
	PopupWindow popupWindow3=null;
	/**
	 * Refreshed from the "isLock" preference, default true, each time a card's use button is
	 * tapped.
	 */
	boolean isLockShow=true;
	
    /**
     * The CameraPreview built here gets previewCb and autoFocusCB, which already exist because
     * field initializers run before onCreate. findViews must run before initData, because initData
     * writes tv_club_name.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidTools.setNoTitle(this);
        setContentView(R.layout.activity_capture);
        view_layout_bg=findViewById(R.id.layout_bg);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        spPreferences=getSharedPreferences(Constant.SHAREDPREFERENCE, MODE_PRIVATE);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        autoFocusHandler = new Handler();
        // Can be null, since getCameraInstance catches the open failure and returns null.
        mCamera = getCameraInstance();
        /* Instance barcode scanner */
        scanner = new ImageScanner();
        // A density of 3 makes ZBar scan every third row and column of the frame, which lowers the
        // cost per frame and so makes small codes harder to read.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
        mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
        preview = (FrameLayout)findViewById(R.id.capture_preview);
        // The FrameLayout is kept in a field so that onPause can remove this preview view before
        // it releases the camera.
        preview.addView(mPreview);
        findViews();
        initData();
        MyApplication.getInstance().addActivity(this);
        instance=this;
        // All photos in the list and enlarged popups use these options: the same placeholder while
        // loading, for an empty URL and on failure, with caching in memory and on disk and EXIF
        // orientation applied.
        options = new DisplayImageOptions.Builder()
		  .showImageOnLoading(R.drawable.avatar_class_no_photo) 
		  .showImageForEmptyUri(R.drawable.avatar_class_no_photo) 
		  .showImageOnFail(R.drawable.avatar_class_no_photo)
		  .cacheInMemory(true)
		  .cacheOnDisk(true)
		  .considerExifParams(true)
		  .build();
    }
    
    /**
     * Returns null until the first onCreate has run.
     */
    public static MainActivity getInstance(){
		return instance;
    }
    
    void initData(){
    	// The same "clubname" preference is compared with each card's issuing club in SignAdapter,
    	// but that comparison uses an empty default instead of this display default.
    	tv_club_name.setText(spPreferences.getString("clubname", "健身俱乐部"));
    	
    }
    
    void findViews(){
    	btn_setting=(ImageView)findViewById(R.id.btn_setting);
        btn_signin=(Button)findViewById(R.id.btn_signin);
        btn_signout=(Button)findViewById(R.id.btn_signout);
        tv_club_name=(TextView)findViewById(R.id.tv_club_name);
        capture_crop_view=(RelativeLayout)findViewById(R.id.capture_crop_view);
        btn_setting.setOnClickListener(this);
        btn_signin.setOnClickListener(this);
        btn_signout.setOnClickListener(this);
    }
    
    /**
     * Calls after the first do nothing, because the flag is cleared before anything else happens.
     * Several dismiss paths run this twice in a row, for example a back button that dismisses a
     * popup whose onDismiss also calls it.
     */
    void continuePreview(){
		if (barcodeScanned) {
			barcodeScanned = false;
			mCamera.setPreviewCallback(previewCb);
			mCamera.startPreview();
			previewing = true;
			// A new autofocus is needed because doAutoFocus stopped rescheduling while previewing
			// was false; the callback from this call starts the one-second chain again.
			mCamera.autoFocus(autoFocusCB);
		}
    }
    
	void initUmeng(){		//初始化友盟
    	UmengUpdateAgent.setUpdateOnlyWifi(false); // 当前为任何网络环境下都更新
		UmengUpdateAgent.update(this);//自动更新设置
    }
	
	/**
	 * Returns the text between the markers, or null when the input is empty or lacks both markers;
	 * only the lacking-markers case shows a toast. Example: "UFBEGINabc123UFEND" gives "abc123".
	 */
	String processScanResult(String decodeStr){		//处理扫描结果
		String returnStr=null;
		if(!TextUtils.isEmpty(decodeStr)){
			if(decodeStr.startsWith("UFBEGIN") && decodeStr.endsWith("UFEND")){		//带起始符和结束符的二维码
				// replace removes every occurrence of each marker and not only the ends, so
				// "UFBEGINaUFENDbUFEND" becomes "ab".
				returnStr=decodeStr.replace("UFBEGIN", "");
				returnStr=returnStr.replace("UFEND", "");		//去掉起始符和结束符
			}else{							//不是本系统的二维码
				Toast.makeText(this, "该二维码不是星河运动的二维码，请检查！", Toast.LENGTH_SHORT).show();
			}
		}
		return returnStr;
	}
	
	/**
	 * Reloads the operator GUID and token into Constant on every resume, so requests sent
	 * afterwards use what was last saved in preferences.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Constant.GUID=spPreferences.getString("guid", "");
		Constant.UTOKEN=spPreferences.getString("token", "");
		// Runs only after onPause released the camera. The camera, scanner and preview are
		// rebuilt, and the new preview joins the same FrameLayout that the preview field points
		// to, so a later onPause can still remove it.
		if(mCamera==null){
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			autoFocusHandler = new Handler();
			mCamera = getCameraInstance();
			// Set before the new preview starts, so the first autofocus callback keeps the
			// doAutoFocus chain alive.
			previewing = true;
			getWindowManager().getDefaultDisplay().getRotation();
			/* Instance barcode scanner */
			scanner = new ImageScanner();
			scanner.setConfig(0, Config.X_DENSITY, 3);
			scanner.setConfig(0, Config.Y_DENSITY, 3);
			mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
			FrameLayout preview1 = (FrameLayout)findViewById(R.id.capture_preview);
			preview1.addView(mPreview);
		}
	}

	/**
	 * Exceptions during the release are printed and swallowed, so the pause always completes.
	 */
	@Override
	protected void onPause() {
		try {
			super.onPause();
			if (mCamera != null) {
	        	// previewing goes false first, so a doAutoFocus already posted to the handler
	        	// skips calling autoFocus on the camera being released.
	        	previewing=false;
	        	mCamera.stopPreview();
	        	preview.removeView(mPreview);
	        	// The frame callback is removed before release, so no frame arrives for a released
	        	// camera; the fields are then nulled so onResume knows to reopen.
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
	 * Camera.open() opens the first back-facing camera. Any failure, such as another app holding
	 * the camera, is printed and gives null.
	 */
	public static Camera getCameraInstance(){
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e){
			e.printStackTrace();
		}
		return c; // returns null if camera is unavailable
	}

	/**
	 * After a normal onPause, mCamera is already null, so this only acts if the activity is
	 * destroyed without that release.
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

    /**
     * Checking previewing lets the autofocus loop end by itself once a scan or a pause has stopped
     * the preview.
     */
    private Runnable doAutoFocus = new Runnable() {
            public void run() {
                if (previewing)
                    mCamera.autoFocus(autoFocusCB);
            }
    };

    /**
     * The frame is wrapped as a Y800 greyscale image of the preview size. ZBar reads only the
     * first width*height bytes of the camera's default NV21 buffer, which form the luminance
     * plane.
     */
    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        @SuppressWarnings("unchecked")
		public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);
            // scanImage returns how many symbols it decoded from this frame; zero means keep
            // previewing.
            int result = scanner.scanImage(barcode);

            if (result != 0) {	//扫码成功
                // The preview and the frame callback stop before the result is handled, so no
                // further frames are decoded while a request is running.
                previewing = false;
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                SymbolSet syms = scanner.getResults();
                // Each symbol in the set is handled in turn. The first rejected payload, or a
                // missing network, restarts the preview and returns; each accepted payload starts
                // a request.
                for (Symbol sym : syms) {
                	scanResult=processScanResult(sym.getData());
                	// A code without the markers restarts scanning at once, so the operator can
                	// present another code.
                	if(scanResult==null){
                		barcodeScanned = true;
                		continuePreview();
                		return;
                	}
                	if(!AndroidTools.chenckNetworkState(MainActivity.this)){	//无网络时给出提示信息
                		Toast.makeText(MainActivity.this, "请检查网络连接!", Toast.LENGTH_SHORT).show();
                		barcodeScanned = true;
                		continuePreview();
                		return;
                	}
                	// 处理扫描到的二维码
                	if(tabCode==0){		//签到
                		// The old member list is cleared here, because the helper replaces it only
                		// when the reply has records. A reply with none then leaves it empty, and
                		// the popup shows the no-card text instead of stale cards.
                		if(dataArrayList!=null){
                			dataArrayList.clear();
                		}
                		new EntranceSignAsyncTask().execute(new String[]{scanResult,Constant.GUID,Constant.UTOKEN});
                	}else if(tabCode==1){	//签退
                		new LeaveClubAsyncTask().execute(new String[]{scanResult,Constant.GUID,Constant.UTOKEN});
                	}else{
                		Toast.makeText(MainActivity.this, "传值出错!", Toast.LENGTH_SHORT).show();
                	}
                    // The preview stays stopped, and this flag lets continuePreview restart it
                    // when the resulting popup closes.
                    barcodeScanned = true;
                }
            }
        }
    };

    // Mimic continuous auto-focusing
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        // The next focus is scheduled whether or not focusing succeeded, so focus repeats about
        // every second while previewing stays true.
        public void onAutoFocus(boolean success, Camera camera) {
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

	/**
	 * Both tab buttons swap the frame colour and button backgrounds, set tabCode and restart a
	 * scan that was left stopped. Scans made after that use the new mode.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_signin:	//签到
				capture_crop_view.setBackgroundResource(R.drawable.bg_scan_orange);
				btn_signout.setBackgroundColor(getResources().getColor(R.color.black));
				btn_signin.setBackgroundResource(R.drawable.btn_bg_orange);
				tabCode=0;
				continuePreview();
				break;
			case R.id.btn_signout:	//签退
				capture_crop_view.setBackgroundResource(R.drawable.bg_scan_blue);
				btn_signin.setBackgroundColor(getResources().getColor(R.color.black));
				btn_signout.setBackgroundResource(R.drawable.btn_bg_blue);
				tabCode=1;
				continuePreview();
				break;
			case R.id.btn_setting:	//打开关于页面
				// Opens the about screen with a slide-in transition; the activity and its camera
				// go through onPause meanwhile.
				intent=new Intent(MainActivity.this,AboutActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
		}
		
	}
	
	/**
	 * Sends a SOAP 1.1 call with keys[i] paired to values[i] and the auth header, and waits for
	 * the reply, so it must run off the UI thread. Results come back only through retCode and
	 * dataArrayList. The returned map is always empty, or null when the array lengths differ, and
	 * callers ignore it.
	 */
	public static HashMap<String, String> getSoapResultForEntranceSign(String methodName, String[] keys,
			String[] values) {
		HashMap<String, String> returnMap = new HashMap<String, String>();
		String SOAP_ACTION = Constant.NAMESPACE + methodName;
		// When the lengths differ nothing is sent and retCode keeps whatever value it already
		// held.
		if (keys.length == values.length) {
			// 调用对应的方法
			SoapObject soapObjectRequest = new SoapObject(Constant.NAMESPACE, methodName);
			for (int i = 0; i < keys.length; i++) {
				soapObjectRequest.addProperty(keys[i], values[i]);
			}
			// 添加 SOAP 认证头
			Element[] headers = new Element[1];
			headers[0] = new Element().createElement(Constant.NAMESPACE, "MySoapHeader");
			Element username = new Element().createElement(Constant.NAMESPACE, "UserName");
			username.addChild(Element.TEXT, Constant.SOAP_HEADER_NAME);
			headers[0].addChild(Element.ELEMENT, username);
			Element pwd = new Element().createElement(Constant.NAMESPACE, "PassWord");
			pwd.addChild(Element.TEXT, Constant.SOAP_HEADER_PWD);
			headers[0].addChild(Element.ELEMENT, pwd);

			SoapSerializationEnvelope soapSerializationEnvelopeRequest = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapSerializationEnvelopeRequest.headerOut = headers;
			soapSerializationEnvelopeRequest.bodyOut = soapObjectRequest;
			// The dotNet flag makes ksoap2 write the body in the style expected by .NET web
			// services.
			soapSerializationEnvelopeRequest.dotNet = true;
			soapSerializationEnvelopeRequest.setOutputSoapObject(soapObjectRequest);
			soapSerializationEnvelopeRequest.encodingStyle = "UTF-8";

			// Constant.TIME_OUT is the ksoap2 timeout in milliseconds for the connection.
			HttpTransportSE httpTransportSE = new HttpTransportSE(Constant.SERVICEURL,Constant.TIME_OUT);
			// Only logs in debug builds when the service namespace is still empty; the call goes
			// ahead regardless.
			if(Constant.isDebug && (Constant.SERVICE_NS==null || "".equals(Constant.SERVICE_NS))){
				System.out.println("------>the url is not get yet.");
			}
			
			try {
				httpTransportSE.call(SOAP_ACTION, soapSerializationEnvelopeRequest);
				// A null response leaves retCode and the list untouched.
				if(soapSerializationEnvelopeRequest.getResponse()!=null){
					SoapObject result=(SoapObject)soapSerializationEnvelopeRequest.getResponse();
					// The reply's first child holds VALUE, the return code, followed by one child
					// per card record.
					SoapObject soapChilds=(SoapObject)result.getProperty(0);
					retCode=soapChilds.getProperty("VALUE").toString();		//返回代码
					if(dataArrayList!=null){
						dataArrayList.clear();
					}
					// Every property after VALUE is a record; for example 4 properties give
					// itemCount 3, and the loop reads indexes 1 to 3.
					int itemCount=soapChilds.getPropertyCount()-1;
					if(itemCount>0){
						// A fresh list replaces the old one, so an adapter still holding the
						// previous list keeps its own rows.
						dataArrayList=new ArrayList<HashMap<String,String>>();
						for (int i = 1; i <itemCount+1; i++) {
							SoapObject soapItemsObject=(SoapObject)soapChilds.getProperty(i);
							HashMap<String, String> map=new HashMap<String, String>();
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
				// A network or parse failure clears retCode, so callers report a failure.
				e.printStackTrace();
				retCode = null;
			}
		} else {
			Log.e(Constant.DEBUG, "传入参数的属性和值不一致!");
			returnMap = null;
		}
		return returnMap;
	}
	
	/**
	 * Same request setup as the entrance call. The reply's records are class bookings, and each
	 * one is stored both as a map in dataSignList and as a delimited string in
	 * signSuccessArrayList.
	 */
	public static HashMap<String, String> getSoapResultSelectedClubCard(String methodName, String[] keys,
			String[] values) {
		HashMap<String, String> returnMap = new HashMap<String, String>();
		String SOAP_ACTION = Constant.NAMESPACE + methodName;
		if (keys.length == values.length) {
			// 调用对应的方法
			SoapObject soapObjectRequest = new SoapObject(Constant.NAMESPACE, methodName);
			for (int i = 0; i < keys.length; i++) {
				soapObjectRequest.addProperty(keys[i], values[i]);
			}
			// 添加 SOAP 认证头
			Element[] headers = new Element[1];
			headers[0] = new Element().createElement(Constant.NAMESPACE, "MySoapHeader");
			Element username = new Element().createElement(Constant.NAMESPACE, "UserName");
			username.addChild(Element.TEXT, Constant.SOAP_HEADER_NAME);
			headers[0].addChild(Element.ELEMENT, username);
			Element pwd = new Element().createElement(Constant.NAMESPACE, "PassWord");
			pwd.addChild(Element.TEXT, Constant.SOAP_HEADER_PWD);
			headers[0].addChild(Element.ELEMENT, pwd);

			SoapSerializationEnvelope soapSerializationEnvelopeRequest = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapSerializationEnvelopeRequest.headerOut = headers;
			soapSerializationEnvelopeRequest.bodyOut = soapObjectRequest;
			soapSerializationEnvelopeRequest.dotNet = true;
			soapSerializationEnvelopeRequest.setOutputSoapObject(soapObjectRequest);
			soapSerializationEnvelopeRequest.encodingStyle = "UTF-8";

			HttpTransportSE httpTransportSE = new HttpTransportSE(Constant.SERVICEURL,Constant.TIME_OUT);
			if(Constant.isDebug && (Constant.SERVICE_NS==null || "".equals(Constant.SERVICE_NS))){
				System.out.println("------>the url is not get yet.");
			}
			
			try {
				httpTransportSE.call(SOAP_ACTION, soapSerializationEnvelopeRequest);
				if(soapSerializationEnvelopeRequest.getResponse()!=null){
					SoapObject result=(SoapObject)soapSerializationEnvelopeRequest.getResponse();
					SoapObject soapChilds=(SoapObject)result.getProperty(0);
					retCode=soapChilds.getProperty("VALUE").toString();		//返回代码
					int itemCount=soapChilds.getPropertyCount()-1;
					// Both lists are replaced only when the reply carries records. With zero
					// records they keep their earlier contents, which is why the use button clears
					// signSuccessArrayList before starting this request.
					if(itemCount>0){
						if(dataSignList!=null){
							dataSignList.clear();
						}
						dataSignList=new ArrayList<HashMap<String,String>>();
						signSuccessArrayList=new ArrayList<String>();
						for (int i = 1; i <itemCount+1; i++) {
							SoapObject soapItemsObject=(SoapObject)soapChilds.getProperty(i);
							HashMap<String, String> map=new HashMap<String, String>();
							map.put("CLASSTYPE", soapItemsObject.getProperty("CLASSTYPE").toString());
							map.put("PLACEORTRAINER", soapItemsObject.getProperty("PLACEORTRAINER").toString());
							map.put("SEAT_NUM", soapItemsObject.getProperty("SEAT_NUM").toString());
							map.put("CLASSNAME", soapItemsObject.getProperty("CLASSNAME").toString());
							map.put("CLASSTIME", soapItemsObject.getProperty("CLASSTIME").toString());
							map.put("CLASSDATE", soapItemsObject.getProperty("CLASSDATE").toString());
							map.put("IS_SIGN", soapItemsObject.getProperty("IS_SIGN").toString());
							map.put("SIGN_TIME", soapItemsObject.getProperty("SIGN_TIME").toString());
							dataSignList.add(map);
							
							// The delimiter and field order must match the split in
							// SignSuccessAdapter: index 0 CLASSTYPE, 1 PLACEORTRAINER, 2 SEAT_NUM,
							// 3 CLASSNAME, 4 CLASSTIME. A field value containing "&#&" would shift
							// every later position.
							String splitsString="&#&";
							String itemData=soapItemsObject.getProperty("CLASSTYPE").toString()+splitsString+
									soapItemsObject.getProperty("PLACEORTRAINER").toString()+splitsString+
									soapItemsObject.getProperty("SEAT_NUM").toString()+splitsString+
									soapItemsObject.getProperty("CLASSNAME").toString()+splitsString+
									soapItemsObject.getProperty("CLASSTIME").toString()+splitsString+
									soapItemsObject.getProperty("CLASSDATE").toString()+splitsString+
									soapItemsObject.getProperty("IS_SIGN").toString()+splitsString+
									soapItemsObject.getProperty("SIGN_TIME").toString();	//以自定义分隔符拼接各字段
							signSuccessArrayList.add(itemData);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				retCode = null;
			}
		} else {
			Log.e(Constant.DEBUG, "传入参数的属性和值不一致!");
			returnMap = null;
		}
		return returnMap;
	}
	
	/**
	 * Sends the same style of request but keeps only the VALUE code in retCode; the reply is not
	 * read for records.
	 */
	public static HashMap<String, String> getSoapResultSelectedCardCheckOut(String methodName, String[] keys,
			String[] values) {
		HashMap<String, String> returnMap = new HashMap<String, String>();
		String SOAP_ACTION = Constant.NAMESPACE + methodName;
		if (keys.length == values.length) {
			// 调用对应的方法
			SoapObject soapObjectRequest = new SoapObject(Constant.NAMESPACE, methodName);
			for (int i = 0; i < keys.length; i++) {
				soapObjectRequest.addProperty(keys[i], values[i]);
			}
			// 添加 SOAP 认证头
			Element[] headers = new Element[1];
			headers[0] = new Element().createElement(Constant.NAMESPACE, "MySoapHeader");
			Element username = new Element().createElement(Constant.NAMESPACE, "UserName");
			username.addChild(Element.TEXT, Constant.SOAP_HEADER_NAME);
			headers[0].addChild(Element.ELEMENT, username);
			Element pwd = new Element().createElement(Constant.NAMESPACE, "PassWord");
			pwd.addChild(Element.TEXT, Constant.SOAP_HEADER_PWD);
			headers[0].addChild(Element.ELEMENT, pwd);

			SoapSerializationEnvelope soapSerializationEnvelopeRequest = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapSerializationEnvelopeRequest.headerOut = headers;
			soapSerializationEnvelopeRequest.bodyOut = soapObjectRequest;
			soapSerializationEnvelopeRequest.dotNet = true;
			soapSerializationEnvelopeRequest.setOutputSoapObject(soapObjectRequest);
			soapSerializationEnvelopeRequest.encodingStyle = "UTF-8";

			HttpTransportSE httpTransportSE = new HttpTransportSE(Constant.SERVICEURL,Constant.TIME_OUT);
			if(Constant.isDebug && (Constant.SERVICE_NS==null || "".equals(Constant.SERVICE_NS))){
				System.out.println("------>the url is not get yet.");
			}
			
			try {
				httpTransportSE.call(SOAP_ACTION, soapSerializationEnvelopeRequest);
				if(soapSerializationEnvelopeRequest.getResponse()!=null){
					SoapObject result=(SoapObject)soapSerializationEnvelopeRequest.getResponse();
					SoapObject soapChilds=(SoapObject)result.getProperty(0);
					retCode=soapChilds.getProperty("VALUE").toString();		//返回代码
				}
			} catch (Exception e) {
				e.printStackTrace();
				retCode = null;
			}
		} else {
			Log.e(Constant.DEBUG, "传入参数的属性和值不一致!");
			returnMap = null;
		}
		return returnMap;
	}
	
	/**
	 * Requests the member's open and recent visits for sign-out. Each record becomes a map holding
	 * the visit's name, locker, arrival and leave times, the member's details and the
	 * USERECORDGUID that a later checkout sends.
	 */
	public static HashMap<String, String> getSoapResultLeaveClub(String methodName, String[] keys,
			String[] values) {
		HashMap<String, String> returnMap = new HashMap<String, String>();
		String SOAP_ACTION = Constant.NAMESPACE + methodName;
		if (keys.length == values.length) {
			// 调用对应的方法
			SoapObject soapObjectRequest = new SoapObject(Constant.NAMESPACE, methodName);
			for (int i = 0; i < keys.length; i++) {
				soapObjectRequest.addProperty(keys[i], values[i]);
			}
			// 添加 SOAP 认证头
			Element[] headers = new Element[1];
			headers[0] = new Element().createElement(Constant.NAMESPACE, "MySoapHeader");
			Element username = new Element().createElement(Constant.NAMESPACE, "UserName");
			username.addChild(Element.TEXT, Constant.SOAP_HEADER_NAME);
			headers[0].addChild(Element.ELEMENT, username);
			Element pwd = new Element().createElement(Constant.NAMESPACE, "PassWord");
			pwd.addChild(Element.TEXT, Constant.SOAP_HEADER_PWD);
			headers[0].addChild(Element.ELEMENT, pwd);

			SoapSerializationEnvelope soapSerializationEnvelopeRequest = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapSerializationEnvelopeRequest.headerOut = headers;
			soapSerializationEnvelopeRequest.bodyOut = soapObjectRequest;
			soapSerializationEnvelopeRequest.dotNet = true;
			soapSerializationEnvelopeRequest.setOutputSoapObject(soapObjectRequest);
			soapSerializationEnvelopeRequest.encodingStyle = "UTF-8";

			HttpTransportSE httpTransportSE = new HttpTransportSE(Constant.SERVICEURL,Constant.TIME_OUT);
			if(Constant.isDebug && (Constant.SERVICE_NS==null || "".equals(Constant.SERVICE_NS))){
				System.out.println("------>the url is not get yet.");
			}
			
			try {
				httpTransportSE.call(SOAP_ACTION, soapSerializationEnvelopeRequest);
				if(soapSerializationEnvelopeRequest.getResponse()!=null){
					SoapObject result=(SoapObject)soapSerializationEnvelopeRequest.getResponse();
					SoapObject soapChilds=(SoapObject)result.getProperty(0);
					retCode=soapChilds.getProperty("VALUE").toString();		//返回代码
					// Cleared before parsing, so a successful reply without records leaves an
					// empty list and the popup shows its message.
					if(dataLeaveClubList!=null){
						dataLeaveClubList.clear();
					}
					int itemCount=soapChilds.getPropertyCount()-1;
					if(itemCount>0){
						dataLeaveClubList=new ArrayList<HashMap<String,String>>();
						for (int i = 1; i <itemCount+1; i++) {
							SoapObject soapItemsObject=(SoapObject)soapChilds.getProperty(i);
							HashMap<String, String> map=new HashMap<String, String>();
							map.put("NAME", soapItemsObject.getProperty("NAME").toString());
							map.put("LOCKERNUM", soapItemsObject.getProperty("LOCKERNUM").toString());
							map.put("ARRIVALTIME", soapItemsObject.getProperty("ARRIVALTIME").toString());
							map.put("LEAVETIME", soapItemsObject.getProperty("LEAVETIME").toString());
							map.put("SUB_NAME", soapItemsObject.getProperty("SUB_NAME").toString());
							map.put("SUB_PASSPORTNUM", soapItemsObject.getProperty("SUB_PASSPORTNUM").toString());
							map.put("SUB_SEARCHID", soapItemsObject.getProperty("SUB_SEARCHID").toString());
							map.put("SUB_PHOTOURL", soapItemsObject.getProperty("SUB_PHOTOURL").toString());
							map.put("SUB_BALANCE", soapItemsObject.getProperty("SUB_BALANCE").toString());
							map.put("USERECORDGUID", soapItemsObject.getProperty("USERECORDGUID").toString());
							dataLeaveClubList.add(map);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				retCode = null;
				// A failed call also empties the list, so the sign-out popup cannot show visits
				// from an earlier scan.
				if(dataLeaveClubList!=null){
					dataLeaveClubList.clear();
				}
			}
		} else {
			Log.e(Constant.DEBUG, "传入参数的属性和值不一致!");
			returnMap = null;
		}
		return returnMap;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity is never closed
		// without the dialog. Scanning resumes underneath while the dialog is shown.
		if(keyCode==KeyEvent.KEYCODE_BACK){		//退出程序
			// A scan left stopped behind a popup is restarted before the dialog appears.
			continuePreview();
			AlertDialog.Builder builder=new AlertDialog.Builder(this).setTitle("确定退出程序")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							// System.exit ends the whole process right after finish, so other
							// activities in the app close as well.
							System.exit(0);
						}	
					}).setNegativeButton("取消", null);
			AlertDialog dialog=builder.create();
			dialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Takes the scan payload, operator GUID and token in that order. onPostExecute always opens
	 * the card popup and chooses its content from dataArrayList and retCode, not from the result
	 * flag.
	 */
	class EntranceSignAsyncTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected void onPreExecute() {
			AndroidTools.showProgressDialog(MainActivity.this);
			
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			view=LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_sign, null);
	        // The popup takes focus so it receives key events. A background drawable is set
	        // because older Android versions dismiss a PopupWindow on outside touch or back only
	        // when it has one.
	        popupWindow=new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
	        popupWindow.setOutsideTouchable(true);  
	        popupWindow.setBackgroundDrawable(new BitmapDrawable());  
	        
	        popupWindow.setAnimationStyle(R.style.popupAnimation);
	        // Every way of closing the card popup resumes scanning, including the success popup
	        // closing it.
	        popupWindow.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {
					continuePreview();
					
				}
			});
	        
	        ImageButton btn_sign_back=(ImageButton) view.findViewById(R.id.btn_sign_back);
	        ListView signList=(ListView)view.findViewById(R.id.signList);
	        TextView tv_sign_title=(TextView)view.findViewById(R.id.tv_sign_title);	//提示信息
	        Button btn_sign_nocard=(Button) view.findViewById(R.id.btn_sign_nocard);
	        btn_sign_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// dismiss already triggers onDismiss and its continuePreview, so the second
					// call here finds the flag cleared and does nothing.
					popupWindow.dismiss();
					continuePreview();
				}
			});
	        
	        btn_sign_nocard.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Sends the same payload that opened this popup, because scanning stays
					// stopped while it is shown and scanResult cannot change.
					new EntranceSignWithoutCardAsyncTask().execute(new String[]{scanResult,Constant.GUID,Constant.UTOKEN});
				}
			});
	        
	        // When cards came back, the title view keeps its layout default; otherwise the text
	        // defaults to "no usable card" and is refined by code.
	        if(dataArrayList!=null && dataArrayList.size()>0){		//返回的数据有效
	        	SignAdapter adapter=new SignAdapter(dataArrayList, MainActivity.this);
	        	signList.setAdapter(adapter);
	        }else{		//如果获取的数据有问题,给出提示
	        	if(Constant.isDebug){
	        		Toast.makeText(MainActivity.this, "暂无可以使用的数据!", Toast.LENGTH_SHORT).show();
	        	}
	        	tv_sign_title.setVisibility(View.VISIBLE);
	        	tv_sign_title.setText("没有可用的会员卡");
	    		// Code 1 means the subject does not exist, 2 the QR code has expired and 3 another
	    		// error. Any other code, including null after a failed call, keeps the no-card
	    		// text.
	    		if("1".equals(retCode)){
	    			tv_sign_title.setText("主体不存在");
	    		}else if("2".equals(retCode)){
	    			tv_sign_title.setText("二维码已失效");
	    		}else if("3".equals(retCode)){
	    			tv_sign_title.setText("其他错误");
	    		}
	        }
	        // The anchor view supplies only the window token, because the popup is centred on
	        // screen.
	        popupWindow.showAtLocation(btn_sign_back, Gravity.CENTER, 0, 0);
				AndroidTools.cancleProgressDialog(MainActivity.this);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String[] keys={"scanResult","operatorGuid","operatorToken"};
			String[] values={params[0],params[1],params[2]};
			getSoapResultForEntranceSign("EntranceSign", keys, values);
			boolean isOk=false;
			if("0".equals(retCode)){	//表示通信成功且签到成功
				isOk=true;
			}else{
				// The token is checked only on failure. This task's onPostExecute does not read
				// the flag, but it stays set until a later failing request overwrites it.
				isTokenInvalid=AndroidTools.checkIsTokenValid("EntranceSign", keys, values, 2);	//检测token是否有效的
			}
			return isOk;
		}
		
	}
	
	/**
	 * Builds one card row per map from the entrance reply. The weekday, time span, items and
	 * issuing club each get a pass icon when their check succeeds and a warning icon otherwise.
	 */
	public class SignAdapter extends BaseAdapter{
		
		ArrayList<HashMap<String, String>> datas;
		Context context;

		public SignAdapter(ArrayList<HashMap<String, String>> datas,Context context){
			this.datas=datas;
			this.context=context;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and any recycled convertView is ignored.
			convertView=LayoutInflater.from(context).inflate(R.layout.entrance_card_template, null);
			TextView tv_entrance_title,tv_txt1,tv_txt2,tv_txt3,tv_txt4,tv_txt5,tv_txt6,tv_txt7,tv_txt8;
			tv_entrance_title=(TextView) convertView.findViewById(R.id.tv_entrance_title);
			tv_txt1=(TextView) convertView.findViewById(R.id.tv_txt1);
			tv_txt2=(TextView) convertView.findViewById(R.id.tv_txt2);
			tv_txt3=(TextView) convertView.findViewById(R.id.tv_txt3);
			tv_txt4=(TextView) convertView.findViewById(R.id.tv_txt4);
			tv_txt5=(TextView) convertView.findViewById(R.id.tv_txt5);
			tv_txt6=(TextView) convertView.findViewById(R.id.tv_txt6);
			tv_txt7=(TextView) convertView.findViewById(R.id.tv_txt7);
			tv_txt8=(TextView) convertView.findViewById(R.id.tv_txt8);
			ImageView img_header=(ImageView) convertView.findViewById(R.id.img_header);
			Button btn_use=(Button) convertView.findViewById(R.id.btn_use);
			final HashMap<String, String> data=datas.get(position);
			// The photo URL is the fixed base address followed by the record's SUB_PHOTOURL.
			imageLoader.displayImage(Constant.IMG_HEADER_ADDR+data.get("SUB_PHOTOURL"), img_header, options, animateFirstListener);
			tv_entrance_title.setText(data.get("CARDKINDNAME"));		//会员卡名称
			String sub_passportNum=data.get("SUB_PASSPORTNUM");
			if(AndroidTools.checkIfNULL(sub_passportNum)){
				sub_passportNum="暂无";
			}
			tv_txt1.setText(data.get("SUB_NAME")+"("+sub_passportNum+")");
			tv_txt2.setText("主体识别号："+data.get("SUB_SEARCHID"));
			// Shows days, visits and balance joined by bars, for example "30天 | 10次 | 200元".
			tv_txt3.setText(data.get("DAYS")+"天 | "+data.get("TIMES")+"次 | "+data.get("BALANCE")+"元");
			String weekString=data.get("WEEKS");
			if(!TextUtils.isEmpty(weekString)){
				// Underscores in WEEKS become list separators, so "1_3_5" is shown as "星期：1、3、5".
				tv_txt4.setText("星期："+weekString.replace("_", "、"));
			}else{
				tv_txt4.setText("星期：暂无");
			}
			
			// The icon depends on a substring test of WEEKS against the value that Constant
			// derives from the current day.
			if(weekString.contains(Constant.getCurrentWeekOfMonth(Constant.getCurrentDayString()))){
				img=getResources().getDrawable(R.drawable.icon_pass);
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				tv_txt4.setCompoundDrawables(null, null, img, null);
			}else{
				img=getResources().getDrawable(R.drawable.icon_warning);
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				tv_txt4.setCompoundDrawables(null, null, img, null);
			}
			
			String timespanString=data.get("TIMESPANS");
			if(!TextUtils.isEmpty(timespanString)){
				// Time spans are joined by bars, so "08:00-12:00_14:00-18:00" shows both spans
				// separated by " | ".
				tv_txt5.setText("时段："+timespanString.replace("_", " | "));
			}else{
				tv_txt5.setText("时段：暂无");
			}
			
			// Constant.isTimeZoneIn receives the raw TIMESPANS string, even when it is empty.
			if(Constant.isTimeZoneIn(timespanString)){
				img=getResources().getDrawable(R.drawable.icon_pass);
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				tv_txt5.setCompoundDrawables(null, null, img, null);
			}else{
				img=getResources().getDrawable(R.drawable.icon_warning);
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				tv_txt5.setCompoundDrawables(null, null, img, null);
			}
			
			String items=data.get("ITEMS");
			if(!TextUtils.isEmpty(items)){
				// ITEMS is split on underscores and only entries at even positions are shown, so
				// "A_1_B_2" gives "A、B" once the trailing separator is cut off.
				String[] itemStrings=items.split("_");
				StringBuilder sBuilder=new StringBuilder();
				for (int i = 0; i < itemStrings.length; i++) {
					if(i%2==0){
						sBuilder.append(itemStrings[i]+"、");
					}
				}
				String content=sBuilder.toString();
				// Removes the separator appended after the last kept entry.
				content=content.substring(0, content.length()-1);
				tv_txt6.setText("项目："+content);
			}else{
				tv_txt6.setText("项目：暂无");
			}
			
			if(Constant.isItemIn(items,context)){
				img=getResources().getDrawable(R.drawable.icon_pass);
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				tv_txt6.setCompoundDrawables(null, null, img, null);
			}else{
				img=getResources().getDrawable(R.drawable.icon_warning);
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				tv_txt6.setCompoundDrawables(null, null, img, null);
			}
			
			tv_txt7.setText("发卡单位："+data.get("CLUB"));
			String CLUBNAME=data.get("CLUB");
			// The card's issuing club must equal the saved club name exactly once the saved value
			// is trimmed, and a null CLUB always gives the warning icon.
			if(CLUBNAME!=null && CLUBNAME.equals(spPreferences.getString("clubname", "").trim())){
				img=getResources().getDrawable(R.drawable.icon_pass);
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				tv_txt7.setCompoundDrawables(null, null, img, null);
			}else{
				img=getResources().getDrawable(R.drawable.icon_warning);
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				tv_txt7.setCompoundDrawables(null, null, img, null);
			}
			
			String REMARK=data.get("REMARK");
			if(AndroidTools.checkIfNULL(REMARK)){
				tv_txt8.setText("备注：暂无");		//解决字符串为NULL的问题!
			}else{
				tv_txt8.setText("备注："+REMARK);
			}
			// When the lock preference is on, which is the default, a locker number is asked for
			// before the card is used. Otherwise the request is sent with an empty locker number.
			btn_use.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isLockShow=spPreferences.getBoolean("isLock", true);
					//是否显示手牌
					if(isLockShow){
						View textEntryView_lock = LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_lock2, null);	// 请求自定义视图   
						final EditText et_lock=(EditText)textEntryView_lock.findViewById(R.id.et_lock);
						Button btn_next=(Button)textEntryView_lock.findViewById(R.id.btn_next);
						Button btn_cancel=(Button)textEntryView_lock.findViewById(R.id.btn_cancel);
						
						final AlertDialog builder=new AlertDialog.Builder(context).create();
						// The dialog cannot be cancelled, so only its two buttons close it.
						builder.setCancelable(false);
						//设置提示对话框图标   
						builder.setIcon(null);    
						//设置提示对话框标题   
						builder.setTitle("输入手牌号");
						// The custom view is set with zero padding, so the layout's own margins
						// apply.
						builder.setView(textEntryView_lock, 0, 0, 0, 0);
						
						final InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
						btn_next.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								String lockNum=et_lock.getText().toString().trim();
								// A blank entry keeps the dialog open and shows only a toast.
								if(TextUtils.isEmpty(lockNum)){
									Toast.makeText(MainActivity.this, "请输入手牌号!", Toast.LENGTH_SHORT).show();
								}else{
									builder.dismiss();
									// Cleared so that a reply without class records shows no rows
									// from an earlier sign-in, because the helper replaces the
									// list only when records come back.
									if(signSuccessArrayList!=null){
										signSuccessArrayList.clear();
									}
									// The order must match the keys in SelectedClubCardAsyncTask:
									// card GUID, subject GUID, operator GUID, token, locker
									// number.
									new SelectedClubCardAsyncTask().execute(new String[]{data.get("CARDGUID"),data.get("SUB_GUID"),Constant.GUID,Constant.UTOKEN,lockNum});
								}
							}
						});
						btn_cancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								builder.dismiss();
								imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);	//隐藏键盘
							}
						});
						builder.setOnShowListener(new OnShowListener() {
							@Override
							public void onShow(DialogInterface dialog) {
								// The keyboard is requested once the dialog is showing, when the
								// field is attached to a window and can take input.
								imm.showSoftInput(et_lock, InputMethodManager.SHOW_IMPLICIT);
							}
						});
						builder.show();
					}else{
						new SelectedClubCardAsyncTask().execute(new String[]{data.get("CARDGUID"),data.get("SUB_GUID"),Constant.GUID,Constant.UTOKEN,""});
					}
				}
			});
			
			// Tapping the small photo opens a full-screen popup of the same image, and tapping the
			// large image closes it.
			img_header.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Constant.isDebug){
						Toast.makeText(MainActivity.this, "点击!", Toast.LENGTH_SHORT).show();
					}
					view2=LayoutInflater.from(MainActivity.this).inflate(R.layout.image_pop_card, null);
			        popupWindow2=new PopupWindow(view2, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			        popupWindow2.setBackgroundDrawable(new BitmapDrawable());
			        popupWindow2.setAnimationStyle(R.style.popupAnimation);
			        ImageView img_big=(ImageView) view2.findViewById(R.id.img_big);
			        imageLoader.displayImage(Constant.IMG_HEADER_ADDR+data.get("SUB_PHOTOURL"), img_big, options, animateFirstListener);
			        img_big.setOnClickListener(new OnClickListener() {	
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
	 * Shows class records that SelectedClubCard returned, one per delimited string, read back by
	 * position.
	 */
	public class SignSuccessAdapter extends BaseAdapter{
		ArrayList<String> datas2;
		Context context;

		public SignSuccessAdapter(ArrayList<String> datas2,Context context){
			this.datas2=datas2;
			this.context=context;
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
			convertView=LayoutInflater.from(context).inflate(R.layout.sign_ret_template, null);
			TextView tv_start_time,tv_end_time,tv_detailclass,tv_detailaddr,tv_course_others;
			ImageView img_course_type,tv_course_type,img_course_others;
			tv_start_time=(TextView) convertView.findViewById(R.id.tv_start_time);
			tv_end_time=(TextView) convertView.findViewById(R.id.tv_end_time);
			tv_detailclass=(TextView) convertView.findViewById(R.id.tv_detailclass);
			tv_detailaddr=(TextView) convertView.findViewById(R.id.tv_detailaddr);
			tv_course_others=(TextView) convertView.findViewById(R.id.tv_course_others);
			img_course_others=(ImageView) convertView.findViewById(R.id.img_course_others);
			
			tv_course_type=(ImageView) convertView.findViewById(R.id.tv_course_type);
			img_course_type=(ImageView) convertView.findViewById(R.id.img_course_type);
			
			String data=datas2.get(position);
			String[] dataString=data.split("&#&");
			
			// CLASSTIME must contain "-"; for example "09:00-10:00" shows start "09:00" and end
			// "10:00".
			String classTiming=dataString[4];	//格式:开始时间-结束时间
			if(!AndroidTools.checkIfNULL(classTiming)){
				tv_start_time.setText(classTiming.split("-")[0]);
				tv_end_time.setText(classTiming.split("-")[1]);
			}else{
				tv_start_time.setText("暂无");
				tv_end_time.setText("暂无");
			}
			// CLASSTYPE "1" is a group class, which shows a seat number or "--". Any other value
			// is treated as personal training, and its extra row is hidden.
			if("1".equals(dataString[0])){	//团体课
				img_course_type.setBackgroundResource(R.drawable.icon_lessons_group_s);
				tv_course_type.setBackgroundResource(R.drawable.icon_status_club_s_grey);
				String seatNum=dataString[2];
				if(AndroidTools.checkIfNULL(seatNum)){
					tv_course_others.setText("位置号：--");		
				}else{
					tv_course_others.setText("位置号："+seatNum);
				}
				
			}else{		//私教
				img_course_type.setBackgroundResource(R.drawable.icon_lessons_pt_s);
				tv_course_type.setBackgroundResource(R.drawable.icon_status_trainer_s_grey);
				tv_course_others.setVisibility(View.GONE);
				img_course_others.setVisibility(View.GONE);
			}
			
			tv_detailclass.setText(dataString[3]);		//课程名称
			tv_detailaddr.setText(dataString[1]);	//上课地点或教练
			return convertView;
		}
		
	}
	
	/**
	 * Sends the chosen card with the subject, operator, token and locker number. On success it
	 * opens the sign-in success popup above the card popup, and on failure it shows a toast for
	 * the code.
	 */
	class SelectedClubCardAsyncTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected void onPreExecute() {
			AndroidTools.showProgressDialog(MainActivity.this);
			
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				Toast.makeText(MainActivity.this, "签到成功！", Toast.LENGTH_SHORT).show();
				//弹出签到成功界面,列出signSuccessArrayList中的记录
				view1=LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_sign_success, null);
				popupWindow1=new PopupWindow(view1, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
				popupWindow1.setOutsideTouchable(true);  
				popupWindow1.setBackgroundDrawable(new BitmapDrawable());  
				popupWindow1.setAnimationStyle(R.style.popupAnimation);
				popupWindow1.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss() {
						// Closing the success popup also closes the card popup beneath it; that
						// popup's own onDismiss then resumes scanning, and the later
						// continuePreview call does nothing.
						popupWindow1.dismiss();
						popupWindow.dismiss();
						continuePreview();
					}
				});
				TextView tv_sign_title=(TextView)view1.findViewById(R.id.tv_sign_title);
				tv_sign_title.setText("签到成功！");
				ImageButton btn_sign_success_back=(ImageButton) view1.findViewById(R.id.btn_sign_success_back);
				ListView signOkList=(ListView)view1.findViewById(R.id.signOkList);
				
				btn_sign_success_back.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow1.dismiss();
						popupWindow.dismiss();
						continuePreview();
					}
				});
				
				// With no class records the list is hidden, leaving only the success title.
				if(signSuccessArrayList==null || signSuccessArrayList.size()==0){
					signOkList.setVisibility(View.GONE);
				}else{
					SignSuccessAdapter adapter=new SignSuccessAdapter(signSuccessArrayList, MainActivity.this);
					signOkList.setAdapter(adapter);
				}
				
				popupWindow1.showAtLocation(tv_sign_title, Gravity.CENTER, 0, 0);
			}else{
				// Here code 1 means the card is in an abnormal state or has too few visits left,
				// and 2 means no permission; anything else, null included, is reported as another
				// error.
				if("1".equals(retCode)){
					Toast.makeText(MainActivity.this, "会员卡处于非正常状态 或者次数不足！", Toast.LENGTH_SHORT).show();
				}else if("2".equals(retCode)){
					Toast.makeText(MainActivity.this, "没有权限！", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(MainActivity.this, "其他错误！", Toast.LENGTH_SHORT).show();
				}
				// Receives the token flag set in doInBackground; that flag is checked only when
				// the request failed.
				AndroidTools.tokenInvaidToOtherAct(isTokenInvalid, MainActivity.this);
			}
			AndroidTools.cancleProgressDialog(MainActivity.this);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String[] keys={"clubCardGuid","subjectGuid","operatorGuid","operatorToken","lockerNum"};
			String[] values={params[0],params[1],params[2],params[3],params[4]};
			getSoapResultSelectedClubCard("SelectedClubCard", keys, values);
			boolean isOk=false;
			if("0".equals(retCode)){	//表示通信成功且签到成功
				isOk=true;
			}else{
				isTokenInvalid=AndroidTools.checkIsTokenValid("SelectedClubCard", keys, values, 2);	//检测token是否有效的
			}
			return isOk;
		}
		
	}

//==========================================签退方法
	class LeaveClubAsyncTask extends AsyncTask<String, Void, Boolean>{
		@Override
		protected void onPreExecute() {
			AndroidTools.showProgressDialog(MainActivity.this);
			
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			view=LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_signout, null);
	        popupWindow=new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
	        popupWindow.setOutsideTouchable(true);  
	        popupWindow.setBackgroundDrawable(new BitmapDrawable());  
	        popupWindow.setAnimationStyle(R.style.popupAnimation); 
	        popupWindow.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {
					continuePreview();
					
				}
			});
	        
	        ImageButton btn_signout_back=(ImageButton) view.findViewById(R.id.btn_signout_back);
	        ListView signoutList=(ListView)view.findViewById(R.id.signoutList);		//签退列表
	        TextView tv_sign_title=(TextView)view.findViewById(R.id.tv_sign_title);	//提示信息
	        btn_signout_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					continuePreview();
				}
			});
	        
	        // When visits came back, the message view is hidden and the list takes its place.
	        if(dataLeaveClubList!=null && dataLeaveClubList.size()>0){	//返回的数据有效
	        	tv_sign_title.setVisibility(View.GONE);
	        	SignOutAdapter adapter=new SignOutAdapter(dataLeaveClubList, MainActivity.this);
	        	signoutList.setAdapter(adapter);
			}else{		//如果获取的数据有问题,给出提示
	        	tv_sign_title.setVisibility(View.VISIBLE);
	    		// Sign-out codes differ from sign-in: 1 means no permission (disabled), 2 another
	    		// error, 3 subject missing and 4 QR code expired.
	    		if("1".equals(retCode)){
	    			tv_sign_title.setText("没有权限（已停用）");
	    		}else if("2".equals(retCode)){
	    			tv_sign_title.setText("其他错误");
	    		}else if("3".equals(retCode)){
	    			tv_sign_title.setText("主体不存在");
	    		}else if("4".equals(retCode)){
	    			tv_sign_title.setText("二维码失效（主体TOKEN 过期或错误）");
	    		}
			}
	        popupWindow.showAtLocation(btn_signout_back, Gravity.CENTER, 0, 0);
			AndroidTools.cancleProgressDialog(MainActivity.this);
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			String[] keys={"scanResult","operatorGuid","operatorToken"};
			String[] values={params[0],params[1],params[2]};
			getSoapResultLeaveClub("LeaveClub", keys, values);
			boolean isOk=false;
			if("0".equals(retCode)){	//表示通信成功且请求成功
				isOk=true;
			}else{
				isTokenInvalid=AndroidTools.checkIsTokenValid("LeaveClub", keys, values, 2);	//检测token是否有效的
			}
			return isOk;
		}
	}
//===============================签退相关
	public class SignOutAdapter extends BaseAdapter{
		ArrayList<HashMap<String, String>> datas;
		Context context;

		public SignOutAdapter(ArrayList<HashMap<String, String>> datas,Context context){
			this.datas=datas;
			this.context=context;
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
			convertView=LayoutInflater.from(context).inflate(R.layout.unentrance_card_template, null);
			TextView tv_entrance_title,tv_txt1,tv_txt2,tv_txt3,tv_txt4,tv_txt5,tv_txt6;
			tv_entrance_title=(TextView) convertView.findViewById(R.id.tv_entrance_title);	//名称
			tv_txt1=(TextView) convertView.findViewById(R.id.tv_txt1);		//手牌号
			tv_txt2=(TextView) convertView.findViewById(R.id.tv_txt2);		//入场时间
			tv_txt3=(TextView) convertView.findViewById(R.id.tv_txt3);		//离场时间
			tv_txt4=(TextView) convertView.findViewById(R.id.tv_txt4);		//会员信息
			tv_txt5=(TextView) convertView.findViewById(R.id.tv_txt5);		//主体识别号
			tv_txt6=(TextView) convertView.findViewById(R.id.tv_txt6);		//储值余额
			
			ImageView img_header=(ImageView) convertView.findViewById(R.id.img_header);
			Button btn_use=(Button) convertView.findViewById(R.id.btn_use);
			final HashMap<String, String> data=datas.get(position);
			imageLoader.displayImage(Constant.IMG_HEADER_ADDR+data.get("SUB_PHOTOURL"), img_header, options, animateFirstListener);
			tv_entrance_title.setText(data.get("NAME"));
			String lockerNumber=data.get("LOCKERNUM");
			
			if(AndroidTools.checkIfNULL(lockerNumber)){
				lockerNumber="无";
			}
			tv_txt1.setText("手牌号："+lockerNumber);
			tv_txt2.setText("入场时间："+data.get("ARRIVALTIME"));
			String leaveTime=data.get("LEAVETIME");
			// An empty leave time shows that the member has not signed out yet.
			if(AndroidTools.checkIfNULL(leaveTime)){
				tv_txt3.setText("离场时间：尚未签退");
			}else{
				tv_txt3.setText("离场时间："+leaveTime);
			}
			String SUB_PASSPORTNUM=data.get("SUB_PASSPORTNUM");
			if(AndroidTools.checkIfNULL(SUB_PASSPORTNUM)){
				SUB_PASSPORTNUM="暂无证件号";
			}
			tv_txt4.setText(data.get("SUB_NAME")+"("+SUB_PASSPORTNUM+")");
			tv_txt5.setText("主体识别号："+data.get("SUB_SEARCHID"));
			tv_txt6.setText("储值余额："+data.get("SUB_BALANCE"));
			btn_use.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the visit's record GUID with the operator GUID and token, in the order
					// of the checkout task's keys.
					new SelectedCardCheckOutAsyncTask().execute(new String[]{data.get("USERECORDGUID"),Constant.GUID,Constant.UTOKEN});
				}
			});
			
			img_header.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Constant.isDebug){
						Toast.makeText(MainActivity.this, "点击!", Toast.LENGTH_SHORT).show();
					}
					view2=LayoutInflater.from(MainActivity.this).inflate(R.layout.image_pop_card, null);
			        popupWindow2=new PopupWindow(view2, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			        popupWindow2.setBackgroundDrawable(new BitmapDrawable());
			        popupWindow2.setAnimationStyle(R.style.popupAnimation);
			        ImageView img_big=(ImageView) view2.findViewById(R.id.img_big);
			        imageLoader.displayImage(Constant.IMG_HEADER_ADDR+data.get("SUB_PHOTOURL"), img_big, options, animateFirstListener);
			        img_big.setOnClickListener(new OnClickListener() {	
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
	 * Checks out one visit. Success opens a full-screen result popup above the visit list, and
	 * failure shows a toast for the code.
	 */
	class SelectedCardCheckOutAsyncTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected void onPreExecute() {
			AndroidTools.showProgressDialog(MainActivity.this);
			
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				view1=LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_signout_success, null);
				// This success popup fills the screen. Closing it closes the visit popup too,
				// which resumes scanning.
				popupWindow1=new PopupWindow(view1, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
				popupWindow1.setOutsideTouchable(true);  
				popupWindow1.setBackgroundDrawable(new BitmapDrawable());  
				popupWindow1.setAnimationStyle(R.style.popupAnimation);
				popupWindow1.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss() {
						popupWindow1.dismiss();
						popupWindow.dismiss();
						continuePreview();
					}
				});
				ImageButton btn_signout_success_back=(ImageButton) view1.findViewById(R.id.btn_signout_success_back);
				btn_signout_success_back.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow1.dismiss();
						popupWindow.dismiss();
						continuePreview();
					}
				});
				Toast.makeText(MainActivity.this, "签退成功！", Toast.LENGTH_SHORT).show();
				popupWindow1.showAtLocation(btn_signout_success_back, Gravity.CENTER, 0, 0);
			}else{
				// For checkout only code 1 has its own message, no permission; every other code is
				// reported as another error.
				if("1".equals(retCode)){
					Toast.makeText(MainActivity.this, "没有权限！", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(MainActivity.this, "其他错误！", Toast.LENGTH_SHORT).show();
				}
				AndroidTools.tokenInvaidToOtherAct(isTokenInvalid, MainActivity.this);
			}
			AndroidTools.cancleProgressDialog(MainActivity.this);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String[] keys={"useRecordGuid","operatorGuid","operatorToken"};
			String[] values={params[0],params[1],params[2]};
			// The class-card helper runs here under the checkout method name, so if the reply
			// carries records it also replaces dataSignList and signSuccessArrayList.
			getSoapResultSelectedClubCard("SelectedCardCheckOut", keys, values);
			boolean isOk=false;
			if("0".equals(retCode)){	//表示通信成功且签退成功
				isOk=true;
			}else{
				isTokenInvalid=AndroidTools.checkIsTokenValid("SelectedCardCheckOut", keys, values, 2);	//检测token是否有效的
			}
			return isOk;
		}
		
	}
	
	/**
	 * Sends the no-card sign-in and reads VALUE into retCode2 and ERRORMESSAGE; the class records
	 * after those two properties go to dataEntranceSignWithoutCard.
	 */
	public static HashMap<String, String> getSoapResultEntranceSignWithoutCard(String methodName, String[] keys,
			String[] values) {
		HashMap<String, String> returnMap = new HashMap<String, String>();
		String SOAP_ACTION = Constant.NAMESPACE + methodName;
		if (keys.length == values.length) {
			// 调用对应的方法
			SoapObject soapObjectRequest = new SoapObject(Constant.NAMESPACE, methodName);
			for (int i = 0; i < keys.length; i++) {
				soapObjectRequest.addProperty(keys[i], values[i]);
			}
			// 添加 SOAP 认证头
			Element[] headers = new Element[1];
			headers[0] = new Element().createElement(Constant.NAMESPACE, "MySoapHeader");
			Element username = new Element().createElement(Constant.NAMESPACE, "UserName");
			username.addChild(Element.TEXT, Constant.SOAP_HEADER_NAME);
			headers[0].addChild(Element.ELEMENT, username);
			Element pwd = new Element().createElement(Constant.NAMESPACE, "PassWord");
			pwd.addChild(Element.TEXT, Constant.SOAP_HEADER_PWD);
			headers[0].addChild(Element.ELEMENT, pwd);

			SoapSerializationEnvelope soapSerializationEnvelopeRequest = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapSerializationEnvelopeRequest.headerOut = headers;
			soapSerializationEnvelopeRequest.bodyOut = soapObjectRequest;
			soapSerializationEnvelopeRequest.dotNet = true;
			soapSerializationEnvelopeRequest.setOutputSoapObject(soapObjectRequest);
			soapSerializationEnvelopeRequest.encodingStyle = "UTF-8";

			HttpTransportSE httpTransportSE = new HttpTransportSE(Constant.SERVICEURL,Constant.TIME_OUT);
			if(Constant.isDebug && (Constant.SERVICE_NS==null || "".equals(Constant.SERVICE_NS))){
				System.out.println("------>the url is not get yet.");
			}
			
			// Reset before the call, so a failed request cannot leave an earlier "0" that would
			// read as success.
			retCode2 = null;
			try {
				httpTransportSE.call(SOAP_ACTION, soapSerializationEnvelopeRequest);
				if(soapSerializationEnvelopeRequest.getResponse()!=null){
					SoapObject object=(SoapObject)soapSerializationEnvelopeRequest.getResponse();
					SoapObject soapChilds=(SoapObject)object.getProperty(0);
					retCode2=soapChilds.getProperty("VALUE").toString();		//返回代码
					ERRORMESSAGE=soapChilds.getProperty("ERRORMESSAGE").toString();		//错误信息
					if(dataEntranceSignWithoutCard!=null){
						dataEntranceSignWithoutCard.clear();
					}
					// Records start at index 2, after the code and message; for example 5
					// properties give records at indexes 2, 3 and 4.
					int items_count=soapChilds.getPropertyCount();
					if(items_count-2>0){
						dataEntranceSignWithoutCard=new ArrayList<HashMap<String,String>>();
						for (int i = 2; i <items_count; i++) {
							SoapObject soapItemsObject=(SoapObject)soapChilds.getProperty(i);
							HashMap<String, String> map=new HashMap<String, String>();
							map.put("CLASSTYPE", soapItemsObject.getProperty("CLASSTYPE").toString());
							map.put("PLACEORTRAINER", soapItemsObject.getProperty("PLACEORTRAINER").toString());
							map.put("SEAT_NUM", soapItemsObject.getProperty("SEAT_NUM").toString());
							map.put("CLASSNAME", soapItemsObject.getProperty("CLASSNAME").toString());
							map.put("CLASSTIME", soapItemsObject.getProperty("CLASSTIME").toString());
							map.put("CLASSDATE", soapItemsObject.getProperty("CLASSDATE").toString());
							map.put("IS_SIGN", soapItemsObject.getProperty("IS_SIGN").toString());
							map.put("SIGN_TIME", soapItemsObject.getProperty("SIGN_TIME").toString());
							dataEntranceSignWithoutCard.add(map);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// 成功的回复没有读完，不算成功
				if ("0".equals(retCode2)) {
					retCode2 = null;
				}
			}
		} else {
			Log.e(Constant.DEBUG, "传入参数的属性和值不一致!");
			returnMap = null;
		}
		return returnMap;
	}
	
	/**
	 * Shows a success popup when retCode2 is "0". A success without records shows a message to
	 * sign in within an hour of class start, instead of a list.
	 */
	class EntranceSignWithoutCardAsyncTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			String[] keys={"scanResult","operatorGuid","operatorToken"};
			String[] values={params[0],params[1],params[2]};
			getSoapResultEntranceSignWithoutCard("EntranceSignWithoutCard", keys, values);
			boolean isOk=false;
			if("0".equals(retCode2)){	//表示通信成功且签到成功
				isOk=true;
			}else{
				// The token flag is set here, but this task's failure branch shows only the toast
				// and does not pass the flag on.
				isTokenInvalid=AndroidTools.checkIsTokenValid("EntranceSignWithoutCard", keys, values, 2);	//检测token是否有效的
			}
			return isOk;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AndroidTools.showProgressDialog(MainActivity.this);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				view1=LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_sign_success, null);
				popupWindow1=new PopupWindow(view1, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
				popupWindow1.setOutsideTouchable(true);  
				popupWindow1.setBackgroundDrawable(new BitmapDrawable());  
				popupWindow1.setAnimationStyle(R.style.popupAnimation);
				popupWindow1.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss() {
						popupWindow1.dismiss();
						popupWindow.dismiss();
						continuePreview();
					}
				});
				TextView tv_sign_title=(TextView)view1.findViewById(R.id.tv_sign_title);
				// An empty record list keeps the popup but replaces the title with the
				// booking-time hint.
				if(dataEntranceSignWithoutCard==null || dataEntranceSignWithoutCard.size()==0){
					tv_sign_title.setText("没有可签到的预约记录\n请在开课前后1小时内签到");
				}else{
					tv_sign_title.setText("签到成功！");
				}
				ImageButton btn_sign_success_back=(ImageButton) view1.findViewById(R.id.btn_sign_success_back);
				ListView signOkList=(ListView)view1.findViewById(R.id.signOkList);
				
				btn_sign_success_back.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow1.dismiss();
						popupWindow.dismiss();
						continuePreview();
					}
				});
				
				if(dataEntranceSignWithoutCard==null || dataEntranceSignWithoutCard.size()==0){
					signOkList.setVisibility(View.GONE);
				}else{
					EntranceSignWithoutCardAdapter adapter2=new EntranceSignWithoutCardAdapter(dataEntranceSignWithoutCard, MainActivity.this);
					signOkList.setAdapter(adapter2);
				}
				
				popupWindow1.showAtLocation(tv_sign_title, Gravity.CENTER, 0, 0);
			}else{
				// Codes 1 and 2 have their own toasts, and everything else, including null, shows
				// the generic message.
				if("1".equals(retCode2)){
					Toast.makeText(MainActivity.this, "会员卡处于非正常状态 或者次数不足！", Toast.LENGTH_SHORT).show();
				}else if("2".equals(retCode2)){
					Toast.makeText(MainActivity.this, "没有权限（已停用）！", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(MainActivity.this, "其它错误！", Toast.LENGTH_SHORT).show();
				}
			}
			AndroidTools.cancleProgressDialog(MainActivity.this);
		}
	}
	
	/**
	 * Uses the same row layout as SignSuccessAdapter, but reads fields by key from the maps of the
	 * no-card reply instead of by position.
	 */
	public class EntranceSignWithoutCardAdapter extends BaseAdapter{
		ArrayList<HashMap<String, String>> datas2;
		Context context;

		public EntranceSignWithoutCardAdapter(ArrayList<HashMap<String, String>> datas2,Context context){
			this.datas2=datas2;
			this.context=context;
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
			convertView=LayoutInflater.from(context).inflate(R.layout.sign_ret_template, null);
			TextView tv_start_time,tv_end_time,tv_detailclass,tv_detailaddr,tv_course_others;
			ImageView img_course_type,tv_course_type,img_course_others;
			tv_start_time=(TextView) convertView.findViewById(R.id.tv_start_time);
			tv_end_time=(TextView) convertView.findViewById(R.id.tv_end_time);
			tv_detailclass=(TextView) convertView.findViewById(R.id.tv_detailclass);
			tv_detailaddr=(TextView) convertView.findViewById(R.id.tv_detailaddr);
			tv_course_others=(TextView) convertView.findViewById(R.id.tv_course_others);
			img_course_others=(ImageView) convertView.findViewById(R.id.img_course_others);
			
			tv_course_type=(ImageView) convertView.findViewById(R.id.tv_course_type);
			img_course_type=(ImageView) convertView.findViewById(R.id.img_course_type);
			
			HashMap<String, String> data=datas2.get(position);
			// As in SignSuccessAdapter, a non-empty CLASSTIME must contain "-" to split into start
			// and end.
			String classTiming=data.get("CLASSTIME");	//格式:开始时间-结束时间
			if(!AndroidTools.checkIfNULL(classTiming)){
				tv_start_time.setText(classTiming.split("-")[0]);
				tv_end_time.setText(classTiming.split("-")[1]);
			}else{
				tv_start_time.setText("暂无");
				tv_end_time.setText("暂无");
			}
			// A CLASSTYPE of "1" shows the group icon and seat number, and any other value hides
			// the seat row as personal training.
			if("1".equals(data.get("CLASSTYPE"))){	//团体课
				img_course_type.setBackgroundResource(R.drawable.icon_lessons_group_s);
				tv_course_type.setBackgroundResource(R.drawable.icon_status_club_s_grey);
				String seatNum=data.get("SEAT_NUM");
				if(AndroidTools.checkIfNULL(seatNum)){
					tv_course_others.setText("位置号：--");
				}else{
					tv_course_others.setText("位置号："+seatNum);
				}
				
			}else{		//私教
				img_course_type.setBackgroundResource(R.drawable.icon_lessons_pt_s);
				tv_course_type.setBackgroundResource(R.drawable.icon_status_trainer_s_grey);
				tv_course_others.setVisibility(View.GONE);
				img_course_others.setVisibility(View.GONE);
			}
			
			tv_detailclass.setText(data.get("CLASSNAME"));		//课程名称
			tv_detailaddr.setText(data.get("PLACEORTRAINER"));	//上课地点或教练
			return convertView;
		}
		
	}
	
}
