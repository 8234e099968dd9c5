/*
 * Builds the car-release screen. A horizontal scroller is filled with nine identical "1" entries
 * through HorizontalScrollViewAdapter, back closes the screen, and the release row only shows a
 * success toast without sending anything.
 */
package com.norsator.phone.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norsator.phone.App;
import com.norsator.phone.adapter.HorizontalScrollViewAdapter;
import com.norsator.phone.base.BaseActivity;
import com.norsator.phone.utils.MyHorizontalScrollView;
import com.morphodata.norsator.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_release_car)
public class ReleaseCarActivity extends BaseActivity {

    @ViewInject(R.id.horizentalScrollView)
    private MyHorizontalScrollView myHorizontalScrollView;
    private HorizontalScrollViewAdapter adapter;
    /**
     * Backs both the adapter and the count passed to the scroller, so the two must stay in step.
     */
    private List<String> data = new ArrayList<String>();

    @ViewInject(R.id.rel_fail)
    private RelativeLayout rel_fail;

    @ViewInject(R.id.img_fail)
    private ImageView img_fail;

    @ViewInject(R.id.tv_fail)
    private TextView tv_fail;

    @ViewInject(R.id.img_back)
    private ImageView img_back;

    @ViewInject(R.id.rel_release)
    private RelativeLayout rel_release;

    @Override
    public void init() {
        App.getInstance().addActivity(this);
        // Nine equal entries, so data.size() gives the scroller 9 items.
        data.add("1");
        data.add("1");
        data.add("1");
        data.add("1");
        data.add("1");
        data.add("1");
        data.add("1");
        data.add("1");
        data.add("1");
        adapter = new HorizontalScrollViewAdapter(this, data);
        // The scroller receives the adapter and the item count together, so the list must be
        // complete before this call.
        myHorizontalScrollView.initDatas(adapter,data.size());
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Shows "发布成功" on every tap; no request is made and no field is read.
        rel_release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(ReleaseCarActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
            }
        });

        tv_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }
}
