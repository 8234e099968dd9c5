/*
 * Runs the screen where a driver publishes a trip on which they can carry goods: a start place,
 * three stations, a date, a time of day, a truck, a fee and a remark, posted to
 * UrlConstance.CAN_TAKE. init starts a Baidu location fix that may prefill the start address
 * fields, requests the user's trucks into parallel lists, and builds the date, time and truck
 * pickers. Each place is chosen in MapActivity via startActivityForResult; onActivityResult writes
 * that slot's address parts and coordinates into shared fields. The release button runs check,
 * which validates and then calls canTake to build and send the request from that shared state.
 */
package com.norsator.phone.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.norsator.phone.App;
import com.norsator.phone.adapter.ListViewAdapter;
import com.norsator.phone.base.BaseActivity;
import com.norsator.phone.beans.BasicBean;
import com.norsator.phone.beans.CarLic;
import com.norsator.phone.constance.UrlConstance;
import com.norsator.phone.utils.AddressSelector;
import com.norsator.phone.utils.DateUtils;
import com.norsator.phone.utils.DialogUtils;
import com.hyphenate.chat.EMClient;
import com.morphodata.norsator.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我能带货
 */
@ContentView(R.layout.activity_can_take)
public class CanTakeActivity extends BaseActivity implements AddressSelector.DateCallback {

    private List<String> years = new ArrayList<>();
    private List<String> month = new ArrayList<>();
    private List<String> day = new ArrayList<>();
    /**
     * Holds the four time-of-day labels in display order; canTake turns the selected label into
     * noonType by comparing its text, not its position.
     */
    private List<String> time = new ArrayList<>();
    /**
     * ids and lics are filled together from the same truck beans, so index i in both refers to the
     * same truck and the truck spinner's position picks the truckId.
     */
    private List<String> ids = new ArrayList<>();
    private List<String> lics = new ArrayList<>();
    /**
     * Raw truck beans from the last successful truck-list response; ids and lics are derived from
     * it.
     */
    private List<CarLic.DataBean> data = new ArrayList<>();


    /**
     * Request codes for MapActivity; their values 0 to 3 match the slot index onActivityResult
     * uses in lat_array and lng_array (start place 0, stations 1 to 3).
     */
    private int START_PLACE = 0, STATION1 = 1, STATION2 = 2, STATION3 = 3;


    /**
     * Rebuilt from lat_array and lng_array after every map result, so they stay empty until the
     * first pick and then hold exactly four entries, which may be null for unpicked slots.
     */
    private List<String> lat = new ArrayList<>();
    private List<String> lng = new ArrayList<>();
    /**
     * One slot per place, null until that place is picked on the map; slot 0 being non-null also
     * stops the location listener from overwriting the start address.
     */
    private String lat_array[] = new String[4];
    private String lng_array[] = new String[4];
    /**
     * Address parts per place, starting as "" so canTake's comma-joining still works for places
     * never picked, giving ",,,," for such a slot.
     */
    private String
            start_province = "",
            start_city = "",
            start_district = "",
            start_street = "",
            start_street_number = "",
            start_detail = ""
            , st1_province = "",
            st1_city = "",
            st1_district = "",
            st1_street = "",
            st1_street_number = "",
            st1_detail = ""

            , st2_province = "",
            st2_city = "",
            st2_district = "",
            st2_street = "",
            st2_street_number = "",
            st2_detail = ""


            , st3_province = "",
            st3_city = "",
            st3_district = "",
            st3_street = "",
            st3_street_number = "",
            st3_detail = "";

