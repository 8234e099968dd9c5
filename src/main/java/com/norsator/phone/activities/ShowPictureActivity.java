/*
 * Shows a full-screen, swipeable set of images. It reads a list of image URLs and a starting index
 * from the intent, gives the URLs to ShowPictureAdapter on a ViewPager, and opens at that index.
 * On Lollipop and later it makes the status and navigation bars transparent and lays content out
 * behind them.
 */
package com.norsator.phone.activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.norsator.phone.App;
import com.norsator.phone.adapter.ShowPictureAdapter;
import com.morphodata.norsator.R;

import java.util.ArrayList;

public class ShowPictureActivity extends FragmentActivity {
    /**
     * Intent extra keys callers use for the URL list and the starting position.
     */
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    ViewPager mPager;
    private int pagerPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_picture);

        App.getInstance().addActivity(this);

        // Clears the translucent flags and draws the bar backgrounds in transparent, so the image
        // extends under both bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        // Starts at the first image when no index is given.
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);

        mPager = (ViewPager) findViewById(R.id.pager);
        ShowPictureAdapter mAdapter = new ShowPictureAdapter(getSupportFragmentManager(), urls);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(pagerPosition);
    }

}
