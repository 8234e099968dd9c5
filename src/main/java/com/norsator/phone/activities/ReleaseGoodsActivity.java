/*
 * Builds a listing form without sending anything. It finds its views by id, fills spinners with
 * fixed years, months, days, time slots and vehicle labels, and makes both the back and release
 * buttons close the screen. No selection is ever read.
 */
package com.norsator.phone.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.norsator.phone.App;
import com.norsator.phone.adapter.ListViewAdapter;
import com.norsator.phone.base.BaseActivity;
import com.morphodata.norsator.R;

import java.util.ArrayList;
import java.util.List;

public class ReleaseGoodsActivity extends BaseActivity {

    private Spinner sp_year;
    private Spinner sp_month;
    private Spinner sp_day;
    private Spinner sp_time;
    private Spinner sp_type;
    private ImageView img_back;
    private RelativeLayout rel_release;

    private List<String> years = new ArrayList<>();
    private List<String> month = new ArrayList<>();
    private List<String> day = new ArrayList<>();
    private List<String> time = new ArrayList<>();
    private List<String> type = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_goods);
        // The views must be looked up before initView(), because the listeners and adapters are
        // attached to them there.
        sp_year = (Spinner) findViewById(R.id.sp_year);
        sp_month = (Spinner) findViewById(R.id.sp_month);
        sp_day = (Spinner) findViewById(R.id.sp_day);
        sp_time = (Spinner) findViewById(R.id.sp_time);
        sp_type = (Spinner) findViewById(R.id.sp_type);
        img_back = (ImageView) findViewById(R.id.img_back);
        rel_release = (RelativeLayout) findViewById(R.id.rel_release);
        initView();
    }

    @Override
    public void init() {
        // Registers this screen with the application object.
        App.getInstance().addActivity(this);
    }

    private void initView() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rel_release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The release button only closes the screen; no request is made.
                finish();
            }
        });
        initYear();
        initMonth();
        initDay();
        initTime();
        initType();
    }

    private void initType() {
        // Clearing before adding keeps a repeated call from duplicating entries; the same pattern
        // appears in each init method.
        type.clear();
        type.add("面包车");
        type.add("大卡车");
        type.add("跑车");
        type.add("小汽车");
        type.add("公交车");
        type.add("救护车");
        ListViewAdapter adapter = new ListViewAdapter(this, type, 1);
        sp_type.setAdapter(adapter);
    }


    private void initTime() {
        time.clear();
        time.add("早上");
        time.add("中午");
        time.add("下午");
        time.add("晚上");
        ListViewAdapter adapter = new ListViewAdapter(this, time, 0);
        sp_time.setAdapter(adapter);
    }

    private void initDay() {
        day.clear();
        // Every month gets days 1 to 30: i = 0 yields "1" and i = 29 yields "30".
        for (int i = 0; i < 30; i++) {
            day.add(i + 1 + "");
        }
        ListViewAdapter adapter = new ListViewAdapter(this, day, 0);
        sp_day.setAdapter(adapter);
    }

    private void initMonth() {
        month.clear();
        // The int sum runs before the string concatenation, so i = 0 gives "1" and i = 11 gives
        // "12".
        for (int i = 0; i < 12; i++) {
            month.add(i + 1 + "");
        }
        ListViewAdapter adapter = new ListViewAdapter(this, month, 0);
        sp_month.setAdapter(adapter);
    }

    private void initYear() {
        years.clear();
        // Ten consecutive years, from the base year in the expression (i = 0) up to the base plus
        // 9.
        for (int i = 0; i < 10; i++) {
            years.add(2016 + i + "");
        }
        ListViewAdapter adapter = new ListViewAdapter(this, years, 0);
        sp_year.setAdapter(adapter);
    }
}
