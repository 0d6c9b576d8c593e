/*
 * Shows a list of sign-in results passed in through the launching intent's "item_data" string
 * list. onCreate sets up the window and views, then reads the list. Only when the list is
 * non-empty is it handed to the inner adapter, which splits each entry on "&#&" and fills one row
 * per entry; otherwise a short toast is shown. The back button finishes the activity.
 */
package com.melrafen.check;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrafen.check.utils.AndroidTools;

import java.util.ArrayList;

public class SignSuccessActivity extends Activity implements View.OnClickListener{
	
	View view_layout_bg;
	ImageButton btn_back;
	ListView signOkList;
	/**
	 * Replaced in onCreate by the intent's list, which is null when the extra is absent, so this
	 * initial empty list does not survive.
	 */
	ArrayList<String> datas2 = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidTools.setNoTitle(this);
		setContentView(R.layout.activity_sign_success);
		view_layout_bg = findViewById(R.id.layout_bg);
		AndroidTools.xiaomiImmerse(this, view_layout_bg);
		findViews();
		
		datas2 = getIntent().getStringArrayListExtra("item_data");
		// The null check comes first so size() is never called on a missing extra; an empty list
		// also skips the adapter, leaving the list view without rows.
		if (null != datas2 && datas2.size() > 0) {
			initDatas();
		} else {
			Toast.makeText(this, "传入数据为空!", Toast.LENGTH_SHORT).show();
		}
	}
	
	void initDatas(){
		SignSuccessAdapter adapter = new SignSuccessAdapter(datas2, SignSuccessActivity.this);
        signOkList.setAdapter(adapter);
	}
	
	void findViews(){
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		signOkList = (ListView)findViewById(R.id.signOkList);

		btn_back.setOnClickListener(this);
	}
	
	/**
	 * Adapter over the raw entry strings: each position maps to one string, and getItemId returns
	 * the position itself.
	 */
	public class SignSuccessAdapter extends BaseAdapter{
		
		ArrayList<String> datas2;
		Context context;
		
		public SignSuccessAdapter(ArrayList<String> datas2, Context context) {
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
			// A fresh row is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(context).inflate(R.layout.sign_ret_template, null);
			TextView tv_start_time=(TextView)view.findViewById(R.id.tv_start_time);
			TextView tv_end_time=(TextView)view.findViewById(R.id.tv_end_time);
			ImageView img_course_type=(ImageView)view.findViewById(R.id.img_course_type);
			TextView tv_detailclass=(TextView)view.findViewById(R.id.tv_detailclass);
			ImageView tv_course_type=(ImageView)view.findViewById(R.id.tv_course_type);
			TextView tv_detailaddr=(TextView)view.findViewById(R.id.tv_detailaddr);
			TextView tv_course_others=(TextView)view.findViewById(R.id.tv_course_others);
			
			// fields: type, address, seat number, class name, time range "start-end"
			String[] dataString=datas2.get(position).split("&#&");
			// Index 4 holds the time range, so "09:00-10:00" puts 09:00 in the start view and
			// 10:00 in the end view.
			String CLASSTIME=dataString[4];
			// When checkIfNULL rejects the time field, both time views get the same placeholder
			// text.
			if(!AndroidTools.checkIfNULL(CLASSTIME)){
				tv_start_time.setText(CLASSTIME.split("-")[0]);
				tv_end_time.setText(CLASSTIME.split("-")[1]);
			}else{
				tv_start_time.setText("暂无");
				tv_end_time.setText("暂无");
			}
			// Type "1" selects the icon_lessons_group_s icons and shows the seat number from index
			// 2, with "--" when it is empty; any other type value uses the icon_lessons_pt_s icons
			// and hides the extra line entirely.
			if ("1".equals(dataString[0])) {
				img_course_type.setBackgroundResource(R.drawable.icon_lessons_group_s);
				tv_course_type.setBackgroundResource(R.drawable.icon_status_club_s_grey);
				String SEAT_NUM = dataString[2];
				if(AndroidTools.checkIfNULL(SEAT_NUM)){
					tv_course_others.setText("位置号：--");
				}else{
					tv_course_others.setText("位置号："+SEAT_NUM);
				}
			} else {
				img_course_type.setBackgroundResource(R.drawable.icon_lessons_pt_s);
				tv_course_type.setBackgroundResource(R.drawable.icon_status_trainer_s_grey);
				tv_course_others.setVisibility(View.GONE);
			}
			// Index 3 is the class name and index 1 the address.
			tv_detailclass.setText(dataString[3]);
			tv_detailaddr.setText(dataString[1]);
			return view;
		}
		
	}

	@Override
	public void onClick(View v) {
		// Only btn_back is registered with this listener, so other ids fall through to default.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}
}
