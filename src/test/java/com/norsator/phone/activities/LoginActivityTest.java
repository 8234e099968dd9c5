/*
 * Robolectric tests that drive log-in and the screens around it (forced re-login, role switch,
 * log-out, the agreement page and input checks) against a test server whose base address comes
 * from the "norsator.server" system property. Each test first calls TestServer.fresh() and logs
 * the chat client out, then builds activities, clicks their views and hands each started intent on
 * to the next activity it builds. Asynchronous steps are awaited with TestServer.waitFor on a
 * condition. Verification codes are read back from the server's outbox endpoint, so logIn can only
 * submit a code after one has been requested.
 */
package com.norsator.phone.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.morphodata.norsator.R;
import com.norsator.phone.TestServer;
import com.norsator.phone.adapter.CargoAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        TestServer.fresh();
        // Logging the chat client out here keeps a session from an earlier test from satisfying
        // the getCurrentUser and isLoggedInBefore checks below.
        EMClient.getInstance().logout(false);
    }

    private static String fetch(String path) throws Exception {
        // Paths are appended with no leading slash, so the server property is expected to end with
        // one.
        try (InputStream in = new URL(System.getProperty("norsator.server") + path).openStream()) {
            // The "\\A" delimiter matches only the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static SharedPreferences user(Activity a) {
        // Mode 0 is MODE_PRIVATE; the "user" file holds the session fields the tests assert on and
        // expect to be emptied on log-out.
        return a.getSharedPreferences("user", 0);
    }

    /** Opens log-in with the intent, gets a code for the mobile from the outbox and submits it. */
    private static LoginActivity logIn(Intent intent, String mobile) throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.et_mobile)).setText(mobile);
        Button getCode = (Button) a.findViewById(R.id.btn_get_code);
        getCode.performClick();
        // The button text ending in "秒" is taken as the sign that the server accepted the request
        // and the count-down began; the button stays unclickable while it runs.
        TestServer.waitFor("the count-down", () -> getCode.getText().toString().endsWith("秒"));
        assertFalse(getCode.isClickable());
        ((EditText) a.findViewById(R.id.et_code)).setText(fetch("outbox?mobile=" + mobile));
        a.findViewById(R.id.btn_login).performClick();
        // The activity finishing is the success signal; it is returned so callers can read its
        // preferences and the intent it started.
        TestServer.waitFor("log-in", a::isFinishing);
        return a;
    }

    private static Intent started(Activity a, Class<?> which) {
        // getNextStartedActivity removes the intent from the shadow's queue, so successive calls
        // check successive starts; with nothing started, next is null and the following line
        // throws.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(which.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void certifiedUserLogsInToTheMainScreen() throws Exception {
        LoginActivity a = logIn(new Intent(), "13800000001");
        SharedPreferences sp = user(a);
        assertEquals("0", sp.getString("user_type", ""));
        assertEquals("Y", sp.getString("certif", ""));
        assertEquals("张明", sp.getString("name", ""));
        assertEquals("13800000001", sp.getString("mobile", ""));
        assertFalse(sp.getString("token", "").isEmpty());
        // Chat log-in is still running after the activity finishes, so its user is polled for.
        TestServer.waitFor("chat log-in", () -> "13800000001".equals(EMClient.getInstance().getCurrentUser()));
        started(a, MainTabActivity.class);
    }

    @Test
    public void uncertifiedVehicleOwnerGoesToIdentifyAndSkipsToMain() throws Exception {
        // a new cargo owner goes on to the main screen
        LoginActivity a = logIn(new Intent(), "13800000003");
        assertEquals("N", user(a).getString("certif", ""));
        started(a, MainTabActivity.class);
        // as a vehicle owner (the role last chosen is checked) the same user verifies first
        user(a).edit().putString("user_type", "1").commit();
        a = logIn(new Intent(), "13800000003");
        Intent next = started(a, IdentifyDetailsActivity.class);
        assertTrue(next.getBooleanExtra("fromLogin", false));
        IdentifyDetailsActivity identify = Robolectric.buildActivity(IdentifyDetailsActivity.class, next).setup().get();
        View skip = identify.findViewById(R.id.tv_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        started(identify, MainTabActivity.class);
    }

    @Test
    public void failAuthReloginReturnsToTheScreen() throws Exception {
        // The stored token "expired" makes the history request fail with FAIL_AUTH, which is
        // expected to open log-in with "relogin" set.
        TestServer.signIn("expired", "0", "Y");
        HistoryOrderActivity orders = Robolectric.buildActivity(HistoryOrderActivity.class).setup().get();
        // A one-element array lets the lambda keep the intent it pulls, because pulling it also
        // removes it from the queue.
        Intent[] login = new Intent[1];
        TestServer.waitFor("FAIL_AUTH", () -> (login[0] = shadowOf(orders).getNextStartedActivity()) != null);
        assertTrue(login[0].getBooleanExtra("relogin", false));
        LoginActivity a = logIn(login[0], "13800000001");
        // With "relogin" set, log-in finishes without starting another screen, returning to the
        // one that sent the user there.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(user(a).getString("token", "").equals("expired"));
    }

    @Test
    public void switchRoleStoresTheOtherRoleAndRebuildsTheMainScreen() throws Exception {
        TestServer.signIn(TestServer.CARGO_OWNER, "0", "Y");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTab(4);
        // Idling the main looper runs work posted by the tab change so the tab's views respond to
        // clicks.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rel_change_role).performClick();
        assertTrue(started(main, LoginActivity.class).getBooleanExtra("change", false));
        // Both views start LoginActivity; the first intent was consumed by the check above, so
        // this call takes the second one.
        main.findViewById(R.id.img_flow).performClick();
        Intent change = started(main, LoginActivity.class);

        // This instance only checks the preselected vehicle-owner radio button; logIn builds a
        // fresh activity from the same intent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, change).setup().get();
        assertTrue(((RadioButton) login.findViewById(R.id.rb_car_owner)).isChecked());
        LoginActivity a = logIn(change, "13800000001");
        assertEquals("1", user(a).getString("user_type", ""));
        Intent next = started(a, MainTabActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK means the old main screen is dropped and rebuilt for the new
        // role rather than reused.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        MainTabActivity newMain = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        newMain.findViewById(R.id.img_release_main).performClick();
        started(newMain, CanTakeActivity.class);
        // 找 lists cargo for a vehicle owner
        ListView list = ((PullToRefreshListView) newMain.findViewById(R.id.HuoyuanList)).getRefreshableView();
        // The list view wraps its adapter in a HeaderViewListAdapter for its headers, so the
        // CargoAdapter is reached through getWrappedAdapter and waited on until it holds at least
        // one row.
        TestServer.waitFor("nearby cargo", () -> list.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof CargoAdapter
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
    }

    @Test
    public void agreementLinkOpensTheServersPage() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.tv_protocol).performClick();
        Intent next = started(a, ProtocolActivity.class);
        ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, next).setup().get();
        WebView web = (WebView) protocol.findViewById(R.id.webView);
        // The page is loaded from the same server base address, with no local copy.
        assertEquals(System.getProperty("norsator.server") + "agreement.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void logOutClearsTheUserAndOpensLogIn() throws Exception {
        TestServer.signIn(TestServer.CARGO_OWNER, "0", "Y");
        // Chat log-in is started directly with empty callbacks; its outcome is polled for through
        // isLoggedInBefore instead.
        EMClient.getInstance().login("13800000001", TestServer.CARGO_OWNER, new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
            }
        });
        TestServer.waitFor("chat log-in", () -> EMClient.getInstance().isLoggedInBefore());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.rel_quit_login).performClick();
        // Log-out asks for confirmation first; only the positive button clears the session.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work queued by the confirmation before its effects are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(user(setting).getAll().isEmpty());
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        assertTrue(started(setting, LoginActivity.class).getBooleanExtra("relogin", false));
        assertTrue(setting.isFinishing());
    }

    @Test
    public void badMobileOrCodeOnlyToasts() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText mobile = (EditText) a.findViewById(R.id.et_mobile);
        EditText code = (EditText) a.findViewById(R.id.et_code);
        a.findViewById(R.id.btn_get_code).performClick();
        // With the mobile field empty, the request is refused locally with a toast before any code
        // is asked for.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // Seven digits are too short for a mobile number, so log-in is refused even with a
        // six-digit code.
        mobile.setText("1380000");
        code.setText("123456");
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        mobile.setText("13800000001");
        code.setText("");
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // a code is sent, another one typed
        Button getCode = (Button) a.findViewById(R.id.btn_get_code);
        getCode.performClick();
        TestServer.waitFor("the count-down", () -> getCode.getText().toString().endsWith("秒"));
        // The code typed is not the one fetched from the outbox, so the server is expected to
        // refuse it.
        code.setText("000000");
        a.findViewById(R.id.btn_login).performClick();
        TestServer.waitFor("the refusal", () -> "登录失败，请检查验证码".equals(ShadowToast.getTextOfLatestToast()));
        // On refusal nothing is saved, the screen stays open and no other activity is started.
        assertTrue(user(a).getAll().isEmpty());
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
