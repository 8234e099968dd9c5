/*
 * Exercises the 我 tab of MainTabActivity and the screens it opens under Robolectric, against
 * TestServer: profile display, identity checks by role, network loss, profile edits, cache
 * clearing, feedback and the update check. Screens are reached by tapping a view with opens and
 * reading back the intent it started, then building that activity from the intent. Results of
 * screens started for a result are handed back with giveBack. post writes straight to the server
 * to change its state between steps. Replies are asynchronous, so checks on text, toasts and
 * dialogs wait through TestServer.waitFor or waitForToast.
 */
package com.norsator.phone.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.morphodata.norsator.R;
import com.norsator.phone.TestServer;
import com.norsator.phone.activities.AboutActivity;
import com.norsator.phone.activities.MainTabActivity;
import com.norsator.phone.activities.NickNameActivity;
import com.norsator.phone.activities.PersonalMessageActivity;
import com.norsator.phone.activities.PhoneNumberActivity;
import com.norsator.phone.activities.SettingActivity;
import com.norsator.phone.activities.SuggestionActivity;
import com.norsator.phone.constance.UrlConstance;
import com.norsator.phone.photo.ClipPictureActivity;
import com.norsator.phone.utils.DialogUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 我 tab and the screens it opens: profile editing, settings, update, feedback. */
@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

    /**
     * The activity built by the latest meTab call; each call replaces both it and controller.
     */
    private MainTabActivity main;
    private ActivityController<MainTabActivity> controller;

    @Before
    public void setUp() {
        // Only resets the server; each test signs in with its own account and role.
        TestServer.fresh();
    }

    /** The 我 tab once its profile has come. */
    private View meTab() {
        // setup takes the activity through create, start and resume. Tab 4 is then chosen and the
        // looper idled so the fragment view exists.
        controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        main = controller.get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        shadowOf(Looper.getMainLooper()).idle();
        View me = main.getSupportFragmentManager().findFragmentByTag("我").getView();
        // The mobile number is filled in from the profile reply, so a non-empty value marks the
        // profile as loaded.
        TestServer.waitFor("the profile", () -> text(me, R.id.tv_mobile).length() > 0);
        return me;
    }

    /** Taps a button of the latest alert dialog. */
    private static void answer(int which) {
        // Idling afterwards lets the work posted by the click run before the caller checks the
        // outcome.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the view and answers the screen it opened (null for none). */
    private static Intent opens(Activity from, View view) {
        ShadowActivity shadow = shadowOf(from);
        // getNextStartedActivity removes the intent it returns, so this empty loop drains every
        // earlier start. The value read after the click is then the one that click caused, or null
        // when it started nothing.
        while (shadow.getNextStartedActivity() != null) {
            // 先清掉之前打开的
        }
        view.performClick();
        return shadow.getNextStartedActivity();
    }

    private static String opensClass(Activity from, View root, int id) {
        Intent next = opens(from, root.findViewById(id));
        // The greedy pattern drops everything up to the last dot, so ".activities.AboutActivity"
        // becomes "AboutActivity".
        return next == null ? null : next.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** POSTs a multipart form to the server; a name "@x" is a file part x. */
    private static int post(String path, String... parts) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(UrlConstance.BASE + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        StringBuilder b = new StringBuilder();
        // parts come as name/value pairs; an odd count throws ArrayIndexOutOfBoundsException at
        // parts[i + 1]. A name with a leading @ loses the @ and gets a filename, so ("@idPic",
        // "id") becomes a file part named idPic with body id, while ("token", t) stays a plain
        // field.
        for (int i = 0; i < parts.length; i += 2) {
            b.append("--XyZ\r\nContent-Disposition: form-data; name=\"").append(parts[i].replace("@", ""))
                    .append(parts[i].startsWith("@") ? "\"; filename=\"f.bin\"" : "\"").append("\r\n\r\n")
                    .append(parts[i + 1]).append("\r\n");
        }
        // The closing boundary --XyZ-- ends the form. The body is encoded as UTF-8 so Chinese
        // values keep their bytes, and only the response code is read back.
        c.getOutputStream().write((b + "--XyZ--\r\n").getBytes("UTF-8"));
        return c.getResponseCode();
    }

    @Test
    public void meShowsTheProfileAndEachRowOpensItsScreen() throws Exception {
        TestServer.signIn(TestServer.CARGO_OWNER, "0", "Y");
        View me = meTab();
        // Whole days since the account's start time: elapsed milliseconds divided by 86400000 with
        // integer division. The timestamp is parsed in the default time zone.
        long days = (System.currentTimeMillis()
                - new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-03-01 09:00").getTime()) / 86400000L;
        assertEquals("张明", text(me, R.id.tv_name));
        assertEquals("13800000001", text(me, R.id.tv_mobile));
        assertEquals("已违规0次，已使用" + days + "天", text(me, R.id.tv_outNum_day));
        assertEquals(View.VISIBLE, me.findViewById(R.id.img_certif).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.img_red_pot).getVisibility());
        // The order count arrives separately from the profile, so its row is awaited on its own.
        TestServer.waitFor("the order count", () -> me.findViewById(R.id.rel_orders).getVisibility() == View.VISIBLE);
        assertEquals("1", text(me, R.id.tv_orders));
        // The head image path is stored in the user preferences once the profile has been read.
        assertTrue(main.getSharedPreferences("user", 0).getString("head", "").endsWith("/files/head1.png"));
        // 货主没有“我的车辆”
        assertEquals(View.GONE, me.findViewById(R.id.rel_my_car).getVisibility());

        // Each opensClass call drains earlier starts, so every row is checked only against the
        // screen it opened itself.
        assertEquals("PersonalMessageActivity", opensClass(main, me, R.id.img_edit));
        assertEquals("IdentifiedActivity", opensClass(main, me, R.id.rel_identify_detail));
        assertEquals("HistoryOrderActivity", opensClass(main, me, R.id.rel_history_order));
        assertEquals("MyFriendsActivity", opensClass(main, me, R.id.rel_my_friends));
        assertEquals("ReleaseMessageActivity", opensClass(main, me, R.id.rel_release_message));
        assertEquals("MyCommentActivity", opensClass(main, me, R.id.rel_my_comment));
        Intent setting = opens(main, me.findViewById(R.id.rel_setting));
        // With true as the default, this passes only if the extra is present and false, meaning no
        // update is offered.
        assertFalse(setting.getBooleanExtra("canUpdate", true));
        Intent login = opens(main, me.findViewById(R.id.rel_change_role));
        // Changing role must open a screen whose intent carries change set to true.
        assertTrue(login.getBooleanExtra("change", false));
    }

    @Test
    public void uncertifiedAndWaitingUsersAreSentToIdentifyOrTold() throws Exception {
        // 新用户当车主登录：没有认证，看得到“我的车辆”
        TestServer.signIn(TestServer.NEW_USER, "1", "N");
        View me = meTab();
        assertEquals(View.GONE, me.findViewById(R.id.img_certif).getVisibility());
        assertEquals(View.VISIBLE, me.findViewById(R.id.rel_my_car).getVisibility());
        // Without certification, both the identity row and the my-car row send the user to
        // identity details.
        assertEquals("IdentifyDetailsActivity", opensClass(main, me, R.id.rel_identify_detail));
        assertEquals("IdentifyDetailsActivity", opensClass(main, me, R.id.rel_my_car));

        // 提交了身份照片，等运营审核
        assertEquals(200, post("api/user_certif", "token", TestServer.NEW_USER, "v", "1.0", "idName", "赵六",
                "@idPic", "id", "@facePic", "face"));
        // A new tab reloads the profile, now with the identity awaiting review, so both rows open
        // nothing and explain why in a toast.
        me = meTab();
        assertNull(opensClass(main, me, R.id.rel_identify_detail));
        assertEquals("身份正在验证审核中", ShadowToast.getTextOfLatestToast());
        assertNull(opensClass(main, me, R.id.rel_my_car));
        assertEquals("请等待审核通过", ShadowToast.getTextOfLatestToast());

        // After a reset and a sign-in as a certified vehicle owner, the my-car row must open the
        // car list.
        TestServer.fresh();
        TestServer.signIn(TestServer.VEHICLE_OWNER, "1", "Y");
        assertEquals("MyCarsActivity", opensClass(main, meTab(), R.id.rel_my_car));
    }

    @Test
    public void aReloadWithNoNetworkClosesTheLoadingDialog() {
        TestServer.signIn(TestServer.CARGO_OWNER, "0", "Y");
        meTab();
        // 回到“我”时没有网络
        TestServer.down();
        // Pausing and resuming reloads the profile, and with the server down that load must fail.
        controller.pause().resume();
        waitForToast("网络出错");
        // The failed load must still close the loading dialog, which DialogUtils.dialog being null
        // shows.
        TestServer.waitFor("the loading dialog to close", () -> DialogUtils.dialog == null);
    }

    @Test
    public void leavingBeforeTheProfileComesIsNoCrash() {
        TestServer.signIn(TestServer.CARGO_OWNER, "0", "Y");
        ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup();
        // 打开“我”就退出，资料在退出之后才到
        ((TabHost) c.get().findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // Committing the tab switch at once creates the 我 fragment before the activity is
        // destroyed.
        c.get().getSupportFragmentManager().executePendingTransactions();
        c.destroy();
        long end = System.currentTimeMillis() + 500;
        // waitFor is used here as a half-second wait for replies that land after destroy; the test
        // passes if none of them throws.
        TestServer.waitFor("the replies", () -> System.currentTimeMillis() > end);
    }

    /** Runs the screen the request started. */
    private static <T extends Activity> T runFor(Intent request, Class<T> cls) {
        return Robolectric.buildActivity(cls, request).setup().get();
    }

    /** Hands the finished screen's result back to its caller. */
    private static void giveBack(Activity caller, Intent request, Activity screen) {
        // A screen that returned a result must have called finish. Its result code and data are
        // then delivered to the caller as if the system returned them.
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void waitForToast(String text) {
        // Polls until the latest toast has exactly this text. A toast with the same text shown
        // earlier already satisfies it, which is why the toasts are reset before the sex change.
        TestServer.waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void profileEditsAreSavedAndShownInMeAndSettings() throws Exception {
        TestServer.signIn(TestServer.CARGO_OWNER, "0", "Y");
        ActivityController<PersonalMessageActivity> screen = Robolectric.buildActivity(PersonalMessageActivity.class).setup();
        PersonalMessageActivity profile = screen.get();

        // 头像：相册选图（其间本页被系统重建），裁剪，上传
        profile.findViewById(R.id.rel_user_head).performClick();
        // The choice of photo source appears in a popup window, found as the application's latest
        // one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Intent pick = opens(profile, popup.getContentView().findViewById(R.id.tv_from_graph));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Recreating the screen while the picker is out checks that the new instance handles the
        // pick result. receiveResult is then called on it with the intent that the old instance
        // started.
        profile = screen.recreate().get();
        File photo = new File(profile.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a 40 by 60 pixel PNG into the app's files directory as the picked picture.
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picked picture must lead on to the cropping screen, whose confirm button finishes it
        // with the cropped result.
        Intent crop = shadowOf(profile).getNextStartedActivity();
        ClipPictureActivity clip = runFor(crop, ClipPictureActivity.class);
        clip.findViewById(R.id.tv_sure).performClick();
        giveBack(profile, crop, clip);
        waitForToast("更新资料成功");

        // 昵称：空的不收
        Intent ask = opens(profile, profile.findViewById(R.id.rel_nickname));
        NickNameActivity nick = runFor(ask, NickNameActivity.class);
        // Submitting an empty nickname must only show a toast and keep the screen open.
        nick.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());
        ((EditText) nick.findViewById(R.id.et_nickname)).setText("张小明");
        nick.findViewById(R.id.btn_submit).performClick();
        giveBack(profile, ask, nick);
        waitForToast("更新资料成功");

        // 手机号：要 11 位
        ask = opens(profile, profile.findViewById(R.id.rel_phonenumber));
        PhoneNumberActivity phone = runFor(ask, PhoneNumberActivity.class);
        ((EditText) phone.findViewById(R.id.et_phonenumber)).setText("1390000000");
        // A ten-digit number is refused; the eleven-digit one below passes.
        phone.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(phone.isFinishing());
        ((EditText) phone.findViewById(R.id.et_phonenumber)).setText("13900000009");
        phone.findViewById(R.id.btn_submit).performClick();
        giveBack(profile, ask, phone);
        waitForToast("更新资料成功");

        // 性别
        profile.findViewById(R.id.rel_sex).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The previous toast already says 更新资料成功, so toasts are cleared and the wait below can
        // only see the one caused by the sex change.
        ShadowToast.reset();
        // Taps the popup row with id tv_take_photo, which the preference check below expects to
        // store 女.
        popup.getContentView().findViewById(R.id.tv_take_photo).performClick();
        waitForToast("更新资料成功");

        // A new main activity reloads the profile from the server, so the edits are checked as
        // saved there and not only on screen.
        View me = meTab();
        TestServer.waitFor("the new name", () -> text(me, R.id.tv_name).equals("张小明"));
        assertEquals("13900000009", text(me, R.id.tv_mobile));
        SharedPreferences user = main.getSharedPreferences("user", 0);
        assertEquals("女", user.getString("sex", ""));
        // After the cropped upload, the stored head path ends in .jpg.
        assertTrue(user.getString("head", "").endsWith(".jpg"));
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
                opens(main, me.findViewById(R.id.rel_setting))).setup().get();
        // The settings screen's own fields are read from its decor view.
        View page = setting.getWindow().getDecorView();
        assertEquals("张小明", text(page, R.id.tv_name));
        assertEquals("13900000009", text(page, R.id.tv_phonenumber));
    }

    @Test
    public void settingsClearTheCacheAndOpenAboutAndFeedback() throws Exception {
        TestServer.signIn(TestServer.CARGO_OWNER, "0", "Y");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        File cached = new File(setting.getCacheDir(), "pics/a.jpg");
        cached.getParentFile().mkdirs();
        // Three bytes in a subfolder of the cache directory give the clear something to remove.
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        setting.findViewById(R.id.rel_delete_save).performClick();
        // Declining the confirmation must leave the cache as it was.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cached.exists());
        setting.findViewById(R.id.rel_delete_save).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("已清理缓存", ShadowToast.getTextOfLatestToast());
        // An empty listing shows the whole cache directory was emptied, subfolder included.
        assertEquals(0, setting.getCacheDir().list().length);

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                opens(setting, setting.findViewById(R.id.rel_about))).setup().get();
        // The about screen's WebView must load the fixed about address.
        assertEquals(UrlConstance.ABOUT, shadowOf((android.webkit.WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());

        // 意见反馈：空的不发；发完关掉加载框，之后不再提示网络出错
        SuggestionActivity feedback = Robolectric.buildActivity(SuggestionActivity.class,
                opens(setting, setting.findViewById(R.id.rel_suggestion))).setup().get();
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入您的建议", ShadowToast.getTextOfLatestToast());
        // An empty suggestion is refused before any loading dialog is shown.
        assertNull(DialogUtils.dialog);
        ((EditText) feedback.findViewById(R.id.et_suggestion)).setText("希望能按车型筛选");
        feedback.findViewById(R.id.tv_submit).performClick();
        waitForToast("提交成功");
        assertTrue(feedback.isFinishing());
        assertNull(DialogUtils.dialog);
        // Advancing the main looper clock by 61 seconds runs any delayed callbacks. The latest
        // toast must still be the success one, so no error toast follows later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckOffersANewerVersionAndHandsItsPackageToTheInstaller() throws Exception {
        TestServer.signIn(TestServer.CARGO_OWNER, "0", "Y");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.rel_update).performClick();
        // Before any release, the check reports no new version and closes its loading dialog.
        waitForToast("暂无新版本");
        assertNull(DialogUtils.dialog);

        // 运营发布了 1.1：我 的设置上有红点，检查更新弹框，下载安装包交给安装程序
        assertEquals(200, post("operator/release", "version", "1.1", "@package", "PK-norsator-1.1"));
        // After the release, a new main activity must show the update dot in the 我 tab.
        View me = meTab();
        TestServer.waitFor("the update dot", () -> me.findViewById(R.id.img_red_pot).getVisibility() == View.VISIBLE);
        Intent toSetting = opens(main, me.findViewById(R.id.rel_setting));
        assertTrue(toSetting.getBooleanExtra("canUpdate", false));
        setting = Robolectric.buildActivity(SettingActivity.class, toSetting).setup().get();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.img_red_pot).getVisibility());
        setting.findViewById(R.id.rel_update).performClick();
        // The dialog may come only after an asynchronous check, so the test waits until it is
        // showing.
        TestServer.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        answer(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity shadow = shadowOf(setting);
        // A one-element array lets the lambda store the intent it polls for, since captured locals
        // must be effectively final.
        Intent[] install = new Intent[1];
        TestServer.waitFor("the installer", () -> (install[0] = shadow.getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file the installer intent points to must hold exactly the bytes of the posted
        // package.
        assertEquals("PK-norsator-1.1", new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()), "UTF-8"));
    }
}
