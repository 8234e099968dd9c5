/*
 * Drives the publishing screens under Robolectric against TestServer: the release button on the
 * main tab and on the user's own message list, the cargo and route forms, and the lists where
 * published items appear. Each test signs in with a role and a certification state through
 * TestServer.signIn, then builds activities and acts on them. Small helpers carry the steps: pick
 * walks the map screen and hands its result back, release clicks publish and checks the validation
 * toast, row waits for an adapter to fill, pull fakes a pull gesture, and post writes data
 * straight to the server. TestServer.down makes requests fail until TestServer.fresh is called
 * again.
 */
package com.norsator.phone.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.morphodata.norsator.R;
import com.norsator.phone.TestServer;
import com.norsator.phone.constance.UrlConstance;
import com.norsator.phone.utils.DialogUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The release button, publishing cargo and routes, and my published messages. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    @Before
    public void setUp() {
        // Every test starts from TestServer.fresh().
        // withoutNetworkTheRouteFormLetsGoOfItsLoadingDialog, for instance, expects the vehicle
        // owner's single truck, even though publishRoute posts a second one.
        TestServer.fresh();
    }

    /** Taps a place field, picks in MapActivity (keyword null: the device's place) and hands the result back. */
    private static void pick(Activity caller, int field, String keyword) {
        // The click should start MapActivity. Its Intent is taken from the queue and used twice:
        // to build the map screen, and at the end to deliver the result as the answer to that
        // request.
        caller.findViewById(field).performClick();
        Intent request = shadowOf(caller).getNextStartedActivity();
        final MapActivity map = Robolectric.buildActivity(MapActivity.class, request).setup().get();
        final TextView detail = (TextView) map.findViewById(R.id.tv_location_detail);
        // Both paths wait until the map shows an address detail, so the device's place is known
        // before confirming or searching.
        TestServer.waitFor("the first fix", () -> detail.length() > 0);
        if (keyword == null) {
            map.findViewById(R.id.btn_sure).performClick();
        } else {
            type(map, R.id.et_search, keyword);
            map.findViewById(R.id.img_search).performClick();
            // Idling the main looper lets the search results dialog show, so getLatestDialog finds
            // it; the first result row is then clicked.
            shadowOf(Looper.getMainLooper()).idle();
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_search_result)).performItemClick(null, 0, 0);
            // Choosing a search result closes the map by itself, so this path waits for
            // isFinishing instead of pressing btn_sure.
            TestServer.waitFor("the search pick", map::isFinishing);
        }
        ShadowActivity shadow = shadowOf(map);
        // The map's result code and Intent are fed back through receiveResult, which runs the
        // caller's onActivityResult with the original request; publishCargo then reads the picked
        // address from the tapped field.
        shadowOf(caller).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }

    /**
     * Clicks publish and requires the latest toast to be the given message. The tests pass the
     * message for the first unmet check to walk the form's checks in order.
     */
    private static void release(Activity activity, String toast) {
        activity.findViewById(R.id.rel_release).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The class of the next screen started, or null. */
    private static Class<?> next(Activity activity) throws Exception {
        // getNextStartedActivity removes the Intent it returns, so each call looks at a different
        // start, and repeated calls drain the queue.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Row i (after the list's own header rows) as the list draws it, once it has more than i rows. */
    private static View row(final ListView list, final int headers, final int i) {
        // Waits until the adapter holds at least headers + i + 1 items. For row(nearby, 2, 1) that
        // is four items, and position 3 is returned.
        TestServer.waitFor("row " + i, () -> list.getAdapter() != null && list.getAdapter().getCount() > headers + i);
        // The adapter builds the row with no recycled view, instead of the row being taken from
        // the on-screen children, so a row that is not laid out can still be read.
        return list.getAdapter().getView(headers + i, null, list);
    }

    /** Scrolls to the top or bottom and drags 100dp down or up. */
    private static void pull(PullToRefreshListView list, boolean down) {
        ListView rows = list.getRefreshableView();
        // Makes one 300px scroll per row, toward the top for a pull down or the bottom for a pull
        // up, to bring the list to that end before the gesture.
        for (int i = 0; i < rows.getCount(); i++) {
            rows.scrollListBy(down ? -300 : 300);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The drag ends 100dp below or above its start at y 200. At density 1.0 a pull down moves
        // from 200 to 300, and a pull up from 200 to 100.
        float y = 200 + 100 * list.getResources().getDisplayMetrics().density * (down ? 1 : -1);
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp: the list sees a press at y 200, a single move to
        // y, and a release there.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** Posts a form to the server as the app does. */
    private static void post(String url, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        // params alternate name and value, so its length must be even, and only the values are
        // URL-encoded. For ("v", "1.0", "type", "4") the body is v=1.0&type=4.
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // Any reply body that does not contain SUCCESS fails the test.
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("SUCCESS"));
    }

    @Test
    public void releaseButtonFollowsRoleAndCertif() throws Exception {
        TestServer.signIn(TestServer.CARGO_OWNER, "0", "Y");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Each case is a role, a certification state, and the screen the button must start, or
        // null when no screen may start. The failure message, such as "0N", names the case.
        Object[][] cases = {{"0", "Y", ReleaseGoods2Activity.class}, {"1", "Y", CanTakeActivity.class},
                {"0", "N", IdentifyDetailsActivity.class}, {"1", "N", IdentifyDetailsActivity.class},
                {"0", "W", null}, {"1", "W", null}, {"-1", "Y", null}};
        for (Object[] c : cases) {
            TestServer.signIn(TestServer.CARGO_OWNER, (String) c[0], (String) c[1]);
            // Draining leftover starts and resetting toasts keeps the previous case's screen or
            // toast from being read as this case's result.
            while (next(main) != null) {
                // 丢掉之前打开的页面
            }
            ShadowToast.reset();
            main.findViewById(R.id.img_release_main).performClick();
            assertEquals(c[0] + "" + c[1], c[2], next(main));
            // Only the W state shows the wait-for-review toast; every other case must show no
            // toast.
            assertEquals(c[1].equals("W") ? "请等待审核通过" : null, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void publishCargo() {
        TestServer.signIn(TestServer.CARGO_OWNER, "0", "Y");
        // 打开时没网，取不到运输类型
        TestServer.down();
        ReleaseGoods2Activity form = Robolectric.buildActivity(ReleaseGoods2Activity.class).setup().get();
        Spinner type = (Spinner) form.findViewById(R.id.sp_type);
        // The form stays open after its type request failed; the transport types are checked again
        // further down, after the server is back.
        TestServer.waitFor("网络出错", () -> "网络出错".equals(ShadowToast.getTextOfLatestToast()));
        TestServer.fresh();

        // Each release call expects the first unmet check. Here the order is start place,
        // destination, weight, then start and destination differing.
        release(form, "请选择出发地");
        pick(form, R.id.tv_startPlace, "环北货车停车场");
        assertEquals("杭州市拱墅区环城北路208号", text(form.getWindow().getDecorView(), R.id.tv_startPlace));
        release(form, "请选择目的地");
        pick(form, R.id.tv_destination, "环北货车停车场");
        type(form, R.id.et_goodType, "海鲜");
        release(form, "请输入货物重量");
        type(form, R.id.et_weight, "2");
        type(form, R.id.et_volume, "5");
        // Both places came from the same search, so once weight and volume are filled the equality
        // check fires. The destination is then picked again at another place.
        release(form, "出发地与目的地不可相同");
        pick(form, R.id.tv_destination, "九堡物流园");

        form.findViewById(R.id.tv_day).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 0 is January; the list row below shows this date as
        // 2027-1-9.
        date.updateDate(2027, 0, 9);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) form.findViewById(R.id.sp_time)).setSelection(2);
        release(form, "请选择运输类型");
        // Waits for all five transport types before choosing one; item 3 shows later as 冷藏车 in the
        // vehicle owner's list.
        TestServer.waitFor("the transport types", () -> type.getAdapter() != null && type.getAdapter().getCount() == 5);
        type.setSelection(3);
        type(form, R.id.et_remark, "冷链");
        // 没网时发布：加载框关掉，可以再发
        TestServer.down();
        form.findViewById(R.id.rel_release).performClick();
        TestServer.waitFor("网络出错", () -> "网络出错".equals(ShadowToast.getTextOfLatestToast()));
        // DialogUtils.dialog is a shared static, so null here means the failed publish let go of
        // its loading dialog.
        assertNull(DialogUtils.dialog);
        TestServer.fresh();
        form.findViewById(R.id.rel_release).performClick();
        TestServer.waitFor("发布成功", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful publish closes the form.
        assertTrue(form.isFinishing());

        // 车主附近的货源：最近的一条就是它
        TestServer.signIn(TestServer.VEHICLE_OWNER, "1", "Y");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ListView nearby = ((PullToRefreshListView) main.findViewById(R.id.HuoyuanList)).getRefreshableView();
        // The nearby list has two header rows, and the cargo just published is expected as the
        // second item after them.
        View cargo = row(nearby, 2, 1);
        assertEquals("杭州市拱墅区", text(cargo, R.id.load_text));
        assertEquals("杭州市上城区", text(cargo, R.id.unload_text));
        assertEquals("2027-1-9 晚上", text(cargo, R.id.load_time_detail));
        assertEquals("冷藏车", text(cargo, R.id.property_car_type));
        assertEquals("2.8km", text(cargo, R.id.tv_distance));

        // 货主的 我的发布
        TestServer.signIn(TestServer.CARGO_OWNER, "0", "Y");
        ReleaseMessageActivity mine = Robolectric.buildActivity(ReleaseMessageActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.lv_release_message)).getRefreshableView();
        // Waits for at least four items after the single header, then reads adapter position 1,
        // the first item, which must be the cargo just published.
        row(list, 1, 3);
        assertEquals("海鲜", text(list.getAdapter().getView(1, null, list), R.id.tv_name_value));
    }

    @Test
    public void publishRoute() throws Exception {
        TestServer.signIn(TestServer.VEHICLE_OWNER, "1", "Y");
        // Adds a second truck straight through the server. The form's truck spinner must then show
        // two entries, and item 1 is the new truck 浙B54321, as the list at the end confirms.
        post(UrlConstance.ADDTRUCK, "token", TestServer.VEHICLE_OWNER, "v", "1.0", "type", "4", "num", "浙B54321",
                "bear", "8", "capacity", "30");
        CanTakeActivity form = Robolectric.buildActivity(CanTakeActivity.class).setup().get();
        Spinner trucks = (Spinner) form.findViewById(R.id.sp_type);
        TestServer.waitFor("the trucks", () -> trucks.getAdapter().getCount() == 2);

        release(form, "请选择出发地");
        // A null keyword takes the device's own place as the start.
        pick(form, R.id.tv_startPlace, null);
        pick(form, R.id.tv_station1, "恒通汽车修理厂");
        release(form, "请选择目的地");
        // Picking tv_station3 satisfies the destination check. The detail screen later shows this
        // address as the destination.
        pick(form, R.id.tv_station3, "萧山货运停车场");
        trucks.setSelection(1);
        type(form, R.id.et_remark, "顺路带货");
        form.findViewById(R.id.rel_release).performClick();
        TestServer.waitFor("发布成功", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.isFinishing());

        // 货主附近的线路，点开看途经站
        TestServer.signIn(TestServer.CARGO_OWNER, "0", "Y");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        PullToRefreshListView nearby = (PullToRefreshListView) main.findViewById(R.id.HuoyuanList);
        View route = row(nearby.getRefreshableView(), 2, 0);
        assertEquals("杭州市西湖区", text(route, R.id.load_text));
        assertEquals("杭州市萧山区", text(route, R.id.unload_text));
        assertEquals("运费 面议", text(route, R.id.request_text));
        assertEquals("0m", text(route, R.id.tv_distance));
        // Position 2 is the first item after the two header rows, the same row read above.
        nearby.getRefreshableView().performItemClick(route, 2, 2);
        Intent open = shadowOf(main).getNextStartedActivity();
        LookingDetailActivity detail = Robolectric.buildActivity(LookingDetailActivity.class, open).setup().get();
        // The form's tv_station1 address appears in the detail screen's tv_station2. With no
        // middle station, the lin_station3 block is hidden.
        TextView station1 = (TextView) detail.findViewById(R.id.tv_station2);
        TestServer.waitFor("the route detail", () -> station1.length() > 0);
        assertEquals("浙江省杭州市拱墅区上塘路512号", station1.getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.lin_station3).getVisibility());
        assertEquals("浙江省杭州市萧山区建设一路66号", text(detail.getWindow().getDecorView(), R.id.tv_destination));

        // 车主的 我的发布
        TestServer.signIn(TestServer.VEHICLE_OWNER, "1", "Y");
        ReleaseMessageActivity mine = Robolectric.buildActivity(ReleaseMessageActivity.class).setup().get();
        View first = row(((PullToRefreshListView) mine.findViewById(R.id.lv_release_message)).getRefreshableView(), 1, 0);
        assertEquals("浙B54321", text(first, R.id.tv_name_value));
        assertEquals("杭州市萧山区", text(first, R.id.tv_unload_place));
    }

    @Test
    public void releasingARouteWithoutATruckOffersToAddOne() {
        TestServer.signIn(TestServer.NEW_USER, "1", "Y");
        CanTakeActivity form = Robolectric.buildActivity(CanTakeActivity.class).setup().get();
        // Opening the form for this user brings up an offer to add a truck, which is declined with
        // the negative button.
        TestServer.waitFor("the offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pick(form, R.id.tv_startPlace, null);
        pick(form, R.id.tv_station3, "萧山货运停车场");
        form.findViewById(R.id.rel_release).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // Publishing must raise a new dialog, not just leave the first one, and the new dialog's
        // title asks whether to add a vehicle.
        assertTrue(again != first && again.isShowing());
        assertEquals("是否添加车辆？", shadowOf(again).getTitle());
    }

    @Test
    public void withoutNetworkTheRouteFormLetsGoOfItsLoadingDialog() {
        TestServer.signIn(TestServer.VEHICLE_OWNER, "1", "Y");
        CanTakeActivity form = Robolectric.buildActivity(CanTakeActivity.class).setup().get();
        Spinner trucks = (Spinner) form.findViewById(R.id.sp_type);
        // Waiting for the single truck also ensures the truck request has finished before the
        // server goes down.
        TestServer.waitFor("the truck", () -> trucks.getAdapter().getCount() == 1);
        pick(form, R.id.tv_startPlace, null);
        pick(form, R.id.tv_station3, "萧山货运停车场");
        TestServer.down();
        form.findViewById(R.id.rel_release).performClick();
        TestServer.waitFor("网络繁忙", () -> "网络繁忙".equals(ShadowToast.getTextOfLatestToast()));
        // This form reports the failure with 网络繁忙, not the cargo form's 网络出错, and must still clear
        // DialogUtils.dialog.
        assertNull(DialogUtils.dialog);
        // opened with no network, the trucks' request fails
        ShadowToast.reset();
        Robolectric.buildActivity(CanTakeActivity.class).setup();
        // The wait ends only once the toast has shown and no loading dialog remains.
        TestServer.waitFor("网络繁忙 without a dialog", () -> "网络繁忙".equals(ShadowToast.getTextOfLatestToast())
                && DialogUtils.dialog == null);
    }

    @Test
    public void myPublishedMessagesArePaged() throws Exception {
        // Adds nine cargoes straight through the server before the list is opened: 货0 to 货8, dated
        // 2027-2-1 to 2027-2-9.
        for (int i = 0; i < 9; i++) {
            post(UrlConstance.RELEASE_GOODS, "token", TestServer.CARGO_OWNER, "v", "1.0",
                    "startPlace", "浙江省,杭州市,西湖区,文三路,259号", "latitude", "30.2815", "longitude", "120.1412",
                    "destination", "浙江省,杭州市,上城区,九环路,16号", "destLatitude", "30.305", "destLongitude", "120.268",
                    "startDate", "2027-2-" + (i + 1), "noonType", "1", "cargoType", "货" + i, "transportType", "1",
                    "volume", "1", "weight", "1", "remark", "");
        }
        TestServer.signIn(TestServer.CARGO_OWNER, "0", "Y");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // Tab 4 holds the button to the user's own messages; idling the looper lets the tab's
        // views be built before the click.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rel_release_message).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ReleaseMessageActivity.class.getName(), open.getComponent().getClassName());
        ReleaseMessageActivity mine = Robolectric.buildActivity(ReleaseMessageActivity.class, open).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.lv_release_message);
        // The newest cargo, 货8, comes first, and the first page fills 11 list positions counting
        // the header.
        assertEquals("货8", text(row(list.getRefreshableView(), 1, 0), R.id.tv_name_value));
        assertEquals(11, list.getRefreshableView().getCount());
        // Pulling up at the bottom loads the next page. Row 11 after the header is then 服装, a
        // cargo the test did not post.
        pull(list, false);
        assertEquals("服装", text(row(list.getRefreshableView(), 1, 11), R.id.tv_name_value));
        pull(list, true);
        // 等第一页时滑一下列表
        list.getRefreshableView().scrollListBy(300);
        // The pull down must bring the list back to the first page's 11 positions, so a refresh
        // replaces the loaded pages instead of adding to them.
        TestServer.waitFor("page 1 again", () -> list.getRefreshableView().getCount() == 11);

        // 发布货源按钮：与主页发布按钮同样的认证规则
        mine.findViewById(R.id.tv_release_goods).performClick();
        assertEquals(ReleaseGoods2Activity.class, next(mine));
        // Only the stored sign-in changes; the same open list screen is clicked for each state.
        TestServer.signIn(TestServer.CARGO_OWNER, "0", "N");
        mine.findViewById(R.id.tv_release_goods).performClick();
        assertEquals(IdentifyDetailsActivity.class, next(mine));
        TestServer.signIn(TestServer.CARGO_OWNER, "0", "W");
        mine.findViewById(R.id.tv_release_goods).performClick();
        assertEquals("请等待审核通过", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vehicleOwnerRoutesAndAFailedPull() throws Exception {
        TestServer.signIn(TestServer.VEHICLE_OWNER, "1", "Y");
        ReleaseMessageActivity mine = Robolectric.buildActivity(ReleaseMessageActivity.class).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.lv_release_message);
        // For a vehicle owner, the list shows a truck plate in the name field, and the button to
        // publish cargo is hidden.
        assertEquals("浙A12345", text(row(list.getRefreshableView(), 1, 1), R.id.tv_name_value));
        assertEquals(View.GONE, mine.findViewById(R.id.tv_release_goods).getVisibility());

        // 登录过期：拉一下去登录，重新登录后还能再拉
        TestServer.signIn("expired", "1", "Y");
        pull(list, true);
        // Under the "expired" sign-in the pull must lead to a started screen.
        // peekNextStartedActivity leaves that Intent in the queue so next can check it is
        // LoginActivity.
        TestServer.waitFor("FAIL_AUTH", () -> shadowOf(mine).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class, next(mine));
        TestServer.signIn(TestServer.VEHICLE_OWNER, "1", "Y");
        pull(list, true);
        // Reading row 1 again shows the list still refreshes after the failed pull.
        row(list.getRefreshableView(), 1, 1);
    }
}
