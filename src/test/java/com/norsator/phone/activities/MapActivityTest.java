/*
 * Robolectric tests of MapActivity used as a place picker for a signed-in cargo owner. open()
 * builds the activity and waits until the first location has a name. The tests then move the
 * picked place by tapping, dragging, typing, choosing a city and searching. They check the text
 * shown and the result intent the activity finishes with. offset() turns a latitude and longitude
 * into a pixel offset from the map centre, so touch events land on a chosen place.
 */
package com.norsator.phone.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.morphodata.norsator.R;
import com.norsator.phone.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * The activity under test; open() replaces it, so after a second open() the earlier activity
     * is no longer reachable.
     */
    private MapActivity map;

    @Before
    public void setUp() {
        TestServer.fresh();
        // Every test here needs a signed-in cargo owner, so this is done once in setUp after the
        // reset.
        TestServer.signIn(TestServer.CARGO_OWNER, "0", "Y");
    }

    /** Opens the picker and waits until the first fix is named. */
    private TextView open() {
        map = Robolectric.buildActivity(MapActivity.class).setup().get();
        final TextView detail = (TextView) map.findViewById(R.id.tv_location_detail);
        TestServer.waitFor("the first fix named", () -> detail.length() > 0);
        return detail;
    }

    private void touch(int action, float x, float y) {
        // Each event uses the same time as both down time and event time.
        long now = SystemClock.uptimeMillis();
        map.findViewById(R.id.bmapView).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Screen offset of a point from the map centre, as the map stand-in draws it. */
    private float[] offset(double lat, double lng) {
        MapStatus status = ((MapView) map.findViewById(R.id.bmapView)).getMap().getMapStatus();
        // Degrees of longitude per pixel at this zoom: at zoom 15, 360 / (256 × 32768) ≈ 4.29e-5,
        // so a point 0.01° east lies about 233 px right of centre.
        double lngPerPx = 360.0 / (256.0 * Math.pow(2, status.zoom));
        // A degree of latitude takes more pixels away from the equator; at about 30.28° the cosine
        // is about 0.864, giving about 3.71e-5 degrees per pixel.
        double latPerPx = lngPerPx * Math.cos(Math.toRadians(status.target.latitude));
        return new float[]{(float) ((lng - status.target.longitude) / lngPerPx),
                (float) (-(lat - status.target.latitude) / latPerPx)};
    }

    @Test
    public void pickByFixTapDragSearchAndCity() {
        TextView detail = open();
        TextView city = (TextView) map.findViewById(R.id.tv_city);
        assertEquals("文三路货运服务站", detail.getText().toString());
        assertEquals("杭州市", city.getText().toString());

        // 点地图：莫干山路加油站
        View mapView = map.findViewById(R.id.bmapView);
        // The map's centre in view pixels, the origin that offset() measures from.
        float cx = mapView.getWidth() / 2f, cy = mapView.getHeight() / 2f;
        float[] d = offset(30.3108, 120.1465);
        touch(MotionEvent.ACTION_DOWN, cx + d[0], cy + d[1]);
        touch(MotionEvent.ACTION_UP, cx + d[0], cy + d[1]);
        TestServer.waitFor("the tapped place", () -> detail.getText().toString().equals("通达莫干山路加油站"));

        // 拖地图：三次定位之后，地图中心移到天目山路
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        d = offset(30.2782, 120.1208);
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        // Moving the finger by minus the offset drags the map so that the point at that offset
        // comes to the centre.
        touch(MotionEvent.ACTION_MOVE, cx - d[0], cy - d[1]);
        touch(MotionEvent.ACTION_UP, cx - d[0], cy - d[1]);
        TestServer.waitFor("the dragged place", () -> detail.getText().toString().equals("鑫程天目山路加油站"));

        // 输入联想
        EditText search = (EditText) map.findViewById(R.id.et_search);
        ListView pre = (ListView) map.findViewById(R.id.lv_pre_search);
        search.setText("加油站");
        // Idling runs the work queued by the text change, after which the suggestion list must be
        // visible with four entries.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, pre.getVisibility());
        assertEquals(4, pre.getAdapter().getCount());

        // 选城市 上海
        city.performClick();
        // The popup's content view is the city ListView itself.
        ListView cities = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        cities.performItemClick(null, 1, 1);
        // A centre latitude above 31 is taken as the sign that the map has moved to the chosen
        // city, before the place name is checked.
        TestServer.waitFor("the city", () -> ((MapView) map.findViewById(R.id.bmapView)).getMap().getMapStatus().target.latitude > 31);
        TestServer.waitFor("the place in Shanghai", () -> detail.getText().toString().equals("沪西加油站"));

        // 搜索
        search.setText("修理厂");
        map.findViewById(R.id.img_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView results = (ListView) dialog.findViewById(R.id.lv_search_result);
        // Exactly one search result is expected for this term in this city.
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        // Picking a result finishes the activity only after the place is resolved, so finishing is
        // polled.
        TestServer.waitFor("the result returned", () -> map.isFinishing());
        ShadowActivity shadow = shadowOf(map);
        Intent data = shadow.getResultIntent();
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("上海市浦东新区川沙路3000号", data.getStringExtra("detail"));
        // lat and lng come back as string extras and are joined here to check both at once.
        assertEquals("31.2,121.65", data.getStringExtra("lat") + "," + data.getStringExtra("lng"));
    }

    @Test
    public void confirmReturnsThePlaceAndCancelNothing() {
        open();
        // Confirming returns the place already shown, so finishing and the result are checked at
        // once, with no wait.
        map.findViewById(R.id.btn_sure).performClick();
        ShadowActivity shadow = shadowOf(map);
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent data = shadow.getResultIntent();
        String[][] parts = {{"province", "浙江省"}, {"city", "杭州市"}, {"district", "西湖区"}, {"street", "文三路"},
                {"street_number", "259号"}, {"detail", "浙江省杭州市西湖区文三路259号"}, {"lat", "30.2815"}, {"lng", "120.1412"}};
        for (String[] part : parts) {
            // Each key doubles as the failure message, so a failed part names itself.
            assertEquals(part[0], part[1], data.getStringExtra(part[0]));
        }

        open();
        map.findViewById(R.id.tv_cancel).performClick();
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(map).getResultCode());
        // Cancel finishes with RESULT_CANCELED and sets no result intent.
        assertNull(shadowOf(map).getResultIntent());
    }

    @Test
    public void searchWaitsForTheFixAndSaysWhenNothingIsFound() {
        // Built with create() only and searched at once, so the search is tried before any
        // location has arrived.
        map = Robolectric.buildActivity(MapActivity.class).create().get();
        EditText search = (EditText) map.findViewById(R.id.et_search);
        search.setText("加油站");
        map.findViewById(R.id.img_search).performClick();
        // The search is refused with a "please wait" toast while no location is known.
        assertEquals("正在定位中,请稍候", ShadowToast.getTextOfLatestToast());

        TestServer.waitFor("the first fix", () -> ((TextView) map.findViewById(R.id.tv_location_detail)).length() > 0);
        search.setText("码头");
        map.findViewById(R.id.img_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无搜索结果", ShadowToast.getTextOfLatestToast());
        // With no results the suggestion list must be empty as well.
        assertEquals(0, ((ListView) map.findViewById(R.id.lv_pre_search)).getAdapter().getCount());
    }
}
