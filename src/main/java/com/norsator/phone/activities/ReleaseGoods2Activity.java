/*
 * Collects a freight listing and posts it to the release endpoint: start and end addresses picked
 * on a map screen, a date, a time-of-day slot, a transport type, cargo type, weight, volume and a
 * remark. init() wires the click handlers, fills the date fields with today, loads the fixed time
 * slots and fetches transport types from the server. Picked addresses return through
 * onActivityResult into the start_* and end_* fields, and picked dates return through getDate.
 * check() validates the form before release() builds and sends the request. Both network calls
 * send the stored token and open the login screen when the server answers FAIL_AUTH.
 */
package com.norsator.phone.activities;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norsator.phone.App;
import com.norsator.phone.adapter.ListViewAdapter;
import com.norsator.phone.base.BaseActivity;
import com.norsator.phone.beans.BasicBean;
import com.norsator.phone.beans.TransportType;
import com.norsator.phone.constance.UrlConstance;
import com.norsator.phone.utils.AddressSelector;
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

@ContentView(R.layout.activity_release_goods2)
public class ReleaseGoods2Activity extends BaseActivity implements AddressSelector.DateCallback {

    @ViewInject(R.id.sp_time)
    private Spinner sp_time;
    @ViewInject(R.id.sp_type)
    private Spinner sp_type;
    @ViewInject(R.id.img_back)
    private ImageView img_back;
    @ViewInject(R.id.rel_release)
    private RelativeLayout rel_release;
    @ViewInject(R.id.tv_startPlace)
    private TextView tv_startPlace;
    @ViewInject(R.id.tv_destination)
    private TextView tv_destination;
    @ViewInject(R.id.tv_year)
    private TextView tv_year;
    @ViewInject(R.id.tv_month)
    private TextView tv_month;
    @ViewInject(R.id.tv_day)
    private TextView tv_day;
    @ViewInject(R.id.tv_fail)
    private TextView tv_fail;
    @ViewInject(R.id.et_remark)
    private EditText et_remark;
    @ViewInject(R.id.et_weight)
    private EditText et_weight;
    @ViewInject(R.id.et_volume)
    private EditText et_volume;
    @ViewInject(R.id.et_goodType)
    private EditText et_goodType;
    @ViewInject(R.id.rel_fail)
    private RelativeLayout rel_fail;
    @ViewInject(R.id.img_fail)
    private ImageView img_fail;
    private ListViewAdapter dayAdapter;

    private List<String> years = new ArrayList<>();
    private List<String> month = new ArrayList<>();
    private List<String> day = new ArrayList<>();
    private List<String> time = new ArrayList<>();
    private List<String> transportTypeLabels = new ArrayList<>();
    private List<String> transportTypes = new ArrayList<>();
    /**
     * Request codes for MapActivity; onActivityResult uses them to tell whether a result belongs
     * to the start point or the destination.
     */
    private int START_PLACE = 0;
    private int DESTINATION = 1;
    /**
     * Coordinates and address parts of the picked start point, written by onActivityResult; they
     * stay empty strings until a point is picked.
     */
    private String lat_start = "";
    private String lng_start = "";
    private String lat_destination = "";
    private String lng_destination = "";
    private String start_province = "";
    private String start_city = "";
    private String start_district = "";
    private String start_street = "";
    private String start_street_number = "";
    /**
     * start_detail and end_detail are only read in check(), where equal values reject the listing.
     */
    private String start_detail = "";
    private String end_province = "";
    private String end_city = "";
    private String end_district = "";
    private String end_street = "";
    private String end_street_number = "";
    private String end_detail = "";

    @Override
    public void init() {
        // Registers this screen with the application object.
        App.getInstance().addActivity(this);
        initView();
    }