    @ViewInject(R.id.img_back)
    private ImageView img_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.tv_year)
    private TextView tv_year;
    @ViewInject(R.id.tv_month)
    private TextView tv_month;
    @ViewInject(R.id.tv_day)
    private TextView tv_day;
    @ViewInject(R.id.sp_time)
    private Spinner sp_time;
    @ViewInject(R.id.tv_startPlace)
    private TextView tv_startPlace;
    @ViewInject(R.id.tv_station1)
    private TextView tv_station1;
    @ViewInject(R.id.tv_station2)
    private TextView tv_station2;
    @ViewInject(R.id.tv_station3)
    private TextView tv_station3;
    @ViewInject(R.id.sp_type)
    private Spinner sp_type;
    @ViewInject(R.id.et_fee)
    private EditText et_fee;
    @ViewInject(R.id.et_remark)
    private EditText et_remark;
    @ViewInject(R.id.rel_release)
    private RelativeLayout rel_release;

    @ViewInject(R.id.rel_fail)
    private RelativeLayout rel_fail;
    @ViewInject(R.id.tv_fail)
    private TextView tv_fail;
    @ViewInject(R.id.img_fail)
    private ImageView img_fail;
    /**
     * Created in initView, after getMyCars has only sent its request; onSuccess calls
     * notifyDataSetChanged on it, so this relies on the response arriving after init has finished.
     */
    private ListViewAdapter typeAdapter;
    private ListViewAdapter dayAdapter;

    private LocationClient locationClient;
    /**
     * Last location delivered to myListener; its latitude is zeroed when the fix carries no
     * position.
     */
    private BDLocation mLocation = null;

    @Override
    public void init() {
        // Registers this screen with the application object.
        App.getInstance().addActivity(this);
        tv_title.setText("我能带货");
        // The listener is registered and the options applied before start, so the first fix
        // reaches myListener with address data.
        locationClient = new LocationClient(getApplicationContext());
        //声明LocationClient类
        locationClient.registerLocationListener(myListener);
        //注册监听函数
        initLocation();
        locationClient.start();
        // Sent before initView runs; only the request goes out here, and the truck lists are
        // filled later in the response callback.
        getMyCars();
        initListener();
        initView();
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
//可选，设置定位模式，默认高精度
//LocationMode.Hight_Accuracy：高精度；
//LocationMode. Battery_Saving：低功耗；
//LocationMode. Device_Sensors：仅使用设备；

        option.setCoorType("bd09ll");
//可选，设置返回经纬度坐标类型，默认gcj02
//gcj02：国测局坐标；
//bd09ll：百度经纬度坐标；
//bd09：百度墨卡托坐标；
//海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标

        int span = 1000;
        // A 1000 ms interval asks for repeated fixes, but myListener stops the client after the
        // first non-null one.
        option.setScanSpan(span);
//可选，设置发起定位请求的间隔，int类型，单位ms
//如果设置为0，则代表单次定位，即仅定位一次，默认为0
//如果设置非0，需设置1000ms以上才有效

        option.setIsNeedAddress(true);
//可选，设置是否需要地址信息，默认不需要

        option.setOpenGps(true);
//可选，默认false,设置是否使用gps

        option.setLocationNotify(true);
//可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果

        option.setIsNeedLocationDescribe(true);
//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”

        option.setIsNeedLocationPoiList(true);
//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到

        option.setIgnoreKillProcess(false);
//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死

        option.SetIgnoreCacheException(false);
//可选，默认false，设置是否收集CRASH信息，默认收集

        option.setEnableSimulateGps(false);
//可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
        locationClient.setLocOption(option);
    }

    private void initView() {

        // The start_* fields still hold their initial values here, so the start place usually
        // shows empty until a map pick or list change sets it.
        tv_startPlace.setText(start_city + start_district + start_street + start_street_number);
        // Year and month must be set before initDay, because initDay parses tv_year and tv_month
        // as integers.
        initYear();
        initMonth();
        initDay();
        initTime();
        initType();
    }

    private void initListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rel_release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check();
            }
        });

        tv_startPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each place opens the same MapActivity; only the request code tells
                // onActivityResult which slot the result belongs to.
                Intent intent = new Intent(CanTakeActivity.this, MapActivity.class);
                startActivityForResult(intent, START_PLACE);
            }
        });

        tv_station1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CanTakeActivity.this, MapActivity.class);
                startActivityForResult(intent, STATION1);
            }
        });
        tv_station2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CanTakeActivity.this, MapActivity.class);
                startActivityForResult(intent, STATION2);
            }
        });

        tv_station3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CanTakeActivity.this, MapActivity.class);
                startActivityForResult(intent, STATION3);
            }
        });


        // Tapping the failure text calls canTake directly, without the checks that check performs.
        tv_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canTake();
            }
        });

    }

    /**
     * Validates in a fixed order and reports only the first problem: start place, then station 3
     * as the destination, then at least one truck; stations 1 and 2 are optional.
     */
    private void check() {
        // The start text is empty until a map pick, since initView shows the still-empty start_*
        // fields.
        if (tv_startPlace.getText().toString().equals("")) {
            Toast.makeText(this, "请选择出发地", Toast.LENGTH_SHORT).show();


        } else if (tv_station3.getText().toString().equals("")) {
            Toast.makeText(this, "请选择目的地", Toast.LENGTH_SHORT).show();
        } else if (ids.size() == 0) {
            // With no vehicle there is no truckId to send, so adding one is offered again.
            ifaddCar();
        } else {
            canTake();
        }
    }

    /**
     * Backed by lics, which starts empty and is filled when the truck list arrives.
     */
    private void initType() {
        typeAdapter = new ListViewAdapter(this, lics, 1);
        sp_type.setAdapter(typeAdapter);
    }

    private void initTime() {
        time.clear();
        time.add("上午");
        time.add("下午");
        time.add("晚上");
        time.add("不限");
        ListViewAdapter adapter = new ListViewAdapter(this, time, 0);
        sp_time.setAdapter(adapter);
    }

    private void initDay() {
        DateUtils.getDaysByYearMonth(Integer.parseInt(tv_year.getText().toString())
                , Integer.parseInt(tv_month.getText().toString()));

        // Defaults to today's day of the month with no zero padding; the same holds for month and
        // year below.
        tv_day.setText(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "");
        tv_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AddressSelector reports the chosen date through getDate, which writes year,
                // month and day back into the three text views.
                AddressSelector.setDateCallback(CanTakeActivity.this);
                AddressSelector.showDate(CanTakeActivity.this);
            }
        });
    }

    private void initMonth() {
        // Calendar.MONTH is zero-based, so one is added: the first month gives 0 + 1 = "1".
        tv_month.setText(Calendar.getInstance().get(Calendar.MONTH) + 1 + "");
        tv_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressSelector.showDate(CanTakeActivity.this);
                AddressSelector.setDateCallback(CanTakeActivity.this);
            }
        });
    }

    private void initYear() {
        tv_year.setText(Calendar.getInstance().get(Calendar.YEAR) + "");
        tv_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressSelector.showDate(CanTakeActivity.this);
                AddressSelector.setDateCallback(CanTakeActivity.this);
            }
        });
    }

    /**
     * Collects every input into one POST. Address fields are sent as comma-joined parts, while
     * coordinates come from the first and last entries of lat and lng.
     */
    private void canTake() {
        // Joins the shown values with dashes and no padding, so month 3 and day 5 give a date
        // ending in "-3-5".
        String date = tv_year.getText().toString() + "-" + tv_month.getText().toString() + "-" + tv_day.getText().toString();
        String noonType = "";
        // Maps the labels in list order to "1" to "4"; if the selection matched none of them,
        // noonType would stay "".
        if (sp_time.getSelectedItem().toString().equals("上午")) {
            noonType = "1";
        } else if (sp_time.getSelectedItem().toString().equals("下午")) {
            noonType = "2";
        } else if (sp_time.getSelectedItem().toString().equals("晚上")) {
            noonType = "3";
        } else if (sp_time.getSelectedItem().toString().equals("不限")) {
            noonType = "4";
        }


        DialogUtils.showDialog(this);
        RequestParams params = new RequestParams(UrlConstance.CAN_TAKE);
        params.setConnectTimeout(60000);
        // Each place is sent as province, city, district, street and street number joined by
        // commas, in that order.
        params.addBodyParameter("startPlace", start_province + "," + start_city + "," + start_district + "," + start_street + "," + start_street_number);
        params.addBodyParameter("station1", st1_province + "," + st1_city + "," + st1_district + "," + st1_street + "," + st1_street_number);
        params.addBodyParameter("station2", st2_province + "," + st2_city + "," + st2_district + "," + st2_street + "," + st2_street_number);
        params.addBodyParameter("station3", st3_province + "," + st3_city + "," + st3_district + "," + st3_street + "," + st3_street_number);
        params.addBodyParameter("startDate", date);
        params.addBodyParameter("noonType", noonType);
        // The spinner position indexes ids, which holds the same order as lics shown in the
        // spinner.
        params.addBodyParameter("truckId", ids.get(sp_type.getSelectedItemPosition()));
        // An empty fee field sends a fixed text label instead of a number.
        if (et_fee.getText().toString().equals("")) {
            params.addBodyParameter("fee", "面议");
        } else {
            params.addBodyParameter("fee", et_fee.getText().toString());
        }
        params.addBodyParameter("remark", et_remark.getText().toString());
        // After any map result lat and lng have four entries, so index 0 is the start place and
        // the last index is slot 3, the final station; an unpicked slot contributes null here.
        params.addBodyParameter("longitude", lng.get(0));
        params.addBodyParameter("latitude", lat.get(0));
        params.addBodyParameter("destLongitude", lng.get(lng.size() - 1));
        params.addBodyParameter("destLatitude", lat.get(lat.size() - 1));
        // The session token comes from the "user" preferences and is "" if none was saved.
        params.addBodyParameter("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
        params.addBodyParameter("v", "1.0");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BasicBean bean = JSON.parseObject(result, BasicBean.class);
                // SUCCESS closes the screen; FAIL_AUTH logs the chat client out and opens
                // LoginActivity with relogin set, leaving this screen on the stack; any other code
                // only shows a toast.
                if (bean.getCode().equals("SUCCESS")) {
                    Toast.makeText(CanTakeActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                    rel_fail.setVisibility(View.GONE);
                    finish();

                } else if (bean.getCode().equals("FAIL_AUTH")) {
                    EMClient.getInstance().logout(false);
                    Intent intent = new Intent(CanTakeActivity.this, LoginActivity.class);
                    intent.putExtra("relogin", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(CanTakeActivity.this, "系统繁忙", Toast.LENGTH_SHORT).show();
                }
                // The progress dialog opened at the start of canTake is closed on every parsed
                // response and in onError.
                DialogUtils.dismissDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(CanTakeActivity.this, "网络繁忙", Toast.LENGTH_SHORT).show();
                DialogUtils.dismissDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Loads the user's trucks with a GET and rebuilds data, ids and lics from the response,
     * keeping their order aligned, then refreshes the truck spinner.
     */
    private void getMyCars() {
        DialogUtils.showDialog(this);
        RequestParams params = new RequestParams(UrlConstance.TRUCKNUMS);
        params.setConnectTimeout(60000);
        params.addBodyParameter("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
        params.addBodyParameter("v", "1.0");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                CarLic bean = JSON.parseObject(result, CarLic.class);
                if (bean.getCode().equals("SUCCESS")) {


                    // An empty list offers to add a truck, but the lists are still cleared
                    // afterwards, so check will offer it again on release.
                    if (bean.getData().size() == 0) {
                        ifaddCar();
                    }

                    data.clear();
                    ids.clear();
                    lics.clear();
                    data.addAll(bean.getData());
                    for (int i = 0; i < data.size(); i++) {
                        ids.add(data.get(i).getTruckId());
                        lics.add(data.get(i).getLicNum());
                    }

                    // The adapter holds lics itself, so changing the list and notifying is enough
                    // for the spinner to show the new plates.
                    typeAdapter.notifyDataSetChanged();
                    rel_fail.setVisibility(View.GONE);
                } else if (bean.getCode().equals("FAIL_AUTH")) {
                    EMClient.getInstance().logout(false);
                    Intent intent = new Intent(CanTakeActivity.this, LoginActivity.class);
                    intent.putExtra("relogin", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(CanTakeActivity.this, "系统繁忙", Toast.LENGTH_SHORT).show();
                }
                DialogUtils.dismissDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(CanTakeActivity.this, "网络繁忙", Toast.LENGTH_SHORT).show();
                DialogUtils.dismissDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Asks whether to add a truck; confirming opens CertificationActivity2 with "add" set to true,
     * and cancelling just closes the dialog.
     */
    private void ifaddCar() {
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setTitle("是否添加车辆？");
        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(CanTakeActivity.this, CertificationActivity2.class);
                intent.putExtra("add", true);
                startActivity(intent);
            }
        });
        builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builer.create();
        dialog.show();
    }

    /**
     * Accepts any result code and ignores only a null Intent; the request code selects which slot
     * receives the picked address and coordinates.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {

            if (requestCode == START_PLACE) {

                // The shown text joins city, district, street and number with no separators, while
                // the stored parts keep them apart for the request.
                tv_startPlace.setText(data.getStringExtra("city") + data.getStringExtra("district") + data.getStringExtra("street") + data.getStringExtra("street_number"));
                lat_array[0] = data.getStringExtra("lat");
                lng_array[0] = data.getStringExtra("lng");
                start_province = data.getStringExtra("province");
                start_city = data.getStringExtra("city");
                start_district = data.getStringExtra("district");
                start_street = data.getStringExtra("street");
                start_street_number = data.getStringExtra("street_number");
                start_detail = data.getStringExtra("detail");

            } else if (requestCode == STATION1) {
                tv_station1.setText(data.getStringExtra("city") + data.getStringExtra("district") + data.getStringExtra("street") + data.getStringExtra("street_number"));
                lat_array[1] = data.getStringExtra("lat");
                lng_array[1] = data.getStringExtra("lng");
                st1_province = data.getStringExtra("province");
                st1_city = data.getStringExtra("city");
                st1_district = data.getStringExtra("district");
                st1_street = data.getStringExtra("street");
                st1_street_number = data.getStringExtra("street_number");
                st1_detail = data.getStringExtra("detail");

            } else if (requestCode == STATION2) {
                tv_station2.setText(data.getStringExtra("city") + data.getStringExtra("district") + data.getStringExtra("street") + data.getStringExtra("street_number"));
                lat_array[2] = data.getStringExtra("lat");
                lng_array[2] = data.getStringExtra("lng");
                st2_province = data.getStringExtra("province");
                st2_city = data.getStringExtra("city");
                st2_district = data.getStringExtra("district");
                st2_street = data.getStringExtra("street");
                st2_street_number = data.getStringExtra("street_number");
                st2_detail = data.getStringExtra("detail");

            } else if (requestCode == STATION3) {
                tv_station3.setText(data.getStringExtra("city") + data.getStringExtra("district") + data.getStringExtra("street") + data.getStringExtra("street_number"));
                lat_array[3] = data.getStringExtra("lat");
                lng_array[3] = data.getStringExtra("lng");
                st3_province = data.getStringExtra("province");
                st3_city = data.getStringExtra("city");
                st3_district = data.getStringExtra("district");
                st3_street = data.getStringExtra("street");
                st3_street_number = data.getStringExtra("street_number");
                st3_detail = data.getStringExtra("detail");
            }

            // Cleared and refilled from all four slots each time, so lat and lng always reflect
            // every pick made so far, not only the latest one.
            lat.clear();
            lng.clear();

            // Copies every slot including nulls, which keeps positions fixed: index 0 is always
            // the start place and index 3 the last station.
            for (int i = 0; i < lat_array.length; i++) {

                if (lat_array != null) {
                    lat.add(lat_array[i]);
                    lng.add(lng_array[i]);
                }
            }

        }

    }

    /**
     * Handles the first location fix. When the fix has a position and the user has not picked a
     * start place yet, it copies the located province, city, district, street and number into the
     * start_* fields that canTake sends.
     */
    public BDLocationListener myListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                mLocation = location;
                // 4.9E-324 is how Double.MIN_VALUE prints. A fix with that latitude is treated as
                // having no position: coordinates are zeroed and the start_* fields are left
                // unchanged. They are also left as they are once a start place was picked on the map.
                if ((mLocation.getLatitude() + "").equals("4.9E-324")) {
                    mLocation.setLatitude(0);
                    mLocation.setLongitude(0);
                } else if (lat_array[0] == null) {
                    start_province = mLocation.getProvince();
                    start_city = mLocation.getCity();
                    start_district = mLocation.getDistrict();
                    start_street = mLocation.getStreet();
                    start_street_number = mLocation.getStreetNumber();

                }
                // Stopping after the first non-null fix makes the repeating scan effectively a
                // single lookup.
                locationClient.stop();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The listener stops the client only on a fix, so a screen left before one stops it here.
        locationClient.stop();
        super.onDestroy();
    }

    /**
     * Called by AddressSelector with the chosen date; the strings are shown as given and later
     * joined by canTake into startDate.
     */
    @Override
    public void getDate(String year, String month, String day) {
        tv_year.setText(year);
        tv_month.setText(month);
        tv_day.setText(day);
    }
}
