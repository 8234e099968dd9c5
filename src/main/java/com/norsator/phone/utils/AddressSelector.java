/*
 * Offers two static pickers whose results go to listeners kept in static fields. showSelecter pops
 * a city list up from the bottom and passes the tapped entry to the city listener. showDate opens
 * a date dialog set to today and passes year, month and day as strings. A listener must be set
 * before the pick, and it stays set for every later pick until replaced, since all callers share
 * both fields.
 */
package com.norsator.phone.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.morphodata.norsator.R;

import java.util.Calendar;

/**
 * 城市选择和日期选择
 */
public class AddressSelector {

    // 可选城市（地图搜索和地理编码能查到的城市）
    private static final String[] CITIES = {"杭州市", "上海市", "宁波市"};

    /**
     * Only one listener at a time: the last setCallback call wins for every screen.
     */
    private static AddressCallback callback;
    private static DateCallback dateCallback;

    public interface AddressCallback {
        void getCity(String city);
    }

    public interface DateCallback {
        void getDate(String year, String month, String day);
    }

    public static void setCallback(AddressCallback addressCallback) {
        callback = addressCallback;
    }

    public static void setDateCallback(DateCallback callback) {
        dateCallback = callback;
    }

    /**
     * 从底部弹出城市列表，选中后回调 getCity
     */
    public static void showSelecter(Context context, View anchor) {
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, CITIES));
        final PopupWindow popup = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        // Outside touches close the popup; older platform versions do so only when a background
        // drawable is set, as it is next.
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setAnimationStyle(R.style.AnimBottom);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses first, then reports; with no listener set, the pick is dropped.
                popup.dismiss();
                if (callback != null) {
                    // position indexes CITIES directly, because the adapter shows the array in its
                    // order.
                    callback.getCity(CITIES[position]);
                }
            }
        });
        // The anchor only provides the window; the popup sits at the bottom edge with no offset.
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 日期选择框，默认今天，选中后回调 getDate(年, 月, 日)，月从1开始
     */
    public static void showDate(Activity activity) {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (dateCallback != null) {
                    // DatePicker months are 0-based, so March arrives as 2 and is passed on as
                    // "3".
                    dateCallback.getDate(year + "", (month + 1) + "", dayOfMonth + "");
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }
}
