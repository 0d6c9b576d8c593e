/*
 * Lets the user tick check items, each held as a "NAME_GUID" string, and saves the ticked GUIDs as
 * one comma-separated string under "itemsindex". Items come from the "items" extra, or, if that is
 * absent or empty, from a SOAP call on a background AsyncTask that writes into the static dataItem
 * and retCode. Loading runs 500 ms after onCreate in a posted Runnable that also restores saved
 * GUIDs into stateStrings, which ItemAdapter reads and toggles. OK drops saved GUIDs not found
 * among the current items, writes the list back and opens MainActivity when type is
 * "LoginActivity".
 */
package com.melrafen.check;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrafen.check.application.MyApplication;
import com.melrafen.check.utils.AndroidTools;
import com.melrafen.check.utils.Constant;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class CheckItemActivity extends Activity implements OnClickListener{

	ImageButton btn_back;
	Button btnOk; 
	ListView checkList;
	SharedPreferences spPreferences;
	View view_layout_bg;
	/**
	 * Static so the static SOAP method can fill it; it is shared by every instance, and each entry
	 * is "NAME_GUID".
	 */
	static String[] dataItem;
	String type;
	Intent intent;
	/**
	 * Null until the delayed Runnable runs; the adapter and the OK handler both work on this list.
	 */
	ArrayList<String> stateStrings;
	/**
	 * Set by the SOAP call. "0" means success and "1" triggers the no-permission message. A failed
	 * call clears it.
	 */
	static String retCode;
	/**
	 * Set in doInBackground by checkIsTokenValid after a failed call, then passed to
	 * tokenInvaidToOtherAct in onPostExecute.
	 */
	boolean isTokenInvalid = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidTools.setNoTitle(CheckItemActivity.this);
		setContentView(R.layout.activity_check);
		MyApplication.getInstance().addActivity(this);

		// Overwritten on each start, so without the extra it becomes null and the list is fetched
		// from the server.
		dataItem = this.getIntent().getStringArrayExtra("items");
		type = this.getIntent().getStringExtra("type");

		spPreferences = getSharedPreferences(Constant.SHAREDPREFERENCE,MODE_PRIVATE);
		findViews();
		view_layout_bg = findViewById(R.id.layout_bg);
		AndroidTools.xiaomiImmerse(CheckItemActivity.this,view_layout_bg);

		// The Handler is created on the main thread, so the Runnable and the views it touches run
		// there.
		new Handler().postDelayed(new Runnable(){    
			public void run() {    
				//已经保存的选中条目
				stateStrings = new ArrayList<String>();
				String itemIndex = spPreferences.getString("itemsindex", "");
				if (!TextUtils.isEmpty(itemIndex)) {
					// A saved value "a,b" restores ["a", "b"]; an empty value leaves the list
					// empty.
					String[] itemIndexRet = itemIndex.split(",");
					for (int i = 0; i < itemIndexRet.length; i++) {
						stateStrings.add(itemIndexRet[i]);
					}
				}
				if (dataItem != null && dataItem.length>0) {
					// With items passed in, the back button is hidden so the screen is left
					// through OK.
					btn_back.setVisibility(View.GONE);
					initData();
				}else{
					// GUID and UTOKEN become the operatorGuid and operatorToken request
					// parameters.
					new GetAvailableClubItemListAsyncTask().execute(Constant.GUID,Constant.UTOKEN);
				}
			}    
		}, 500);    //延迟0.5秒   
	}
	void findViews() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btnOk = (Button) findViewById(R.id.btnOk);
		checkList = (ListView) findViewById(R.id.checkList);
		btn_back.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}
	void initData() {
		ItemAdapter adapter = new ItemAdapter();
		checkList.setAdapter(adapter);
		// Runs after setAdapter because setLvHeight measures rows through the list's adapter.
		this.setLvHeight(checkList);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btnOk:
			StringBuilder sb1 = new StringBuilder();
			// All items are joined into one string, so a saved GUID is kept if it appears anywhere
			// in that text as a substring. No items, not yet loaded or none fetched, keep none.
			for (int i = 0; null != dataItem && i < dataItem.length; i++) {
				sb1.append(dataItem[i]);
			}
			//去掉已不在检查项目中的GUID（倒序遍历，删除时不跳过元素）
			for (int i = null == stateStrings ? -1 : stateStrings.size() - 1; i >= 0; i--) {
				String guid = stateStrings.get(i);
				if (!sb1.toString().contains(guid)) {
					stateStrings.remove(guid);
				}			
			}
			//选中条目的GUID
			StringBuilder sb = new StringBuilder();
			String strings = "";
			if (stateStrings != null && stateStrings.size()>0) {
				for (int i = 0; i < stateStrings.size(); i++) {
					sb.append(stateStrings.get(i)).append(",");
				}
				strings = sb.toString();
				// Drops the trailing comma: ["a", "b"] becomes "a,b," and then "a,b"; an empty
				// list saves "".
				strings = strings.substring(0,strings.length()-1);
			}
			spPreferences.edit().putString("itemsindex", strings).commit();
			// MainActivity is only opened when this screen came from the login flow; otherwise it
			// just closes.
			if ("LoginActivity".equals(type)) {
				intent = new Intent(CheckItemActivity.this,MainActivity.class);
				startActivity(intent);
			}
			finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
	}
	//设置listview的高度为所有item高度之和
	private void setLvHeight(ListView courseList) { 
        ListAdapter listAdapter = courseList.getAdapter(); 
        if (listAdapter != null) { 
        	// measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
        	// natural height; three 60 px rows with a 2 px divider give 60*3 + 2*2 = 184.
        	int totalHeight = 0; 
        	for (int i = 0; i < listAdapter.getCount(); i++) { 
        		View listItem = listAdapter.getView(i, null, courseList); 
        		listItem.measure(0, 0); 
        		totalHeight += listItem.getMeasuredHeight(); 
        	} 
        	ViewGroup.LayoutParams params = courseList.getLayoutParams(); 
        	params.height = totalHeight + (courseList.getDividerHeight() * (listAdapter.getCount() - 1));
        	((MarginLayoutParams)params).setMargins(10, 10, 10, 10);
        	courseList.setLayoutParams(params); 
		
		} 
	}
	//加载可显示的检查项目集合
	public static HashMap<String, String> getSoapResultGetAvailableClubItemList(String methodName, String[] name, String[] value) {
		// Results are delivered through the static retCode and dataItem. The method returns an
		// empty map after a call, or null when the name and value arrays differ in length.
		// Exceptions are printed and clear retCode.
		HashMap<String, String> map = new HashMap<String, String>();
		// SOAP Action
		String SOAP_ACTION = Constant.NAMESPACE + methodName;
		// On mismatched lengths no request is sent; the method logs and returns null.
		if (name.length == value.length) {
			// 创建一个对象
			SoapObject request = new SoapObject(Constant.NAMESPACE, methodName);
			// 根据数据的多少来增加属性
			for (int i = 0; i < name.length; i++) {
				request.addProperty(name[i], value[i]);
			}
			// The header MySoapHeader carries UserName and PassWord children filled from Constant.
			Element[] header = new Element[1];
			header[0] = new Element().createElement(Constant.NAMESPACE, "MySoapHeader");

			Element username = new Element().createElement(Constant.NAMESPACE, "UserName");
			username.addChild(Node.TEXT, Constant.SOAP_HEADER_NAME);
			header[0].addChild(Node.ELEMENT, username);

			Element pass = new Element().createElement(Constant.NAMESPACE, "PassWord");
			pass.addChild(Node.TEXT, Constant.SOAP_HEADER_PWD);
			header[0].addChild(Node.ELEMENT, pass);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

			envelope.headerOut = header;
			// 把请求的对象装配给envelope对象
			envelope.bodyOut = request;
			// 添加.NET支持
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "UTF-8";
			// 创建HttpTransportSE对象
			HttpTransportSE transport = new HttpTransportSE(Constant.SERVICEURL,Constant.TIME_OUT);
			if (Constant.isDebug&&(Constant.SERVICE_NS == null || Constant.SERVICE_NS.equals(""))) {
				System.out.println("------>the url is not get yet.");
			}
			try {
				// 发送请求
				transport.call(SOAP_ACTION, envelope);
				// 获取服务器传来的数据
				if (envelope.getResponse() != null) {
					// Property 0 of the response holds VALUE as the return code and each later
					// property an item with NAME and GUID; a propertyCount of 4 gives three items,
					// with j = i - 1. With only VALUE present, dataItem keeps its previous value.
					SoapObject detail = (SoapObject) envelope.getResponse();
					SoapObject soapChilds = (SoapObject) detail.getProperty(0);
					retCode = soapChilds.getProperty("VALUE")
							.toString();
					int propertyCount = soapChilds
							.getPropertyCount();
					if ((propertyCount - 1) > 0) {
						int lengthD = (propertyCount - 1);
						dataItem = new String[lengthD];
						for (int i = 1, j = 0; i < propertyCount; i++, j++) {
							SoapObject soapChild = (SoapObject) soapChilds
									.getProperty(i);
							dataItem[j] = soapChild.getProperty("NAME")
									.toString()+"_"+soapChild.getProperty("GUID").toString();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Clearing retCode makes doInBackground treat the call as failed.
				retCode = null;
			}
		} else {
			Log.e(Constant.DEBUG, "传入参数的属性和值不一致!");
			return null;
		}
		// The map is never filled, so callers only learn the result from the statics.
		return map;
	}
	class GetAvailableClubItemListAsyncTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected void onPreExecute() {
			// The progress dialog shown here is cancelled at the end of onPostExecute on both
			// branches.
			AndroidTools.showProgressDialog(CheckItemActivity.this);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// A successful call that returns no items leaves the list without an adapter.
				if (dataItem != null && dataItem.length>0) {
					initData();
				}
			}else {
				if("1".equals(retCode)){
					Toast.makeText(CheckItemActivity.this, "没有权限（已停用）！", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(CheckItemActivity.this, "其他错误！", Toast.LENGTH_SHORT).show();
				}
				//获取最新TOKEN值
				AndroidTools.tokenInvaidToOtherAct(isTokenInvalid, CheckItemActivity.this);
			}
			AndroidTools.cancleProgressDialog(CheckItemActivity.this);
		}
		@Override
		protected Boolean doInBackground(String... params) {
			String[] keys = new String[]{"operatorGuid","operatorToken"};
			String[] values = new String[]{params[0],params[1]};
			//获取俱乐部检查项目集合
			getSoapResultGetAvailableClubItemList("GetAvailableClubItemList", keys,values);
			// Only the code "0" counts as success; any other code or a cleared retCode goes to the
			// token check.
			if ("0".equals(retCode)) {
				return true;
			}else{
				isTokenInvalid = AndroidTools.checkIsTokenValid("GetAvailableClubItemList",keys,values,2);
				return false;
			}
		}
	}
	class ItemAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Depends on dataItem being non-null, which holds because initData is only called
			// after that check.
			return dataItem.length;
		}
		@Override
		public Object getItem(int position) {
			return dataItem[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			//创建一个布局文件
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CheckItemActivity.this).inflate(R.layout.check_item, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.btn_choose = (Button) convertView.findViewById(R.id.btn_choose);
				holder.layout_item = (RelativeLayout) convertView.findViewById(R.id.layout_item);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final String data = dataItem[position];
			// The name is the text before the first "_", and the GUID used for ticking is the
			// second segment.
			holder.tv_name.setText(data.split("_")[0]);
			if (!stateStrings.contains(data.split("_")[1])) {
				holder.btn_choose.setBackgroundResource(R.drawable.checkbox_off);
			}else{
				holder.btn_choose.setBackgroundResource(R.drawable.checkbox_on);
			}
			// Listeners are set again on every getView call, so a reused row acts on the item at
			// its current position.
			final ViewHolder holder1 = holder;
			// Tapping the row and tapping the box toggle the same GUID and swap the drawable
			// directly, without refreshing the adapter.
			holder.layout_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!stateStrings.contains(data.split("_")[1])) {
						holder1.btn_choose.setBackgroundResource(R.drawable.checkbox_on);
						stateStrings.add(data.split("_")[1]);
					}else{
						holder1.btn_choose.setBackgroundResource(R.drawable.checkbox_off);
						stateStrings.remove(data.split("_")[1]);
					}
				}
			});
			holder.btn_choose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!stateStrings.contains(data.split("_")[1])) {
						holder1.btn_choose.setBackgroundResource(R.drawable.checkbox_on);
						stateStrings.add(data.split("_")[1]);
					}else{
						holder1.btn_choose.setBackgroundResource(R.drawable.checkbox_off);
						stateStrings.remove(data.split("_")[1]);
					}
				}
			});
			return convertView;
		}
	}
	/**
	 * Cached on the row with setTag so a reused convertView skips the findViewById lookups.
	 */
	class ViewHolder {
		TextView tv_name;
		Button btn_choose;
		RelativeLayout layout_item;
	}
}
