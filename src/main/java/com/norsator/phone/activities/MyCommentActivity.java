/*
 * Shows two comment lists as swipeable fragment pages under two tab headers and keeps the header
 * styling in step with the visible page. The order of the fragment list fixes the page index: 0 is
 * the good-comment fragment and 1 the bad-comment one. Both the tab clicks and onPageSelected rely
 * on that mapping. Selecting a page either way gives the chosen tab's text the highlight color and
 * shows its indicator line, while the other tab goes back to black with its line hidden.
 */
package com.norsator.phone.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsator.phone.App;
import com.norsator.phone.adapter.MyPagerAdapter;
import com.norsator.phone.fragments.BadCommentFragment;
import com.norsator.phone.fragments.GoodCommentFragment;
import com.norsator.phone.utils.FitBar;
import com.morphodata.norsator.R;

import java.util.ArrayList;

public class MyCommentActivity extends FragmentActivity {
   private ImageView img_back;
    //我得好评
    private RelativeLayout rel_good_comment;
    private RelativeLayout rel_bad_comment;
    //好评字段
    private TextView tv_good_comment;
    //差评字段
    private TextView tv_bad_comment;
    //好评指示线
    private View line_good;
    //差评指示线
    private View line_bad;

    private ViewPager viewPager;
    private MyPagerAdapter pagerAdapter;
    private GoodCommentFragment goodCommentFragment;
    private BadCommentFragment badCommentFragment;
    /**
     * Page list given to MyPagerAdapter; its order must match the 0 and 1 indices used by the tab
     * handlers.
     */
    private ArrayList<Fragment> views=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_comment);
        App.getInstance().addActivity(this);
        FitBar.StatusBarLightMode(this);

        rel_good_comment=(RelativeLayout)findViewById(R.id.rel_good_comment);
        rel_bad_comment=(RelativeLayout)findViewById(R.id.rel_bad_comment);
        tv_good_comment=(TextView)findViewById(R.id.tv_well_comment);
        tv_bad_comment=(TextView)findViewById(R.id.tv_bad_comment);
        line_good=findViewById(R.id.line_good);
        line_bad=findViewById(R.id.line_bad);
        img_back=(ImageView)findViewById(R.id.img_back);
        // initView uses the views looked up above, so it has to run after those findViewById
        // calls.
        initView();
        initData();
    }

    private void initData() {

    }

    private void initView() {
        goodCommentFragment=new GoodCommentFragment();
        badCommentFragment=new BadCommentFragment();
        views.add(goodCommentFragment);
        views.add(badCommentFragment);
        viewPager=(ViewPager)findViewById(R.id.vp_comment);
        pagerAdapter=new MyPagerAdapter(getSupportFragmentManager(),views);
        viewPager.setAdapter(pagerAdapter);
        // Opens on the good-comment page. The page listener is not attached yet, so no tab styling
        // is applied by this call.
        viewPager.setCurrentItem(0);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rel_good_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same styling as onPageSelected uses for position 0. If the page actually
                // changes, the setCurrentItem call below also fires onPageSelected, which applies
                // it again.
                tv_good_comment.setTextColor(Color.argb(0XFF,0XFF,0X89,0X03));
                line_good.setVisibility(View.VISIBLE);
                tv_bad_comment.setTextColor(Color.BLACK);
                line_bad.setVisibility(View.INVISIBLE);
                viewPager.setCurrentItem(0);
            }
        });
        rel_bad_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_bad_comment.setTextColor(Color.argb(0XFF,0XFF,0X89,0X03));
                line_bad.setVisibility(View.VISIBLE);
                tv_good_comment.setTextColor(Color.BLACK);
                line_good.setVisibility(View.INVISIBLE);
                // Switches to page 1; swiping reaches the same styling through onPageSelected.
                viewPager.setCurrentItem(1);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 is treated as the bad-comment page, which holds while
                // the adapter has exactly two fragments.
                if(0==position){
                    tv_good_comment.setTextColor(Color.argb(0XFF,0XFF,0X89,0X03));
                    line_good.setVisibility(View.VISIBLE);
                    tv_bad_comment.setTextColor(Color.BLACK);
                    line_bad.setVisibility(View.INVISIBLE);
                    viewPager.setCurrentItem(0);
                }
                else {
                    tv_bad_comment.setTextColor(Color.argb(0XFF,0XFF,0X89,0X03));
                    line_bad.setVisibility(View.VISIBLE);
                    tv_good_comment.setTextColor(Color.BLACK);
                    line_good.setVisibility(View.INVISIBLE);
                    viewPager.setCurrentItem(1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
