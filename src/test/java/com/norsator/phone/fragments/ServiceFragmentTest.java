package com.norsator.phone.fragments;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.morphodata.norsator.R;
import com.norsator.phone.TestServer;
import com.norsator.phone.activities.MainTabActivity;
import com.norsator.phone.activities.NavigationMapActivity;
import com.norsator.phone.activities.SearchResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceFragmentTest {

    /**
     * Set by serviceTab; started reads it, so serviceTab must run first in a test.
     */
    private MainTabActivity main;

    @Before
    public void setUp() {
        TestServer.fresh();
        TestServer.signIn(TestServer.VEHICLE_OWNER, "1", "Y");
    }

    @After
    public void tearDown() {
        System.clearProperty(LocationClient.PROP_LAT);
        System.clearProperty(LocationClient.PROP_LNG);
    }

    /** The 服务 tab, after its first location fix. */
    private View serviceTab() {
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("服务").getView();
    }

    /**
     * Returns the first queued start of an activity of class cls. getNextStartedActivity consumes
     * each intent it returns, so starts of other classes ahead of it are dropped; returns null
     * when none matches.
     */
    private Intent started(Class<?> cls) {
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().equals(cls.getName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void typingSuggestsPlacesOfTheLocatedCityAndPickingOneSearchesIt() {
        // 站在上海：上海的加油站排在别处的前面
        System.setProperty(LocationClient.PROP_LAT, "31.2500");
        System.setProperty(LocationClient.PROP_LNG, "121.4200");
        View tab = serviceTab();
        EditText search = (EditText) tab.findViewById(R.id.et_search);
        ListView list = (ListView) tab.findViewById(R.id.lv_pre_search);
        search.setText("加油站");
        // Waits until at least two suggestions are shown, since the second one is read and picked
        // below.
        TestServer.waitFor("suggestions", () -> list.getCount() > 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("沪西加油站", list.getItemAtPosition(0));
        String second = (String) list.getItemAtPosition(1);
        // Emptying the query must hide the suggestion list.
        search.setText("");
        assertEquals(View.GONE, list.getVisibility());

        search.setText("加油站");
        // Position 1 is the second suggestion; tapping it must hide the list and start a search
        // for exactly that text.
        list.performItemClick(null, 1, 1);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(second, started(SearchResultActivity.class).getStringExtra("keyWords"));
    }

    @Test
    public void categoryListsNearbyPlacesAndARowOpensThatPlaceOnTheMap() {
        serviceTab().findViewById(R.id.lin_gas_station).performClick();
        Intent search = started(SearchResultActivity.class);
        assertEquals("加油站", search.getStringExtra("keyWords"));
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, search).setup().get();
        ListView rows = ((PullToRefreshListView) result.findViewById(R.id.lv_search_result)).getRefreshableView();
        TestServer.waitFor("places", () -> rows.getCount() > 1);
        // 10 km 内的三个加油站，近的在前；第一行是列表自己的头
        assertEquals(4, rows.getCount());
        assertEquals("加油站", ((TextView) result.findViewById(R.id.tv_title)).getText().toString());

        // Position 1 is the first place below the header row; its intent carries the destination
        // name, and the map screen built from it centres on that place's point.
        rows.performItemClick(null, 1, 1);
        Intent map = shadowOf(result).getNextStartedActivity();
        assertEquals("鑫程天目山路加油站", map.getStringExtra("destination"));
        NavigationMapActivity nav = Robolectric.buildActivity(NavigationMapActivity.class, map).setup().get();
        assertEquals("鑫程天目山路加油站", ((TextView) nav.findViewById(R.id.tv_destination)).getText().toString());
        BaiduMap baiduMap = ((MapView) nav.findViewById(R.id.bmapView)).getMap();
        assertEquals(30.2782, baiduMap.getMapStatus().target.latitude, 1e-6);
        assertEquals(120.1208, baiduMap.getMapStatus().target.longitude, 1e-6);

        // Position 3 is the third and last of the three places.
        rows.performItemClick(null, 3, 3);
        assertEquals("顺路石祥路加油站", shadowOf(result).getNextStartedActivity().getStringExtra("destination"));
    }

    /**
     * Scrolls the list to its end, then fakes a finger moving up by 100 dp (from 200 dp to 100
     * dp). The drag is scaled by the screen density so it has the same length on any display. A
     * pull from the end of the list asks for the next page.
     */
    private static void pullUp(PullToRefreshListView list) {
        ListView rows = list.getRefreshableView();
        while (rows.canScrollList(1)) {
            rows.scrollListBy(100);
        }
        float dp = list.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200 * dp, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 100 * dp, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 100 * dp, 0));
    }

    @Test
    public void pullingUpAppendsTheNextPageUntilThereIsNone() {
        Intent intent = new Intent().putExtra("keyWords", "杭州");
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) result.findViewById(R.id.lv_search_result);
        ListView rows = list.getRefreshableView();
        TestServer.waitFor("the first page", () -> rows.getCount() > 1);
        // 11 rows are the header plus a first page of ten places.
        assertEquals(11, rows.getCount());

        pullUp(list);
        TestServer.waitFor("the second page", () -> rows.getCount() > 11);
        // 10 km 内 15 个地点；最后一行打开最后一个，而不是越界
        assertEquals(16, rows.getCount());
        // Position 15 is the fifteenth place, the last one, counted after the header.
        rows.performItemClick(null, 15, 15);
        assertEquals("半山旅店", shadowOf(result).getNextStartedActivity().getStringExtra("destination"));

        // There is no toast yet, so the empty-page toast awaited below can only come from the
        // third pull.
        assertNull(ShadowToast.getTextOfLatestToast());
        pullUp(list);
        TestServer.waitFor("the empty page", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("暂无搜索结果", ShadowToast.getTextOfLatestToast());
        // The empty page leaves the 16 rows as they were.
        assertEquals(16, rows.getCount());

        // 下拉重来：等第一页时滑一下列表
        while (rows.canScrollList(-1)) {
            rows.scrollListBy(-100);
        }
        // A downward drag of 290 pixels from the top of the list asks for a fresh first page; the
        // scroll right after it happens while that page is loading.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 300, 0));
        rows.scrollListBy(100);
        // Getting 11 rows again shows that the refresh replaced the list rather than appending to
        // it.
        TestServer.waitFor("the first page again", () -> rows.getCount() == 11);
    }

    @Test
    public void aPullBeforeTheFixWaitsForItAndLeavingBeforeItSearchesNothing() {
        // 定位前就上拉：定位后照常给第一页
        Intent intent = new Intent().putExtra("keyWords", "加油站");
        // Only create is run, which keeps the screen short of its location fix when the pull below
        // is made.
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).create().get();
        PullToRefreshListView list = (PullToRefreshListView) result.findViewById(R.id.lv_search_result);
        pullUp(list);
        // Four rows are the header and the three nearby places, the same first page that a search
        // without a pull gives.
        TestServer.waitFor("the first page", () -> list.getRefreshableView().getCount() == 4);

        // 定位前离开：之后不再搜索，也不再提示
        intent.putExtra("keyWords", "码头");
        // This second screen is created and destroyed before the main looper is idled, so any fix
        // it gets can only arrive after destroy.
        Robolectric.buildActivity(SearchResultActivity.class, intent).create().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // No toast means the destroyed screen neither searched nor reported an empty result.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