    private void initView() {

        // Tapping the start field opens the map screen; its answer comes back to onActivityResult
        // with request code START_PLACE.
        tv_startPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReleaseGoods2Activity.this, MapActivity.class);
                startActivityForResult(intent, START_PLACE);
            }
        });

        tv_destination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReleaseGoods2Activity.this, MapActivity.class);
                startActivityForResult(intent, DESTINATION);
            }
        });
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
        // Tapping the failure text calls release() directly, without going through check().
        tv_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                release();
            }
        });
        // The date fields and time slots are filled synchronously. getTransportType only starts a
        // request, so the type spinner stays empty until the response arrives.
        initYear();
        initMonth();
        initDay();
        initTime();
        getTransportType();
    }

    /**
     * Tests run in a fixed order and stop at the first problem, showing one toast. For example,
     * with both places chosen but the cargo type empty, only the cargo-type message appears.
     * release() runs only when every test passes.
     */
    private void check() {
        if (tv_startPlace.getText().toString().equals(""))
            Toast.makeText(this, "请选择出发地", Toast.LENGTH_SHORT).show();
        else if (tv_destination.getText().toString().equals(""))
            Toast.makeText(this, "请选择目的地", Toast.LENGTH_SHORT).show();
        else if (et_goodType.getText().toString().equals(""))
            Toast.makeText(this, "请输入货物类型", Toast.LENGTH_SHORT).show();
        else if (et_weight.getText().toString().equals(""))
            Toast.makeText(this, "请输入货物重量", Toast.LENGTH_SHORT).show();
        else if (et_volume.getText().toString().equals(""))
            Toast.makeText(this, "请输入货物体积", Toast.LENGTH_SHORT).show();
        else if (start_detail.equals(end_detail)){
            Toast.makeText(this, "出发地与目的地不可相同", Toast.LENGTH_SHORT).show();
        }else if (sp_type.getSelectedItemPosition() < 0){
            // The transport types did not come when the screen opened; they are asked for again.
            Toast.makeText(this, "请选择运输类型", Toast.LENGTH_SHORT).show();
            getTransportType();
        }else
            release();
    }

    /**
     * Builds a new adapter from the current labels each time types arrive, so a repeated fetch
     * replaces the spinner's contents.
     */
    private void initType() {
        ListViewAdapter adapter = new ListViewAdapter(this, transportTypeLabels, 1);
        sp_type.setAdapter(adapter);
    }

    /**
     * Fills transportTypeLabels (labels shown in the spinner) and transportTypes (values sent to the server) as
     * parallel lists. Index i in one matches index i in the other, which release() relies on when
     * it reads the spinner position.
     */
    private void getTransportType() {
        RequestParams params = new RequestParams(UrlConstance.TRANSPORT_TYPE);
        // Sixty-second connect timeout. The token is read from the "user" preferences and is an
        // empty string when none is stored.
        params.setConnectTimeout(60 * 1000);
        params.addBodyParameter("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
        params.addBodyParameter("v", "1.0");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                TransportType bean = JSON.parseObject(result, TransportType.class);
                if (bean.getCode().equals("SUCCESS")) {
                    // Both lists are cleared before refilling, so a second successful fetch does
                    // not duplicate entries or break the index pairing.
                    transportTypeLabels.clear();
                    transportTypes.clear();
                    for (int i = 0; i < bean.getData().size(); i++) {
                        transportTypeLabels.add(bean.getData().get(i).getTransportType());
                        transportTypes.add(bean.getData().get(i).getValue());
                    }
                    initType();
                    // A successful load hides the failure panel.
                    rel_fail.setVisibility(View.GONE);
                } else if (bean.getCode().equals("FAIL_AUTH")) {
                    // On FAIL_AUTH the chat client session is logged out and the login screen is
                    // opened with the relogin flag set.
                    EMClient.getInstance().logout(false);
                    Intent intent = new Intent(ReleaseGoods2Activity.this, LoginActivity.class);
                    intent.putExtra("relogin", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(ReleaseGoods2Activity.this, "系统繁忙", Toast.LENGTH_SHORT).show();
                }
                // Runs after every parsed response, whichever code the server returned.
                DialogUtils.dismissDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error the lists keep whatever they held before.
                Toast.makeText(ReleaseGoods2Activity.this, "网络出错", Toast.LENGTH_SHORT).show();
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
     * The label texts matter: release() turns the selected text into a noonType code by exact
     * string comparison.
     */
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
        // Prefills today's day of month; a pick from the date picker later overwrites it through
        // getDate.
        tv_day.setText(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "");
        tv_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AddressSelector keeps the callback statically, so each tap registers this
                // activity again before the picker is used.
                AddressSelector.setDateCallback(ReleaseGoods2Activity.this);
                AddressSelector.showDate(ReleaseGoods2Activity.this);
            }
        });
    }

    private void initMonth() {
        // Calendar.MONTH counts from zero, hence the +1. The int addition runs before the string
        // concatenation, so January gives 0 + 1 = 1 and then "1".
        tv_month.setText(Calendar.getInstance().get(Calendar.MONTH) + 1 + "");
        tv_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The year, month and day fields all open the same picker, and getDate overwrites
                // all three at once.
                AddressSelector.showDate(ReleaseGoods2Activity.this);
                AddressSelector.setDateCallback(ReleaseGoods2Activity.this);
            }
        });
    }

    private void initYear() {
        tv_year.setText(Calendar.getInstance().get(Calendar.YEAR) + "");
        tv_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressSelector.showDate(ReleaseGoods2Activity.this);
                AddressSelector.setDateCallback(ReleaseGoods2Activity.this);
            }
        });
    }

    /**
     * Reads every form value at the moment of the call and sends the listing as a POST request.
     */
    private void release() {

        // Joins the three texts with hyphens and no zero padding, so month "3" and day "5" end the
        // string with "-3-5".
        String date = tv_year.getText().toString() + "-" + tv_month.getText().toString() + "-"
                + tv_day.getText().toString();
        // The first through fourth time labels map to "1" through "4". A label matching none of
        // them leaves noonType empty.
        String noonType = "";
        if (sp_time.getSelectedItem().toString().equals("上午"))
            noonType = "1";
        else if (sp_time.getSelectedItem().toString().equals("下午"))
            noonType = "2";
        else if (sp_time.getSelectedItem().toString().equals("晚上"))
            noonType = "3";
        else if (sp_time.getSelectedItem().toString().equals("不限"))
            noonType = "4";

        // The progress dialog shown here is dismissed in both onSuccess and onError.
        DialogUtils.showDialog(this);
        RequestParams params = new RequestParams(UrlConstance.RELEASE_GOODS);
        params.setConnectTimeout(60 * 1000);
        // Address parts are joined with commas in the order province, city, district, street,
        // number. Empty parts keep their slot, so an empty street yields two adjacent commas.
        params.addBodyParameter("startPlace", start_province + "," + start_city + "," + start_district + "," +
                start_street + "," + start_street_number);
        params.addBodyParameter("destination", end_province + "," + end_city + "," + end_district + "," + end_street + ","
                + end_street_number);

        params.addBodyParameter("startDate", date);
        params.addBodyParameter("noonType", noonType);
        params.addBodyParameter("cargoType", et_goodType.getText().toString()); //货物类型
        // The spinner position indexes the parallel value list. check() only reaches release()
        // when that position is not negative.
        params.addBodyParameter("transportType", transportTypes.get(sp_type.getSelectedItemPosition()));
        params.addBodyParameter("volume", et_volume.getText().toString());
        params.addBodyParameter("weight", et_weight.getText().toString());
        params.addBodyParameter("remark", et_remark.getText().toString());
        // Coordinates are sent as the strings the map screen returned, empty if no point was
        // picked.
        params.addBodyParameter("longitude", lng_start);
        params.addBodyParameter("latitude", lat_start);
        params.addBodyParameter("destLongitude", lng_destination);
        params.addBodyParameter("destLatitude", lat_destination);
        params.addBodyParameter("token", getSharedPreferences("user", MODE_PRIVATE).getString("token", ""));
        params.addBodyParameter("v", "1.0");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BasicBean bean = JSON.parseObject(result, BasicBean.class);
                if (bean.getCode().equals("SUCCESS")) {
                    // On success a toast confirms the listing and finish() closes the screen.
                    Toast.makeText(ReleaseGoods2Activity.this, "发布成功", Toast.LENGTH_SHORT).show();
                    finish();
                    rel_fail.setVisibility(View.GONE);
                } else if (bean.getCode().equals("FAIL_AUTH")) {
                    EMClient.getInstance().logout(false);
                    Intent intent = new Intent(ReleaseGoods2Activity.this, LoginActivity.class);
                    intent.putExtra("relogin", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(ReleaseGoods2Activity.this, "系统繁忙", Toast.LENGTH_SHORT).show();
                }
                DialogUtils.dismissDialog();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(ReleaseGoods2Activity.this, "网络出错", Toast.LENGTH_SHORT).show();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without a result intent nothing changes, so any earlier pick stays in place.
        if (data != null) {
            if (requestCode == START_PLACE) {
                // The displayed text joins city, district, street and number without separators
                // and leaves out the province. The province is still kept for the request.
                tv_startPlace.setText(data.getStringExtra("city") + data.getStringExtra("district") + data.getStringExtra("street")
                        + data.getStringExtra("street_number"));
                lat_start = data.getStringExtra("lat");
                lng_start = data.getStringExtra("lng");
                start_province = data.getStringExtra("province");
                start_city = data.getStringExtra("city");
                start_district = data.getStringExtra("district");
                start_street = data.getStringExtra("street");
                start_street_number = data.getStringExtra("street_number");
                // The detail string is used only for the same-place test in check().
                start_detail = data.getStringExtra("detail");
            } else if (requestCode == DESTINATION) {
                // Mirrors the start-point branch for the destination fields.
                tv_destination.setText(data.getStringExtra("city") + data.getStringExtra("district") + data.getStringExtra("street")
                        + data.getStringExtra("street_number"));
                lat_destination = data.getStringExtra("lat");
                lng_destination = data.getStringExtra("lng");
                end_province = data.getStringExtra("province");
                end_city = data.getStringExtra("city");
                end_district = data.getStringExtra("district");
                end_street = data.getStringExtra("street");
                end_street_number = data.getStringExtra("street_number");
                end_detail = data.getStringExtra("detail");
            }

        }
    }

    /**
     * Called by the date picker. It writes the three strings as given, and release() later reads
     * them back from these views.
     */
    @Override
    public void getDate(String year, String month, String day) {
        tv_year.setText(year);
        tv_month.setText(month);
        tv_day.setText(day);
    }
}
