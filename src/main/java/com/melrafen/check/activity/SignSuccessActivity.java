/*
 * Shows the sign-in records passed in the launching intent under "item_data", one row per string,
 * with a back button that closes the screen. onCreate binds the views, wires the click listener,
 * then reads the list and either sets the adapter or shows a toast when it is null or empty. The
 * inner adapter splits each string on "&#&" and fills a row with start and end times, course type
 * icons, class name, address and, for type "1", a seat number.
 */
package com.melrafen.check.activity;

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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melrafen.check.R;
import com.melrafen.check.utils.AndroidTools;
import com.melrafen.check.utils.ToastUtil;

import java.util.ArrayList;

public class SignSuccessActivity extends Activity implements View.OnClickListener {

    @Bind(R.id.btn_back)
    ImageButton btnBack;
    @Bind(R.id.signOkList)
    ListView signOkList;

    /**
     * Starts empty but is replaced in onCreate by the intent's list, which may be null; the
     * adapter is handed this same list object.
     */
    private ArrayList<String> datas2 = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidTools.setNoTitle(this);
        setContentView(R.layout.activity_sign_success);

        // Must run before findViews, because it assigns btnBack; without it the listener call
        // there would hit a null field.
        ButterKnife.bind(this);

        findViews();

        datas2 = getIntent().getStringArrayListExtra("item_data");

        if (datas2 != null && datas2.size() > 0) {
            initDatas();
        } else {
            ToastUtil.show(this, "传入数据为空!", 2);
        }
    }

    private void initDatas() {

        SignSuccessAdapter adapter = new SignSuccessAdapter(datas2, this);

        signOkList.setAdapter(adapter);

    }

    private void findViews() {
        btnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * Adapter over the raw record strings: item ids are just positions, and getItem returns the
     * unparsed string.
     */
    public class SignSuccessAdapter extends BaseAdapter {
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

            // A new row is inflated on every call and convertView is ignored, so each row starts
            // from the layout's defaults; this is why hiding the seat text below needs no matching
            // show.
            View view = LayoutInflater.from(context).inflate(R.layout.sign_ret_template, null);

            TextView tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
            TextView tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
            ImageView img_course_type = (ImageView) view.findViewById(R.id.img_course_type);
            TextView tv_detailclass = (TextView) view.findViewById(R.id.tv_detailclass);
            ImageView iv_course_type = (ImageView) view.findViewById(R.id.iv_course_type);
            TextView tv_detailaddr = (TextView) view.findViewById(R.id.tv_detailaddr);
            TextView tv_course_others = (TextView) view.findViewById(R.id.tv_course_others);

            // Fields: type&#&address&#&seat&#&class&#&start-end
            // The limit -1 keeps trailing empty fields, so an empty time still has its place.
            String[] dataString = datas2.get(position).split("&#&", -1);

            // Each entry needs at least five "&#&" fields or this index throws.
            String CLASSTIME = dataString[4];

            if (!AndroidTools.checkIfNULL(CLASSTIME)) {
                // The time is split on "-": "09:00-10:00" shows 09:00 as start and 10:00 as end,
                // so the value needs a "-" for the second part to exist.
                tv_start_time.setText(CLASSTIME.split("-")[0]);
                tv_end_time.setText(CLASSTIME.split("-")[1]);

            } else {
                tv_start_time.setText("暂无");
                tv_end_time.setText("暂无");
            }

            // Only the exact string "1" selects the group branch; any other type, including an
            // empty one, takes the private branch.
            if ("1".equals(dataString[0])) {
                //1是团课
                img_course_type.setBackgroundResource(R.drawable.icon_lessons_group_s);
                iv_course_type.setBackgroundResource(R.drawable.icon_status_club_s_grey);
                String SEAT_NUM = dataString[2];
                // An empty seat field shows "--"; otherwise a value such as "12" is shown as the
                // seat number.
                if (AndroidTools.checkIfNULL(SEAT_NUM)) {
                    tv_course_others.setText("位置号：--");
                } else {
                    tv_course_others.setText(String.format(("位置号：%s"), SEAT_NUM));
                }


            } else {
                //其他是私教
                img_course_type.setBackgroundResource(R.drawable.icon_lessons_pt_s);
                iv_course_type.setBackgroundResource(R.drawable.icon_status_trainer_s_grey);
                tv_course_others.setVisibility(View.GONE);
            }


            // Index 3 holds the class name and index 1 the address, following the field order
            // noted above.
            tv_detailclass.setText(dataString[3]);
            tv_detailaddr.setText(dataString[1]);

            return view;
        }
    }
}
