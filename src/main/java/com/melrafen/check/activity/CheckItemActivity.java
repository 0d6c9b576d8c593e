/*
 * Lets the user choose items from entries of the form "NAME_GUID" and stores the chosen GUIDs as
 * one comma-joined preference, "itemsindex". Entries come from the "items" extra, or, when that is
 * missing or empty, from a SOAP call made in an AsyncTask that fills dataItem and retCode. After a
 * 500 ms delay onCreate restores the saved selection into stateStrings and builds the list; clicks
 * in the adapter add or remove GUIDs in that list. On OK, saved GUIDs not found in the current
 * entries are dropped, the rest are stored, and MainActivity is opened when the screen was entered
 * from "LoginActivity".
 */
package com.melrafen.check.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melrafen.check.R;
import com.melrafen.check.application.MyApplication;
import com.melrafen.check.utils.AndroidTools;
import com.melrafen.check.utils.Constant;
import com.melrafen.check.utils.SpUtils;
import com.melrafen.check.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * 选择项目的activity
 */
public class CheckItemActivity extends Activity implements View.OnClickListener {

	@Bind(R.id.checkList)
	ListView checkList;
	@Bind(R.id.btn_back)
	ImageButton btnBack;
	@Bind(R.id.btnOk)
	Button btnOk;

	/**
	 * Selected GUIDs in the order they were chosen. It stays null until the delayed runnable in
	 * onCreate runs, and the adapter reads and changes it directly.
	 */
	private ArrayList<String> stateStrings;
	/**
	 * Each entry is "NAME_GUID". The last "_" splits it, so a name may hold "_" itself.
	 */
	private String[] dataItem;
	/**
	 * The "VALUE" property of the SOAP reply. "0" is success and "1" means no permission. It is
	 * set to null when the call throws.
	 */
	private String retCode;
	/**
	 * Written in doInBackground when the call fails and read in onPostExecute to decide the
	 * redirect.
	 */
	private boolean isTokenInvalid = false;
	/**
	 * The "type" extra. Only "LoginActivity" makes OK also start MainActivity.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidTools.setNoTitle(this);
		setContentView(R.layout.activity_check);
		ButterKnife.bind(this);
		MyApplication.getInstance().addActivity(this);

		dataItem = getIntent().getStringArrayExtra("items");
		type = getIntent().getStringExtra("type");
		findViews();
		// The runnable runs on the main thread 500 ms later. Until then stateStrings is null and
		// the list has no adapter.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				stateStrings = new ArrayList<>();
				// 从持久化中获取上次保存了的数据
				String itemIndex = (String) SpUtils.get(CheckItemActivity.this,
						"itemsindex", "");
				// An empty saved string leaves nothing selected. For example, "a,b" restores ["a",
				// "b"].
				if (!TextUtils.isEmpty(itemIndex)) {
					String[] itemIndexRet = itemIndex.split(",");
					for (String anItemIndexRet : itemIndexRet) {
						stateStrings.add(anItemIndexRet);
					}
				}
				// When entries were passed in, the back button is hidden and no request is made.
				// Otherwise Constant.GUID and Constant.UTOKEN are sent as the operator GUID and
				// token.
				if (null != dataItem && dataItem.length > 0) {
					btnBack.setVisibility(View.GONE);
					initData();
				} else {
					new GetAvailableClubItemListAsyncTask()
							.execute(Constant.GUID, Constant.UTOKEN);
				}
			}
		}, 500);
	}

	// 初始化控件
	private void findViews() {
		btnBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}

	/**
	 * Call this only when dataItem is non-null. The adapter reads dataItem and stateStrings live,
	 * so toggles show without rebuilding it.
	 */
	private void initData() {
		ItemAdapter adapter = new ItemAdapter();
		checkList.setAdapter(adapter);
		setLvHeight(checkList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.btnOk:
			// All names and GUIDs are joined with no separator. The check below is a substring
			// match against this text. No items, not yet loaded or none fetched, keep none.
			StringBuilder allItems = new StringBuilder();
			if (null != dataItem) {
				for (String aDataItem : dataItem) {
					allItems.append(aDataItem);
				}
			}
			int i;
			// Walks backwards so that removing an entry does not shift the ones still to be
			// visited. Before the delayed load has run there is no selection yet.
			for (i = null == stateStrings ? -1 : stateStrings.size() - 1; i >= 0; i--) {
				String guid = stateStrings.get(i);
				if (!allItems.toString().contains(guid)) {
					stateStrings.remove(guid);
				}
			}
			StringBuilder sb = new StringBuilder();
			String result;
			// Joins with commas and cuts the trailing one. ["a", "b"] gives "a,b," and then "a,b".
			// An empty selection stores "", which restores nothing next time.
			if (null != stateStrings && stateStrings.size() > 0) {
				for (i = 0; i < stateStrings.size(); i++) {
					sb.append(stateStrings.get(i)).append(",");
				}
				result = sb.toString();
				result = result.substring(0, result.length() - 1);
			} else {
				result = "";
			}

			SpUtils.put(this, "itemsindex", result);
			// MainActivity is started before finish. For any other type, OK only saves and closes.
			if ("LoginActivity".equals(type)) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
			finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
	}

	// 设置列表高度
	private void setLvHeight(ListView courseList) {
		ListAdapter listAdapter = courseList.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, courseList);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = courseList.getLayoutParams();
		params.height = totalHeight
				+ (courseList.getDividerHeight() * (listAdapter.getCount() - 1));
		((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
		courseList.setLayoutParams(params);
	}

	/**
	 * 获取项目
	 */
	private class GetAvailableClubItemListAsyncTask extends
			AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			AndroidTools.showProgressDialog(CheckItemActivity.this);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Success builds the list only if the reply held at least one entry. Otherwise the
			// list stays empty.
			if (result) {
				if (null != dataItem && dataItem.length > 0) {
					initData();
				}
			} else {
				// A null retCode, left by an exception, falls into the "other error" branch.
				if ("1".equals(retCode)) {
					ToastUtil.show(CheckItemActivity.this, "没有权限（已停用）！",
							3);
				} else {
					ToastUtil.show(CheckItemActivity.this, "其他错误！",
							3);
				}
				AndroidTools.tokenInvaidToOtherAct(isTokenInvalid,
						CheckItemActivity.this);
			}
			AndroidTools.cancleProgressDialog(CheckItemActivity.this);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Keys and values pair up by index. The request method refuses arrays of unequal
			// length.
			String[] keys = new String[] { "operatorGuid", "operatorToken" };
			String[] values = new String[] { params[0], params[1] };

			// Its return value is ignored. The results reach onPostExecute through the fields
			// retCode and dataItem, which are written on this background thread.
			getSoapResultGetAvailableClubItemList("GetAvailableClubItemList",
					keys, values);
			boolean loginResult;
			if ("0".equals(retCode)) {
				loginResult = true;
			} else {
				// AndroidTools.checkIsTokenValid is called with the same method and arguments, and
				// its answer drives the redirect in onPostExecute.
				isTokenInvalid = AndroidTools.checkIsTokenValid(
						"GetAvailableClubItemList", keys, values,
						2);
				loginResult = false;
			}
			return loginResult;
		}
	}

