/*
 * Robolectric tests of LookingDetailActivity run against TestServer. Each test starts from
 * TestServer.fresh(), signs in a role with a token, a user type ("0" for cargo owner, "1" for
 * vehicle owner) and a certification flag, then builds the activity with an "id" extra. It waits
 * until the name and distance fields are filled before asserting on views, popups, dialogs and
 * started intents. Started activities are taken one at a time from the activity shadow's queue, so
 * the order of next() calls matters. Some tests follow the flow into MyFriendsActivity or
 * SecretMessageDetailActivity, built from live server data or from the captured intent.
 */
package com.norsator.phone.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.morphodata.norsator.R;
import com.norsator.phone.TestServer;
import com.norsator.phone.utils.DialogUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LookingDetailActivityTest {

    /**
     * Kept beside the activity so a test can drive pause() and resume(), which is how returning
     * from the phone app is played.
     */
    private ActivityController<LookingDetailActivity> controller;
    private LookingDetailActivity activity;

    @Before
    public void setUp() {
        // Runs before every test, so no follow, message or sign-in from an earlier test is relied
        // on; each test signs in itself.
        TestServer.fresh();
    }

    /** Opens the detail of cargo (vehicle owner) or route (cargo owner) id and waits for it and the distance. */
    private void open(String token, String userType, String certif, int id) {
        TestServer.signIn(token, userType, certif);
        // setup() takes the activity through create, start and resume, so the detail request is
        // already under way when waitFor starts polling.
        controller = Robolectric.buildActivity(LookingDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LookingDetailActivity.class).putExtra("id", id)).setup();
        activity = controller.get();
        // Both fields are required because a filled name alone does not mean the distance line has
        // been written yet.
        TestServer.waitFor("the detail", () -> text(R.id.tv_name).length() > 0 && text(R.id.tv_location_detail).length() > 0);
    }

    private String text(int id) {
        // Throws ClassCastException if the id is not a TextView and NullPointerException if the
        // view is absent, which fails the test at that line.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent next() {
        // Each call removes the intent it returns and gives null when the queue is empty, so two
        // calls in a row see two successive starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void routeDetailShowsStationsDistanceAndTruck() {
        // A cargo owner (type "0") opening id 2 gets a route, so stations, the driver and the
        // truck plate are shown.
        open(TestServer.CARGO_OWNER, "0", "Y", 2);
        assertEquals("浙江省杭州市上城区九环路16号", text(R.id.tv_startPlace));
        assertEquals("浙江省宁波市江北区北环东路100号", text(R.id.tv_station2));
        // Only the second waypoint row is filled for this route; the third row must be hidden, not
        // left empty.
        assertEquals(View.GONE, activity.findViewById(R.id.lin_station3).getVisibility());
        assertEquals("浙江省宁波市北仑区新大路300号", text(R.id.tv_destination));
        assertEquals("李强", text(R.id.tv_name));
        // The detail screen shows the number masked, while the call popup and the chat intent use
        // the full number.
        assertEquals("(138****0002)", text(R.id.tv_phonenumber));
        assertEquals("浙A12345", text(R.id.tv_type_detail));
        assertEquals("浙江省杭州市西湖区文三路259号", text(R.id.tv_location));
        assertEquals("12.5km", text(R.id.tv_location_detail));
        // 两张车辆照片
        ViewGroup pictures = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.horizentalScrollView)).getChildAt(0);
        // The scroll view's first child is the row holding one view per vehicle photo, so its
        // child count is the photo count.
        assertEquals(2, pictures.getChildCount());
    }

    @Test
    public void cargoDetailForAVehicleOwner() {
        // A vehicle owner (type "1") opening id 1 gets a cargo, so the title and the type line
        // change meaning.
        open(TestServer.VEHICLE_OWNER, "1", "Y", 1);
        assertEquals("货源信息", text(R.id.tv_know_title));
        assertEquals("上海市普陀区真北路1200号", text(R.id.tv_destination));
        assertEquals(View.GONE, activity.findViewById(R.id.lin_station2).getVisibility());
        assertEquals("张明", text(R.id.tv_name));
        assertEquals("服装", text(R.id.tv_type_detail));
        // A distance of zero is still written with its unit, "0m".
        assertEquals("0m", text(R.id.tv_location_detail));
    }

    @Test
    public void followListsThePublisherAmongFriendsAndUnfollows() {
        open(TestServer.VEHICLE_OWNER, "1", "Y", 1);
        TextView follow = (TextView) activity.findViewById(R.id.btn_follow);
        assertEquals("关注", follow.getText().toString());
        // The follow request is asynchronous, so the label is polled instead of being checked
        // right after the click.
        follow.performClick();
        TestServer.waitFor("followed", () -> follow.getText().toString().equals("已关注"));
        // friends() builds a new MyFriendsActivity on each call, so the count read after
        // unfollowing comes from a fresh load.
        ListView friends = friends();
        // The list holds two entries while following and one after unfollowing; the publisher is
        // the entry read at position 1.
        assertEquals(2, friends.getCount());
        View row = friends.getAdapter().getView(1, null, friends);
        assertEquals("张明", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("13800000001", ((TextView) row.findViewById(R.id.tv_phonenumber)).getText().toString());
        assertEquals("货主", ((TextView) row.findViewById(R.id.tv_userType)).getText().toString());
        follow.performClick();
        TestServer.waitFor("unfollowed", () -> follow.getText().toString().equals("关注"));
        assertEquals(1, friends().getCount());
    }

    /**
     * Builds a new friends screen and returns its inner ListView only after the load has ended.
     */
    private static ListView friends() {
        MyFriendsActivity friends = Robolectric.buildActivity(MyFriendsActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) friends.findViewById(R.id.lv_my_friends)).getRefreshableView();
        // DialogUtils.dialog being null is used as the sign that the loading dialog has closed,
        // which means the list is filled.
        TestServer.waitFor("my friends", () -> DialogUtils.dialog == null);
        return list;
    }

    @Test
    public void certifiedUserCallsAndTexts() {
        open(TestServer.CARGO_OWNER, "0", "Y", 1);
        // Granted before the click so that the call button starts ACTION_CALL instead of being
        // stopped by the permission check.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.rel_call).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertEquals("13800000002", ((TextView) popup.getContentView().findViewById(R.id.tv_mobile)).getText().toString());
        popup.getContentView().findViewById(R.id.btn_call).performClick();
        // Consuming the call intent here makes the next next() return the SMS intent, not the call
        // again.
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());
        activity.findViewById(R.id.rel_sms).performClick();
        Intent sms = next();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000002", sms.getDataString());
        // 打完电话回来问是否派单；“没谈妥”和“取消”都是回答，不再打电话就不再问
        for (int answer : new int[] {R.id.tv_reject, R.id.tv_cancel}) {
            activity.findViewById(R.id.rel_call).performClick();
            shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_call).performClick();
            // pause() then resume() plays returning from the phone app, which is when the dispatch
            // question is shown.
            controller.pause().resume();
            Dialog asked = ShadowDialog.getLatestDialog();
            asked.getWindow().findViewById(answer).performClick();
            // Answer clicks are handled through the main looper, so it is idled before the next
            // resume.
            shadowOf(Looper.getMainLooper()).idle();
            controller.pause().resume();
            // assertSame holds only if the second resume, with no new call made, showed no dialog;
            // a new question would become the latest dialog.
            assertSame(asked, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void uncertifiedUserIsAskedToVerifyOrWait() {
        // Certification "N" with type "0": the call button must not start a call but ask for
        // identity verification.
        open(TestServer.NEW_USER, "0", "N", 1);
        activity.findViewById(R.id.rel_call).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否进行身份认证？", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog button clicks reach their listener through the main looper, so it is idled
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IdentifyDetailsActivity.class.getName(), next().getComponent().getClassName());
        // commit() writes synchronously, so the next click already reads the pending state "W" and
        // gets the waiting title instead of the verify question.
        activity.getSharedPreferences("user", 0).edit().putString("certif", "W").commit();
        activity.findViewById(R.id.rel_sms).performClick();
        assertEquals("请等待身份审核", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void shareHandsTheUrlToTheChooser() {
        open(TestServer.CARGO_OWNER, "0", "Y", 2);
        // iv_right is looked up inside the header view, not in the whole window.
        activity.findViewById(R.id.looking_detail_header).findViewById(R.id.iv_right).performClick();
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // ACTION_CHOOSER carries the real send intent in EXTRA_INTENT, so subject and text are
        // read from the inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("货带App分享", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        // Only the start and the end are fixed, so the host part of the link may differ; the
        // shared text is the failure message.
        assertTrue(shared, shared.startsWith("货带App,给你不一样的带货旅程!") && shared.endsWith("/share/route/2.html"));
    }

    @Test
    public void shareAndPrivateMessageWaitForTheDetail() {
        // With the server down the detail never loads; the activity is built by hand because
        // open() would wait for a detail that does not come.
        TestServer.down();
        TestServer.signIn(TestServer.CARGO_OWNER, "0", "Y");
        activity = Robolectric.buildActivity(LookingDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LookingDetailActivity.class).putExtra("id", 2)).setup().get();
        TestServer.waitFor("the failure", () -> activity.findViewById(R.id.rel_fail).isShown());
        activity.findViewById(R.id.looking_detail_header).findViewById(R.id.iv_right).performClick();
        activity.findViewById(R.id.rel_secret_message).performClick();
        // Neither the share button nor the message button may start anything while no detail is
        // loaded, so the queue stays empty.
        assertNull(next());
    }

    @Test
    public void privateMessageOpensTheChatAndSends() {
        open(TestServer.CARGO_OWNER, "0", "Y", 1);
        activity.findViewById(R.id.rel_secret_message).performClick();
        Intent intent = next();
        assertEquals(SecretMessageDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The chat gets the publisher's full number as "contact" and the name shown on the detail.
        assertEquals("13800000002", intent.getStringExtra("contact"));
        assertEquals("李强", intent.getStringExtra("name"));
        SecretMessageDetailActivity chat = Robolectric.buildActivity(SecretMessageDetailActivity.class, intent).setup().get();
        ListView messages = (ListView) chat.findViewById(R.id.lv_message);
        // The chat may already hold messages, so counts are taken relative to this starting value.
        int before = messages.getCount();
        // 空消息不发
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals(before, messages.getCount());
        ((EditText) chat.findViewById(R.id.et_reply)).setText("明早八点装货");
        chat.findViewById(R.id.btn_send).performClick();
        // The count grows right after the click with no wait, so the sent message is added to the
        // list without waiting for a server answer.
        assertEquals(before + 1, messages.getCount());
        // The new message is the last row, at position before.
        View row = messages.getAdapter().getView(before, null, messages);
        assertEquals("明早八点装货", ((TextView) row.findViewById(R.id.tv_text)).getText().toString());
        // After a send the reply box is emptied, which also keeps a second tap from sending the
        // same text.
        assertEquals("", ((EditText) chat.findViewById(R.id.et_reply)).getText().toString());
    }
}
