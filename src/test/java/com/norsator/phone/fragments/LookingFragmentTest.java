/*
 * Drives the main screen's nearby tab and its search screen through Robolectric against a local
 * test server, reset before every test. The tests sign in as the vehicle owner (user type "1") or
 * the cargo owner (user type "0"). The vehicle owner's list shows nearby cargo, and the cargo
 * owner's shows nearby routes. open() and search() build the screens and store them in the
 * activity and search fields, which the tests and the pull and next helpers then read. Other
 * users' postings are sent as form posts straight to the server. Further areas are the banner,
 * failure and retry handling, paging, and the chat red dot fed through the chat SDK client.
 */
package com.norsator.phone.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.morphodata.norsator.R;
import com.norsator.phone.TestServer;
import com.norsator.phone.activities.BannerDetailActivity;
import com.norsator.phone.activities.CommenSearchActivity;
import com.norsator.phone.activities.LookingDetailActivity;
import com.norsator.phone.activities.MainTabActivity;
import com.norsator.phone.activities.MessageListActivity;
import com.norsator.phone.activities.SecretMessageDetailActivity;
import com.norsator.phone.utils.DialogUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list has two headers, the pull-to-refresh one and the banner, so data row k sits at list
 * position k + 1.
 */
@RunWith(RobolectricTestRunner.class)
public class LookingFragmentTest {

    /**
     * Set by open(), offline() and the pre-location test; next() and pullList() read it, so they
     * must run after one of these.
     */
    private MainTabActivity activity;
    /**
     * Set only by search(); tests use it after calling search() to retype the keyword or read its
     * started activities.
     */
    private CommenSearchActivity search;

    @Before
    public void setUp() {
        // Each test starts from the server's fresh data; tests that need more data post it after
        // this.
        TestServer.fresh();
    }

    /** Opens the main screen (tab 找) for the user and waits for the list to hold rows rows. */
    private ListView open(String token, String userType, int rows) {
        // The third argument is passed the same way in every call here.
        TestServer.signIn(token, userType, "Y");
        activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ListView list = pullList().getRefreshableView();
        // 两个头部：下拉刷新的和轮播图
        TestServer.waitFor("the nearby list", () -> list.getCount() == rows + 2);
        return list;
    }

    private PullToRefreshListView pullList() {
        // Looked up again on each call, so after a tab switch it finds the list view the tab shows
        // then.
        return (PullToRefreshListView) activity.findViewById(R.id.HuoyuanList);
    }

    private static String row(ListView list, int position, int id) {
        // getView with no recycled view builds a fresh row, so positions off screen can be read;
        // the adapter includes the headers, so positions count them.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Intent next() {
        // Removes the intent it returns, so two calls return two different started activities.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void pull(boolean down) {
        // Pulls the tab's current list, found again through pullList().
        pull(pullList(), down);
    }