	/**
	 * 项目列表适配器
	 */
	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Assumes dataItem is non-null, which holds because initData is only called after that
			// check.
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

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Rows are recycled. A new row caches its child views in a ViewHolder kept as the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CheckItemActivity.this)
						.inflate(R.layout.check_item, null);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.btn_choose = (Button) convertView
						.findViewById(R.id.btn_choose);
				holder.layout_item = (RelativeLayout) convertView
						.findViewById(R.id.layout_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String data = dataItem[position];
			// Every entry must contain "_". For example, "Pool_A_123" shows "Pool_A" and toggles
			// GUID "123".
			holder.tv_name.setText(data.substring(0, data.lastIndexOf("_")));
			// The checkbox image is reset on every bind, because a recycled row may still show
			// another entry's state.
			if (!stateStrings.contains(data.substring(data.lastIndexOf("_") + 1)))
				holder.btn_choose
						.setBackgroundResource(R.drawable.checkbox_off);
			else
				holder.btn_choose.setBackgroundResource(R.drawable.checkbox_on);

			// The row and its checkbox toggle the same way. Listeners are set again on each bind,
			// so data matches the row's current position.
			holder.layout_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!stateStrings.contains(data.substring(data.lastIndexOf("_") + 1))) {
						holder.btn_choose
								.setBackgroundResource(R.drawable.checkbox_on);
						stateStrings.add(data.substring(data.lastIndexOf("_") + 1));
					} else {
						holder.btn_choose
								.setBackgroundResource(R.drawable.checkbox_off);
						stateStrings.remove(data.substring(data.lastIndexOf("_") + 1));
					}
				}
			});

			holder.btn_choose.setOnClickListener(new View.OnClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					if (!stateStrings.contains(data.substring(data.lastIndexOf("_") + 1))) {
						holder.btn_choose
								.setBackgroundResource(R.drawable.checkbox_on);
						stateStrings.add(data.substring(data.lastIndexOf("_") + 1));
					} else {
						holder.btn_choose
								.setBackgroundResource(R.drawable.checkbox_off);
						stateStrings.remove(data.substring(data.lastIndexOf("_") + 1));
					}
				}
			});

			return convertView;
		}

	}

	private class ViewHolder {
		TextView tv_name;
		Button btn_choose;
		RelativeLayout layout_item;
	}

	/**
	 * Builds a request whose body holds the keys and values and whose MySoapHeader carries
	 * UserName and PassWord from Constant. The returned map is always empty or null, and the
	 * parsed results go into retCode and dataItem instead.
	 */
	private HashMap<String, String> getSoapResultGetAvailableClubItemList(
			String methodName, String[] keys, String[] values) {
		HashMap<String, String> result = new HashMap<>();
		String SOAP_ACTION = Constant.NAMESPACE + methodName;

		// On a length mismatch no call is made and retCode keeps its earlier value.
		if (keys.length != values.length) {
			Log.e(Constant.DEBUG, "传入参数的属性和值不一致!");
			result = null;
		} else {
			SoapObject mySoapObject = new SoapObject(Constant.NAMESPACE,
					methodName);
			for (int i = 0; i < keys.length; i++) {
				mySoapObject.addProperty(keys[i], values[i]);
			}
			Element[] header = new Element[1];
			header[0] = new Element().createElement(Constant.NAMESPACE,
					"MySoapHeader");
			// 1. add element 设置Header的节点
			Element username = new Element().createElement(Constant.NAMESPACE,
					"UserName");
			username.addChild(Node.TEXT, Constant.SOAP_HEADER_NAME);
			header[0].addChild(Node.ELEMENT, username);

			// 2. add element 设置Header的节点
			Element password = new Element().createElement(Constant.NAMESPACE,
					"PassWord");
			password.addChild(Node.TEXT, Constant.SOAP_HEADER_PWD);
			header[0].addChild(Node.ELEMENT, password);

			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
					110);
			soapEnvelope.headerOut = header;
			soapEnvelope.bodyOut = mySoapObject;

			System.out.println(soapEnvelope.bodyOut);

			// dotNet makes ksoap2 write the request in the form expected by .NET web services.
			soapEnvelope.dotNet = true;
			soapEnvelope.setOutputSoapObject(mySoapObject);
			soapEnvelope.encodingStyle = "UTF-8";
			HttpTransportSE httpTransportSE = new HttpTransportSE(
					Constant.SERVICEURL, Constant.TIME_OUT);
			if (Constant.isDebug
					&& (Constant.SERVICE_NS == null || "".equals(Constant.SERVICE_NS))) {
				System.out.println("------>the url is not get yet.");
			}
			try {
				// This is a blocking network call, so it must run off the main thread, as it does
				// from doInBackground.
				httpTransportSE.call(SOAP_ACTION, soapEnvelope);
				if (soapEnvelope.getResponse() != null) {
					SoapObject _returnSoapObjectParent = (SoapObject) soapEnvelope
							.getResponse();
					// The child holds VALUE and then one object per entry. A child with 4
					// properties gives count 3, and properties 1..3 fill dataItem[0..2].
					SoapObject _returnSoapObjectChild = (SoapObject) _returnSoapObjectParent
							.getProperty(0);

					retCode = _returnSoapObjectChild.getProperty("VALUE")
							.toString();
					int count = _returnSoapObjectChild.getPropertyCount() - 1;
					int j = 0;
					// When there are no entries, dataItem keeps its previous value, which is null
					// on this path.
					if (count > 0) {
						dataItem = new String[count];
						for (int i = 1; i < count + 1; i++) {
							SoapObject itemSoap = (SoapObject) _returnSoapObjectChild
									.getProperty(i);
							dataItem[j] = itemSoap.getProperty("NAME")
									.toString()
									+ "_"
									+ itemSoap.getProperty("GUID").toString();
							j++;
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		return super.onKeyDown(keyCode, event);
	}

}
