/*
 * End-to-end order tests, run against TestServer, cover both the cargo owner and the vehicle
 * owner. Helpers call the server's HTTP API directly, as another phone would, to create orders,
 * set statuses and post reviews, so a test can set up a state without going through screens. The
 * UI side signs in a role and builds HistoryOrderActivity, LookingDetailActivity, MainTabActivity
 * or MapActivity. It then waits for toasts and status texts through TestServer.waitFor before
 * asserting. Switching roles means signing in again and building a new screen.
 */
package com.norsator.phone.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.morphodata.norsator.R;
import com.norsator.phone.TestServer;
import com.norsator.phone.constance.UrlConstance;
import com.norsator.phone.utils.DialogUtils;
import com.norsator.server.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static com.norsator.phone.TestServer.CARGO_OWNER;
import static com.norsator.phone.TestServer.VEHICLE_OWNER;
import static org.robolectric.Shadows.shadowOf;

/** Orders: book, offer, the states of an order, cancel, call, rate, complain, my reviews. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * The server from fresh(), kept so that statusPressLoading can reach its api.store by
     * reflection.
     */
    private Server server;

    @Before
    public void setUp() {
        server = TestServer.fresh();
        // Granted for every test; cancelAndCallTheOtherParty denies it and grants it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    /** A request to the server as another phone would send it. */
    private static String fetch(String method, String path, String... kv) {
        try {
            // Every request starts with v=1.0, and kv holds name, value pairs; an odd count reads
            // past the end and fails the test.
            StringBuilder q = new StringBuilder("v=1.0");
            for (int i = 0; i < kv.length; i += 2) {
                // Only values are URL-encoded, in UTF-8; names are appended as they are.
                q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            // Parameters always go in the query string, for POST as well; for example fetch("GET",
            // "outbox", "mobile", "13900000077") requests BASE +
            // "outbox?v=1.0&mobile=13900000077".
            HttpURLConnection c = (HttpURLConnection) new URL(UrlConstance.BASE + path + "?" + q).openConnection();
            c.setRequestMethod(method);
            try (InputStream in = c.getInputStream()) {
                // The \A delimiter makes the whole body one token; an empty body throws from
                // next().
                return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
        } catch (Exception e) {
            // Any failure, including an HTTP error status raised by getInputStream, is turned into
            // an AssertionError so the test fails at the call.
            throw new AssertionError(e);
        }
    }

    private static JSONObject api(String method, String path, String... kv) {
        return JSON.parseObject(fetch(method, "api/" + path, kv));
    }

    /** The id of the caller's newest order. */
    private static String newestOrder(String token) {
        // Takes the first entry of page 1, which the history lists newest first, and returns its
        // tradeId.
        return api("GET", "history_order", "token", token, "page", "1")
                .getJSONObject("data").getJSONArray("dataList").getJSONObject(0).getString("tradeId");
    }

    /** Puts an order at the given status (1..9) through the server's rule: it stores the sent status plus one. */
    private static void setStatus(String tradeId, int status) {
        // Because the server stores the sent value plus one, setStatus(id, 7) sends "6"; status 0
        // cannot be set this way, since it would send -1.
        assertEquals("SUCCESS", api("POST", "order_status", "token", CARGO_OWNER,
                "tradeId", tradeId, "status", "" + (status - 1)).getString("code"));
    }

    /** The vehicle owner offers on cargo 1 (status 0) and the order is put at the given status. */
    private static String offer(int status) {
        // The vehicle owner offers truck 1 on cargo 1 for a fee of 800, then reads back the id of
        // the order this creates.
        api("POST", "add_trade", "token", VEHICLE_OWNER, "cargoId", "1", "truckId", "1", "fee", "800");
        String id = newestOrder(VEHICLE_OWNER);
        // At 0 the order is left as created, because setStatus cannot reach 0.
        if (status > 0) {
            setStatus(id, status);
        }
        return id;
    }

    private static void signIn(String token) {
        // Any token other than the cargo owner's signs in as user type "1" with certification "Y".
        TestServer.signIn(token, token.equals(CARGO_OWNER) ? "0" : "1", "Y");
    }

    private static Activity history(String token) {
        signIn(token);
        return Robolectric.buildActivity(HistoryOrderActivity.class).setup().get();
    }

    /** Row i (from 0, newest first) of the order history once it is shown, with the status text if given. */
    private static View row(Activity a, int i, String... status) {
        // Order rows start at child 1 of the list, so row i is child i + 1; only children that are
        // laid out are counted.
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_history_order)).getRefreshableView();
        // Polls until the row exists and, when a status is given, until its text matches, because
        // list loads and reloads are asynchronous.
        TestServer.waitFor("row " + i, () -> lv.getChildCount() > i + 1
                && (status.length == 0 || text(lv.getChildAt(i + 1), R.id.tv_status).equals(status[0])));
        return lv.getChildAt(i + 1);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ActivityController<MainTabActivity> me(String token) {
        signIn(token);
        ActivityController<MainTabActivity> m = Robolectric.buildActivity(MainTabActivity.class).setup();
        ((TabHost) m.get().findViewById(android.R.id.tabhost)).setCurrentTab(4);
        ShadowLooper.idleMainLooper();
        return m;
    }

    private static void waitCount(MainTabActivity m, String count) {
        View user = m.getSupportFragmentManager().findFragmentByTag("我").getView();
        // Both the number and the visible dot are required, since the count text may be set while
        // the dot is still hidden.
        TestServer.waitFor("count " + count, () -> text(user, R.id.tv_orders).equals(count)
                && user.findViewById(R.id.rel_orders).getVisibility() == View.VISIBLE);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks the target class and then builds that activity from the captured intent itself,
        // so its extras reach it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** One status button of the newest order, pressed by one party. */
    private static void step(String token, String button, String after) {
        // Builds a new history screen after signing in as the given party, so row 0 shows that
        // party's view of the newest order.
        Activity a = history(token);
        Button b = (Button) row(a, 0).findViewById(R.id.btn_status);
        assertEquals(button, b.getText().toString());
        b.performClick();
        // The press counts as done only after the success toast; the status text is then polled,
        // because the list reloads after it.
        toast("提交成功！");
        row(a, 0, after);
    }

    private static View popup() {
        // The latest popup window shown on the application, whichever activity opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void setText(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static void toast(String expected) {
        TestServer.waitFor(expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting after a match keeps a later toast() from matching this same toast again.
        ShadowToast.reset();
    }

    /** The detail screen of a route (cargo owner) or cargo (vehicle owner): call, come back, 确定: the order popup. */
    private static View orderPopup(String token, int id) {
        signIn(token);
        ActivityController<LookingDetailActivity> c = Robolectric.buildActivity(LookingDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LookingDetailActivity.class).putExtra("id", id)).setup();
        LookingDetailActivity a = c.get();
        TextView name = (TextView) a.findViewById(R.id.tv_name);
        // the location fix and, for a route, the destination's address parts prefill the form
        TestServer.waitFor("the detail", () -> name.getText().length() > 0
                && (!token.equals(CARGO_OWNER) || !"".equals(ReflectionHelpers.getField(a, "end_city"))));
        a.findViewById(R.id.rel_call).performClick();
        popup().findViewById(R.id.btn_call).performClick();
        // The call intent is consumed here, and the pause and resume that follow play the return
        // from the phone app.
        assertEquals(Intent.ACTION_CALL, shadowOf(a).getNextStartedActivity().getAction());
        c.pause().resume();
        // tv_ok answers the question shown after the call, which opens the order form as the
        // newest popup.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_ok).performClick();
        return popup();
    }

    /** A cargo owner books route 1 through the goods-order popup. */
    private static void book() {
        View form = orderPopup(CARGO_OWNER, 1);
        View submit = form.findViewById(R.id.btn_submit);
        submit.performClick();
        // An empty form is refused first on the goods name.
        toast("请输入货物名称");
        setText(form, R.id.et_goods, "电器");
        setText(form, R.id.et_fee, "1200");
        setText(form, R.id.et_name, "王五");
        setText(form, R.id.et_contact_way, "1390000000");
        submit.performClick();
        // The ten-digit number is refused, and the eleven-digit one is set before the form is
        // submitted again.
        toast("请输入正确联系方式");
        setText(form, R.id.et_contact_way, "13900000009");
        assertEquals("杭州市西湖区文三路259号", text(form, R.id.tv_startPlace));
        assertEquals("上海市普陀区真北路1200号", text(form, R.id.tv_destination));
        // another start, picked in the map
        form.findViewById(R.id.tv_startPlace).performClick();
        // The form's context is the detail activity, which started the map picker for a result.
        Activity detail = (Activity) form.getContext();
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, pick.intent).setup().get();
        TestServer.waitFor("the map's fix", () -> text(map.getWindow().getDecorView(), R.id.tv_location_detail).length() > 0);
        setText(map.getWindow().getDecorView(), R.id.et_search, "萧山");
        map.findViewById(R.id.img_search).performClick();
        // The search result dialog is filled through the main looper, so it is idled before the
        // first result is picked.
        ShadowLooper.idleMainLooper();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_search_result)).performItemClick(null, 0, 0);
        TestServer.waitFor("the pick", map::isFinishing);
        // The map's result is handed back to the detail activity, which writes the new start into
        // the form.
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        assertEquals("杭州市萧山区建设一路66号", text(form, R.id.tv_startPlace));
        submit.performClick();
        // On success a new popup with tv_success becomes the latest popup, replacing the form.
        TestServer.waitFor("the success popup", () -> popup().findViewById(R.id.tv_success) != null);
    }

    @Test
    public void cargoOwnerBooksARoute() {
        book();
        Activity a = history(VEHICLE_OWNER);
        View r = row(a, 0);
        // The booked order shows only city and district of the start picked in the map.
        assertEquals("杭州市萧山区", text(r, R.id.tv_startPlace));
        assertEquals("王五", text(r, R.id.name));
        assertEquals("13900000009", text(r, R.id.tv_mobile));
        assertEquals("订单未生成，待确认", text(r, R.id.tv_status));
        assertEquals("确认", text(r, R.id.btn_status));
        // Row 1 is an order that already existed before the booking, with a different status.
        assertEquals("已确认，待收货", text(row(a, 1), R.id.tv_status));
    }

    @Test
    public void vehicleOwnerOffersOnCargo() {
        View form = orderPopup(VEHICLE_OWNER, 2);
        Spinner license = (Spinner) form.findViewById(R.id.sp_license);
        // The trucks load asynchronously; the form is used only once the plate spinner has a
        // selection.
        TestServer.waitFor("the trucks", () -> license.getSelectedItem() != null);
        assertEquals("厢式货车", ((Spinner) form.findViewById(R.id.sp_type)).getSelectedItem());
        assertEquals("浙A12345", license.getSelectedItem());
        View submit = form.findViewById(R.id.btn_submit);
        submit.performClick();
        // The fee is checked before the driver fields, so the form is refused first on the fee.
        toast("请输入期望运费");
        // the button still answers a tap after a toast
        assertTrue(submit.isClickable());
        setText(form, R.id.et_fee, "900");
        submit.performClick();
        toast("请输入带货人姓名");
        setText(form, R.id.et_driver, "李强");
        setText(form, R.id.et_phonenumber, "13800000002");
        submit.performClick();
        TestServer.waitFor("the success popup", () -> popup().findViewById(R.id.tv_success) != null);

        View r = row(history(CARGO_OWNER), 0);
        assertEquals("李强", text(r, R.id.name));
        // On the cargo owner's side the new order offers 发货 as its next step.
        assertEquals("发货", text(r, R.id.btn_status));
    }

    @Test
    public void vehicleOwnerWithoutTruckIsAskedToAddOne() {
        fetch("POST", "api/send_code", "mobile", "13900000077");
        // The login code is read back from the server's outbox endpoint for that number, so the
        // new user can sign in as a vehicle owner with no truck.
        String code = fetch("GET", "outbox", "mobile", "13900000077");
        String token = api("POST", "login", "mobile", "13900000077", "code", code, "user_type", "1")
                .getJSONObject("data").getString("token");
        View form = orderPopup(token, 1);
        View submit = form.findViewById(R.id.btn_submit);
        setText(form, R.id.et_fee, "900");
        submit.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否添加车辆", shadowOf(ask).getTitle());
        // Declining closes the dialog and starts nothing.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ask.isShowing());
        // the button still answers a tap after the dialog
        assertTrue(submit.isClickable());
        submit.performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A second tap builds a new question dialog instead of reusing the closed one.
        assertTrue(again != ask && again.isShowing());
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Accepting starts CertificationActivity2 with "add" set, read from the application's
        // queue of started activities.
        Intent add = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CertificationActivity2.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra("add", false));
    }

    @Test
    public void orderRunsThroughItsStates() {
        // The count before booking, so that the test passes whatever unfinished orders the server
        // starts with.
        int unfinished = api("GET", "incomplete", "token", CARGO_OWNER).getJSONObject("data").getIntValue("count");
        book();
        ActivityController<MainTabActivity> mc = me(CARGO_OWNER);
        MainTabActivity m = mc.get();
        waitCount(m, "" + (unfinished + 1));
        m.getSupportFragmentManager().findFragmentByTag("我").getView().findViewById(R.id.rel_history_order).performClick();
        Activity a = next(m, HistoryOrderActivity.class);
        assertEquals("订单未生成，待确认", text(row(a, 0), R.id.tv_status));
        // At status 0 the cargo owner, who booked, has no button; only the vehicle owner can
        // confirm.
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.btn_status).getVisibility());
        step(VEHICLE_OWNER, "确认", "已确认，待收货");
        step(CARGO_OWNER, "发货", "已发货，待车主发车");
        step(VEHICLE_OWNER, "发车", "已发车，前往目的地");
        step(VEHICLE_OWNER, "确认到达", "已到达，待对方确认");
        step(CARGO_OWNER, "确认到达", "订单已完成");
        // back on the 我 tab the count follows
        signIn(CARGO_OWNER);
        mc.pause().resume();
        // The same tab activity is only paused and resumed, not rebuilt, so resuming must reload
        // the count back to its starting value.
        waitCount(m, "" + unfinished);
    }

    /** Each status button for each role, under the server's rule (it stores the sent status plus one). */
    @Test
    public void statusButtonsOfBothRoles() {
        // per status: the text, the button (or none) and the status its press leads to
        String[][] cargoOwner = {{"订单未生成，待确认", "发货", "3"}, {"订单未生成，待确认"},
                {"订单已生成，是否发货", "发货", "3"}, {"已发货，待车主发车"}, {"车主已收货,待发车"}, {"车主已发车"},
                {"车主已到达，待确认", "确认到达", "7"}, {"订单已完成", "评价"}, {"订单取消申请中"}, {"订单已取消"}};
        String[][] vehicleOwner = {{"订单未生成，待确认"}, {"订单未生成，待确认", "确认", "2"}, {"已确认，待收货"},
                {"货主已发货，待发车", "发车", "5"}, {"货主已发货，待发车", "发车", "5"}, {"已发车，前往目的地", "确认到达", "6"},
                {"已到达，待对方确认"}, {"订单已完成", "评价"}, {"订单取消申请中"}, {"订单已取消"}};
        String id = offer(0);
        for (int status = 0; status < 10; status++) {
            // the vehicle owner first: an order at 0 can't be put back there
            for (int role = 1; role >= 0; role--) {
                if (status > 0) {
                    // The status is set again for each role, because the other role's press has
                    // already moved it. At 0 nothing is set: the vehicle owner has no button
                    // there, so the order is still 0 when the cargo owner's turn comes.
                    setStatus(id, status);
                }
                String[][] table = role == 0 ? cargoOwner : vehicleOwner;
                String[] expected = table[status];
                Activity a = history(role == 0 ? CARGO_OWNER : VEHICLE_OWNER);
                View r = row(a, 0);
                String what = role + "/" + status;
                assertEquals(what, expected[0], text(r, R.id.tv_status));
                Button b = (Button) r.findViewById(R.id.btn_status);
                assertEquals(what, expected.length == 1 ? View.GONE : View.VISIBLE, b.getVisibility());
                if (expected.length > 2) {
                    assertEquals(what, expected[1], b.getText().toString());
                    b.performClick();
                    // Waits for the status text that the press leads to, read from the same table.
                    row(a, 0, table[Integer.parseInt(expected[2])][0]);
                }
            }
        }
    }

    /** The loading of a status press: an earlier loading's timeout leaves it, back closes it, every answer closes it. */
    @Test
    public void statusPressLoading() {
        offer(0);
        Activity a = history(CARGO_OWNER);
        Button b = (Button) row(a, 0).findViewById(R.id.btn_status);
        // 30 s of main-looper time pass before the press, so the list's loading is already 30 s
        // old.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Dialog loading;
        // The press and a further 31 s pass while the test holds the monitor of the server's
        // api.store, reached by reflection. That makes the list's loading 61 s old and the press's
        // 31 s, and the answer is awaited only after the block.
        synchronized (ReflectionHelpers.getField(ReflectionHelpers.getField(server, "api"), "store")) {
            // the server is slow: the list's loading (closed) times out at 60 s, the press's stays
            b.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            loading = DialogUtils.dialog;
            assertTrue(loading != null && loading.isShowing());
            // Back closes the press's loading, but the request goes on: its success toast and
            // status still arrive.
            loading.onBackPressed();
        }
        toast("提交成功！");
        row(a, 0, "已发货，待车主发车");
        // the reload after the answer shows a loading again
        assertNotSame(loading, ShadowDialog.getLatestDialog());

        // a log-in that has expired: the loading closes as log-in opens
        TestServer.signIn("expired", "0", "Y");
        row(a, 0).findViewById(R.id.btn_cancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor("log-in", () -> shadowOf(a).peekNextStartedActivity() != null);
        // When log-in opens, the latest dialog, the cancel request's loading, must already be
        // closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancelAndCallTheOtherParty() {
        Activity a = history(CARGO_OWNER);
        View r = row(a, 0);
        // With the permission denied, the contact button shows a toast and starts no call.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        r.findViewById(R.id.btn_contact).performClick();
        toast("电话权限被禁止，请手动开启");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        r.findViewById(R.id.btn_contact).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());

        // 取消 in the dialog leaves the order and its button as they were
        r.findViewById(R.id.btn_cancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining the cancel question leaves the button clickable, so it can be pressed again at
        // once.
        assertTrue(r.findViewById(R.id.btn_cancel).isClickable());
        r.findViewById(R.id.btn_cancel).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否取消订单", shadowOf(ask).getTitle());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming moves the order to the cancel-requested status, which the reloaded row shows.
        row(a, 0, "订单取消申请中");
    }

    @Test
    public void rateAFinishedOrderOnce() {
        offer(7);
        // Two finished orders, so a second row is left to rate after the first one.
        offer(7);
        Activity a = history(CARGO_OWNER);
        Button b = (Button) row(a, 0).findViewById(R.id.btn_status);
        assertEquals("评价", b.getText().toString());
        // closing the popup leaves the order to rate
        b.performClick();
        popup().findViewById(R.id.img_cancel).performClick();
        assertTrue(b.isClickable());
        b.performClick();
        popup().findViewById(R.id.img_bad).performClick();
        popup().findViewById(R.id.rel_submit).performClick();
        toast("评价成功！");
        assertEquals("已评价", b.getText().toString());
        // After a rating the button changes its text and stops taking taps.
        assertFalse(b.isClickable());
        // shown again, it still can't be rated
        b = (Button) row(history(CARGO_OWNER), 0).findViewById(R.id.btn_status);
        assertEquals("已评价", b.getText().toString());
        assertFalse(b.isClickable());

        // another order's popup opens with 好评 selected, and sends 好评
        b = (Button) row(a, 1).findViewById(R.id.btn_status);
        b.performClick();
        popup().findViewById(R.id.rel_submit).performClick();
        toast("评价成功！");
        // The submitted review is read back through the API, and "1" is the type stored when the
        // default choice is sent.
        assertEquals("1", api("GET", "history_order", "token", CARGO_OWNER, "page", "1")
                .getJSONObject("data").getJSONArray("dataList").getJSONObject(1).getString("evaluateType"));
    }

    @Test
    public void complainAboutAnOrder() {
        Activity a = history(CARGO_OWNER);
        row(a, 0).findViewById(R.id.btn_complain).performClick();
        ComplainActivity c = next(a, ComplainActivity.class);
        assertEquals(newestOrder(CARGO_OWNER), c.getIntent().getStringExtra("id"));
        c.findViewById(R.id.tv_submit).performClick();
        toast("请输入投诉原因");
        setText(c.getWindow().getDecorView(), R.id.et_suggestion, "司机晚到了两个小时");
        c.findViewById(R.id.tv_submit).performClick();
        toast("提交成功");
        assertTrue(c.isFinishing());
    }

    @Test
    public void myReviewsGoodAndBad() {
        // the vehicle owner has one good review from the seed; two more orders rated bad and one good
        for (String type : new String[]{"2", "1", "2"}) {
            // Each round finishes a new order with a review of the given type. With the one good
            // review from before, this gives two good and two bad reviews.
            offer(7);
            api("POST", "tocomment", "token", CARGO_OWNER, "tradeId", newestOrder(CARGO_OWNER), "evaluateType", type);
        }
        MainTabActivity m = me(VEHICLE_OWNER).get();
        m.getSupportFragmentManager().findFragmentByTag("我").getView().findViewById(R.id.rel_my_comment).performClick();
        MyCommentActivity c = next(m, MyCommentActivity.class);
        ViewPager pager = (ViewPager) c.findViewById(R.id.vp_comment);
        View good = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        View bad = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        ListView goodList = ((PullToRefreshListView) good.findViewById(R.id.lv_comment)).getRefreshableView();
        ListView badList = ((PullToRefreshListView) bad.findViewById(R.id.lv_comment)).getRefreshableView();
        // Three children per list means two reviews plus the leading child, which row() in this
        // class also skips.
        TestServer.waitFor("the reviews", () -> goodList.getChildCount() == 3 && badList.getChildCount() == 3);
        assertEquals("好评", text(goodList.getChildAt(1), R.id.tv_comment));
        c.findViewById(R.id.rel_bad_comment).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("差评", text(badList.getChildAt(1), R.id.tv_comment));
        assertEquals("杭州市西湖区", text(badList.getChildAt(1), R.id.tv_start));
        // no more pages
        PullToRefreshListView ptr = (PullToRefreshListView) bad.findViewById(R.id.lv_comment);
        // 200 dp in pixels for this display, the drag length used below.
        float d = 200 * c.getResources().getDisplayMetrics().density;
        // The finger goes down 200 dp below where it is lifted, an upward drag at the list's end.
        // That asks for the next page, and the answer is the "no more" toast.
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, d + 10, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 10, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 10, 0));
        toast("暂无更多");
    }
}
