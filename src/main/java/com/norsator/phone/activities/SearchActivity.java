/*
 * Sets up a search form with five spinners (year, month, day, time of day and vehicle type), each
 * filled with a fixed list through ListViewAdapter. onCreate sets the layout and finds the views
 * by hand, then initView attaches the click listener and fills the spinners. The back and submit
 * buttons both just finish the activity.
 */
package com.norsator.phone.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.norsator.phone.App;
import com.norsator.phone.adapter.ListViewAdapter;
import com.norsator.phone.base.BaseActivity;
import com.morphodata.norsator.R;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private Spinner sp_year, sp_month, sp_day, sp_time, sp_type;
    private List<String> years = new ArrayList<>();
    private List<String> month = new ArrayList<>();
    private List<String> day = new ArrayList<>();
    private List<String> time = new ArrayList<>();
    private List<String> type = new ArrayList<>();
    private RelativeLayout rel_submit;
    private EditText et_from;
    private PopupWindow popupTime;
    private ImageView img_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and views are set up here rather than in init, which stays empty. The views
        // must be found before initView attaches listeners to them.
        setContentView(R.layout.activity_search);
        App.getInstance().addActivity(this);
        sp_year = (Spinner) findViewById(R.id.sp_year);
        sp_month = (Spinner) findViewById(R.id.sp_month);
        sp_day = (Spinner) findViewById(R.id.sp_day);
        sp_time = (Spinner) findViewById(R.id.sp_time);
        sp_type = (Spinner) findViewById(R.id.sp_type);
        img_back = (ImageView) findViewById(R.id.img_back);
        rel_submit = (RelativeLayout) findViewById(R.id.rel_submit);
        et_from = (EditText) findViewById(R.id.et_from);
        initView();
    }

    @Override
    public void init() {

    }

    private void initView() {
        img_back.setOnClickListener(this);
        rel_submit.setOnClickListener(this);
        initYear();
        initMonth();
        initDay();
        initTime();
        initType();
    }

    //初始化车型
    private void initType() {
        // Each fill method clears its list first, so calling it again does not duplicate entries.
        type.clear();
        type.add("面包车");
        type.add("大卡车");
        type.add("跑车");
        type.add("小汽车");
        type.add("公交车");
        type.add("救护车");
        ListViewAdapter adapter = new ListViewAdapter(SearchActivity.this,type,1);
        sp_type.setAdapter(adapter);
    }

    //初始化时间
    private void initTime() {
        time.clear();
        time.add("早上");
        time.add("中午");
        time.add("下午");
        time.add("晚上");
        ListViewAdapter adapter = new ListViewAdapter(SearchActivity.this,time,0);
        sp_time.setAdapter(adapter);
    }

    //初始化日
    private void initDay() {
        day.clear();
        // Adds 30 entries, "1" through "30"; i+1 turns the zero-based index into a day number.
        for (int i = 0; i<30; i++){
            day.add((i+1)+"");
        }
        ListViewAdapter adapter = new ListViewAdapter(SearchActivity.this,day,0);
        sp_day.setAdapter(adapter);
    }

    //初始化月
    private void initMonth() {
        month.clear();
        // Adds twelve entries, "1" through "12".
        for (int i = 0; i<12; i++){
            month.add((i+1)+"");
        }
        ListViewAdapter adapter = new ListViewAdapter(SearchActivity.this,month,0);
        sp_month.setAdapter(adapter);
    }

    //初始化年
    private void initYear() {
        years.clear();
        for (int i = 0; i<10; i++){
            // Adds ten entries, starting at 2016 and rising by one up to 2016+9.
            years.add((i+2016)+"");
        }
        ListViewAdapter adapter = new ListViewAdapter(SearchActivity.this,years,0);
        sp_year.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            // Submit closes the activity just like back; no spinner selection is read here.
            case R.id.rel_submit:
                finish();
                break;
        }
    }
}