    private static void pull(PullToRefreshListView view, boolean down) {
        // 从列表顶部下拉，从底部上拉
        ListView list = view.getRefreshableView();
        // Scroll fully to the top for a down-pull or to the bottom for an up-pull first, since the
        // pull only triggers at that end.
        while (list.canScrollList(down ? -1 : 1)) {
            list.scrollListBy(down ? -100 : 100);
        }
        // Down drags 400 px from y = 100 to 500; up drags from 500 to 100; the middle move at 300
        // lets the view see the drag begin.
        float from = down ? 100 : 500;
        float to = down ? 500 : 100;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, (from + to) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, to, 0));
    }

    @Test
    public void bannerPagesOpenTheirDetail() {
        open(TestServer.VEHICLE_OWNER, "1", 3);
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(R.id.cb_looking)).getChildAt(0);
        // Page count three means the banners loaded; at least two laid-out pages are needed before
        // child 1 can be clicked.
        TestServer.waitFor("the banners", () -> pager.getAdapter().getCount() == 3 && pager.getChildCount() >= 2);
        pager.getChildAt(1).performClick();
        Intent intent = next();
        assertEquals(BannerDetailActivity.class.getName(), intent.getComponent().getClassName());
        BannerDetailActivity detail = Robolectric.buildActivity(BannerDetailActivity.class, intent).setup().get();
        assertEquals("认证车主更放心", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        // Child 1 is the second banner, whose detail page loads the second banner page into the
        // web view.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/banner/2.html"));
    }

    @Test
    public void vehicleOwnerSeesNearbyCargoNearestFirst() {
        ListView list = open(TestServer.VEHICLE_OWNER, "1", 3);
        assertEquals("附近货源", ((TextView) activity.findViewById(R.id.tv_know_title)).getText().toString());
        // Positions 2 to 4 are the three cargo rows, ordered by distance so the first loads
        // nearest.
        assertEquals("杭州市西湖区", row(list, 2, R.id.load_text));
        assertEquals("杭州市拱墅区", row(list, 3, R.id.load_text));
        assertEquals("杭州市萧山区", row(list, 4, R.id.load_text));
        // performItemClick goes by the position and id arguments; position 3 is the second cargo,
        // whose id is 2.
        list.performItemClick(list.getChildAt(0), 3, 3);
        Intent intent = next();
        assertEquals(LookingDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("id", 0));
    }

    @Test
    public void cargoOwnerSeesNearbyRoutes() {
        // The cargo owner sees two nearby routes, so the list waits for four rows.
        ListView list = open(TestServer.CARGO_OWNER, "0", 2);
        assertEquals("附近带货人", ((TextView) activity.findViewById(R.id.tv_know_title)).getText().toString());
        assertEquals("杭州市拱墅区", row(list, 2, R.id.load_text));
        assertEquals("宁波市北仑区", row(list, 3, R.id.unload_text));
        // Position 3 is the second route, carrying id 2.
        list.performItemClick(list.getChildAt(0), 3, 3);
        assertEquals(2, next().getIntExtra("id", 0));
    }

    @Test
    public void pullingPagesUntilTheLast() throws Exception {
        // 货主再发 8 条货源：共 11 条，一页 10 条
        releaseCargoToShanghai(8);
        ListView list = open(TestServer.VEHICLE_OWNER, "1", 10);
        pull(false);
        // Thirteen rows: two headers, the ten from page one and the one cargo from page two.
        TestServer.waitFor("page 2", () -> list.getCount() == 13);
        pull(false);
        assertEquals("暂无更多", ShadowToast.getTextOfLatestToast());
        // The last-page pull shows a toast and leaves the count as it was.
        assertEquals(13, list.getCount());
        // 一秒后才收起“暂无更多”的上拉
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pull(true);
        // Twelve rows means the refresh dropped page two and holds only page one.
        TestServer.waitFor("page 1 again", () -> list.getCount() == 12);
        // 翻到第二页，换个页签再回来：从第一页重新加载，第二页不重复
        pull(false);
        TestServer.waitFor("page 2 again", () -> list.getCount() == 13);
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        // Going to another tab and back must load page one again: twelve rows, not the earlier
        // page two added again to thirteen.
        tabs.setCurrentTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The list is looked up anew because the tab may have built a new view on coming back.
        ListView back = pullList().getRefreshableView();
        TestServer.waitFor("page 1 on coming back", () -> back.getCount() == 12);
    }

    @Test
    public void aPullBeforeTheFirstLocationFixLoadsOnTheFix() {
        TestServer.signIn(TestServer.CARGO_OWNER, "0", "Y");
        // Only create() runs here, so the callback below is registered before the fragment's view
        // exists.
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).create();
        // 第一次定位到之前就下拉
        main.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                // The pull happens the moment the fragment's view is created, before the screen is
                // even started; the false flag covers only this manager's fragments.
                pull((PullToRefreshListView) v.findViewById(R.id.HuoyuanList), true);
            }
        }, false);
        // The remaining lifecycle steps run by hand after the early pull; the list must still fill
        // once a location arrives.
        activity = main.start().postCreate(null).resume().visible().get();
        ListView list = pullList().getRefreshableView();
        // Four rows is the two headers plus the cargo owner's two nearby routes.
        TestServer.waitFor("the nearby list", () -> list.getCount() == 4);
    }

    /** Opens 找 with no network, up to its failure panel. */
    private ActivityController<MainTabActivity> offline() {
        // The server is made unreachable before the screen opens, so its first load fails.
        TestServer.down();
        TestServer.signIn(TestServer.VEHICLE_OWNER, "1", "Y");
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        activity = main.get();
        View fail = activity.findViewById(R.id.rel_fail);
        TestServer.waitFor("the failure panel", () -> fail.getVisibility() == View.VISIBLE);
        // The controller is returned for tests that must destroy the screen.
        return main;
    }

    @Test
    public void retryOnceTheNetworkIsBackLoadsTheList() {
        offline();
        // Restoring fresh data brings the server back before the retry is clicked.
        TestServer.fresh();
        activity.findViewById(R.id.tv_fail).performClick();
        ListView list = pullList().getRefreshableView();
        // Five rows is the two headers plus three cargo; the failure panel must be hidden again.
        TestServer.waitFor("the nearby list", () -> list.getCount() == 5);
        assertEquals(View.GONE, activity.findViewById(R.id.rel_fail).getVisibility());
    }

    @Test
    public void leavingRightAfterARetryIsNoCrash() {
        ActivityController<MainTabActivity> main = offline();
        // 点了重试就退出，定位结果在退出之后才到
        activity.findViewById(R.id.tv_fail).performClick();
        // Destroying right after the retry, then idle() runs the tasks still queued; the test
        // passes if none of them throws.
        main.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aChatMessageShowsTheRedDotAndIsAnsweredInItsChat() throws Exception {
        open(TestServer.VEHICLE_OWNER, "1", 3);
        View dot = activity.findViewById(R.id.img_red_pot);
        assertEquals(View.GONE, dot.getVisibility());
        // An incoming message from this contact is handed to the chat SDK client, as a new chat
        // message would arrive.
        EMClient.getInstance().chatManager().deliver("13800000001", "明天能装货吗");
        TestServer.waitFor("the red dot", () -> dot.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.rel_message).performClick();
        // Opening the messages clears the dot at once, before the message list is even built.
        assertEquals(View.GONE, dot.getVisibility());
        Intent intent = next();
        assertEquals(MessageListActivity.class.getName(), intent.getComponent().getClassName());
        MessageListActivity messages = Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
        ListView list = (ListView) messages.findViewById(R.id.lv_message_list);
        // One conversation, showing the contact and the text of its last message.
        assertEquals(1, list.getCount());
        assertEquals("13800000001", row(list, 0, R.id.tv_contact));
        assertEquals("明天能装货吗", row(list, 0, R.id.tv_last_message));
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(messages).getNextStartedActivity();
        SecretMessageDetailActivity chat = Robolectric.buildActivity(SecretMessageDetailActivity.class, open).setup().get();
        ListView lines = (ListView) chat.findViewById(R.id.lv_message);
        assertEquals(1, lines.getCount());
        assertEquals("13800000001", row(lines, 0, R.id.tv_name));
        assertEquals("明天能装货吗", row(lines, 0, R.id.tv_text));
        ((EditText) chat.findViewById(R.id.et_reply)).setText("能，上午到");
        chat.findViewById(R.id.btn_send).performClick();
        // Sending adds the reply to the open chat's list straight away, and the SDK conversation
        // records it as its last message.
        assertEquals(2, lines.getCount());
        EMConversation conversation = EMClient.getInstance().chatManager().getAllConversations().get("13800000001");
        assertEquals("能，上午到", conversation.getLastMessage().getBody().getMessage());

        // 透传消息和消息变化，SDK 也在工作线程告知
        LookingFragment looking = (LookingFragment) activity.getSupportFragmentManager().findFragmentByTag("找");
        // get() blocks until the callback returns on a worker thread; the dot is then awaited, not
        // asserted, since its change may be posted to the main thread.
        CompletableFuture.runAsync(() -> looking.msgListener.onCmdMessageReceived(null)).get();
        TestServer.waitFor("the red dot again", () -> dot.getVisibility() == View.VISIBLE);
        // The click hides the dot again, so the next callback must show it anew.
        activity.findViewById(R.id.rel_message).performClick();
        CompletableFuture.runAsync(() -> looking.msgListener.onMessageChanged(null, null)).get();
        TestServer.waitFor("the red dot once more", () -> dot.getVisibility() == View.VISIBLE);
    }

    /** Opens the search from the 找 tab's search icon and searches the keyword. */
    private ListView search(String token, String userType, int nearby, String keyword, int rows) {
        open(token, userType, nearby);
        // The search icon is the header's left image on this tab.
        activity.findViewById(R.id.looking_header).findViewById(R.id.iv_left).performClick();
        Intent intent = next();
        assertEquals(CommenSearchActivity.class.getName(), intent.getComponent().getClassName());
        search = Robolectric.buildActivity(CommenSearchActivity.class, intent).setup().get();
        // Lets the search screen finish its start-up tasks before the keyword is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) search.findViewById(R.id.et_search)).setText(keyword);
        search.findViewById(R.id.img_search).performClick();
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.lv_search_result)).getRefreshableView();
        // Rows plus one header, and the static progress dialog field back to null, so the search
        // has finished drawing.
        TestServer.waitFor("the results", () -> list.getCount() == rows + 1 && DialogUtils.dialog == null);
        return list;
    }

    @Test
    public void searchListsCargoToTheDestinationNearestFirst() {
        // An empty keyword with zero expected rows leaves only the header and a refusal toast.
        ListView list = search(TestServer.VEHICLE_OWNER, "1", 3, "", 0);
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_search)).setText("上海");
        search.findViewById(R.id.img_search).performClick();
        // Three rows is the header plus the two cargo bound for the keyword's city.
        TestServer.waitFor("the cargo to 上海", () -> list.getCount() == 3);
        assertEquals("杭州市西湖区", row(list, 1, R.id.load_text));
        assertEquals("杭州市萧山区", row(list, 2, R.id.load_text));
        assertEquals("上海市浦东新区", row(list, 2, R.id.unload_text));
        // Position 2 is the second result, whose id is 3.
        list.performItemClick(list.getChildAt(0), 2, 2);
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(LookingDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("id", 0));
    }

    @Test
    public void aSearchFromTheButtonAfterPagingStartsAtPageOne() throws Exception {
        // 9 more cargo to 上海: 11, a page is 10
        releaseCargoToShanghai(9);
        // The nearby list's page is full at ten, and the first search page is ten results.
        ListView list = search(TestServer.VEHICLE_OWNER, "1", 10, "上海", 10);
        pull((PullToRefreshListView) search.findViewById(R.id.lv_search_result), false);
        // Twelve rows is the header plus eleven results, so the up-pull added page two.
        TestServer.waitFor("page 2", () -> list.getCount() == 12);
        ((EditText) search.findViewById(R.id.et_search)).setText("宁波");
        search.findViewById(R.id.img_search).performClick();
        // A new search from the button replaces the list, so two rows (the header and one match)
        // show the earlier page was dropped.
        TestServer.waitFor("the cargo to 宁波 alone", () -> list.getCount() == 2);
        assertEquals("宁波市江北区", row(list, 1, R.id.unload_text));
    }

    @Test
    public void cargoOwnerSearchesRoutesByDestination() throws Exception {
        // 车主再发一条到上海的线路
        post("api/can_take", "token", TestServer.VEHICLE_OWNER, "truckId", "1", "startPlace", "浙江省,杭州市,上城区,九环路,16号",
                "latitude", "30.305", "longitude", "120.268", "station3", "上海市,上海市,浦东新区,川沙路,3000号",
                "destLatitude", "31.2", "destLongitude", "121.65", "startDate", "2025-8-2", "noonType", "2", "fee", "1800");
        // The cargo owner now has three nearby routes, and two of them go to the keyword's city.
        ListView list = search(TestServer.CARGO_OWNER, "0", 3, "上海", 2);
        assertEquals("杭州市拱墅区", row(list, 1, R.id.load_text));
        assertEquals("杭州市上城区", row(list, 2, R.id.load_text));
        // The fee text shows the posted fee of 1800 after a fixed prefix.
        assertEquals("运费 1800", row(list, 2, R.id.request_text));
        list.performItemClick(list.getChildAt(0), 2, 2);
        // Position 2 is the newly posted route, whose id is 3.
        assertEquals(3, shadowOf(search).getNextStartedActivity().getIntExtra("id", 0));
        // 出发地不算：没有去杭州的线路
        ((EditText) search.findViewById(R.id.et_search)).setText("杭州");
        search.findViewById(R.id.img_search).performClick();
        // Only the header remains: the keyword matches a destination, and no route ends in that
        // city.
        TestServer.waitFor("no routes to 杭州", () -> list.getCount() == 1);
    }

    @Test
    public void aRouteSearchPulledWithAnExpiredLogInCanBePulledAgain() {
        ListView list = search(TestServer.CARGO_OWNER, "0", 2, "上海", 1);
        PullToRefreshListView view = (PullToRefreshListView) search.findViewById(R.id.lv_search_result);
        // Switching to an expired token makes the next request fail its login check.
        TestServer.signIn("expired", "0", "Y");
        pull(view, true);
        // peek leaves the started activity in place; any started activity here counts as the
        // failed-login response.
        TestServer.waitFor("FAIL_AUTH", () -> shadowOf(search).peekNextStartedActivity() != null);
        // logged in again
        TestServer.signIn(TestServer.CARGO_OWNER, "0", "Y");
        pull(view, true);
        // After signing in again a second pull must still load, two rows being the header and the
        // one route.
        TestServer.waitFor("the route again", () -> list.getCount() == 2);
    }

    /** The cargo owner publishes n more cargo from 杭州 to 上海, as from another phone. */
    private static void releaseCargoToShanghai(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // Each cargo gets a different type so the eleven entries are not identical.
            post("api/release_goods", "token", TestServer.CARGO_OWNER, "startPlace", "浙江省,杭州市,余杭区,文一西路,1500号",
                    "latitude", "30.286", "longitude", "120.005", "destination", "上海市,上海市,黄浦区,西藏南路,200号",
                    "destLatitude", "31.226", "destLongitude", "121.488", "startDate", "2025-8-1", "noonType", "1",
                    "cargoType", "纸" + i, "transportType", "1", "volume", "1", "weight", "1", "remark", "");
        }
    }

    /** A form post to the server, as another user of the app would make. */
    private static void post(String path, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        // params holds name and value pairs; an odd count throws at params[i + 1]. Only values are
        // URL-encoded, so names must be plain.
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // The server address comes from the norsator.server system property, with path added
        // straight after it.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("norsator.server") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // getInputStream throws for HTTP error statuses, and the body must contain SUCCESS, so any
        // refused post fails the test.
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("SUCCESS"));
    }
}
