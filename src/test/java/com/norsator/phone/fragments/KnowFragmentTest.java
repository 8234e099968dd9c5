/*
 * Drives the questions tab of the main screen through Robolectric against a local test server,
 * which each test resets and signs in as the cargo owner. The tests cover the paged question list,
 * keyword search and posting a question with pictures. Lists are read through row(), which scrolls
 * a position into view first. Each server reply is awaited with TestServer.waitFor, and
 * main-looper work is run with idle(). Pictures reach the ask screen through addPicture. It plays
 * the album pick and the crop screen by hand, passing each started intent's result back to the ask
 * screen.
 */
package com.norsator.phone.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.morphodata.norsator.R;
import com.norsator.phone.TestServer;
import com.norsator.phone.activities.AskActivity;
import com.norsator.phone.activities.CommenSearchActivity;
import com.norsator.phone.activities.MainTabActivity;
import com.norsator.phone.activities.ReplyActivity;
import com.norsator.phone.photo.ClipPictureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The 知道 tab: the questions, searching them and asking one. */
@RunWith(RobolectricTestRunner.class)
public class KnowFragmentTest {

    /**
     * The main screen controller is kept rather than only its activity, so a test can pause and
     * resume it to trigger the reload from page one.
     */
    private ActivityController<MainTabActivity> main;

    @Before
    public void setUp() {
        // Reset the server data before signing in, so counts such as eleven list rows hold in
        // every test regardless of what earlier tests posted.
        TestServer.fresh();
        TestServer.signIn(TestServer.CARGO_OWNER, "0", "Y");
        // setup() runs the whole lifecycle up to visible; the tab is switched to index 1
        // afterwards and idle() lets the switch and its first load request run.
        main = Robolectric.buildActivity(MainTabActivity.class).setup();
        ((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        idle();
    }

    @Test
    public void questionsNewestFirstWithPicturesAndPaging() {
        PullToRefreshListView list = (PullToRefreshListView) main.get().findViewById(R.id.lv_know);
        ListView lv = list.getRefreshableView();
        // Position 0 is the pull-to-refresh header, so eleven rows means a full first page of ten
        // questions, and row 1 is the newest.
        TestServer.waitFor("the first page", () -> lv.getCount() == 11);
        View first = row(lv, 1);
        assertEquals("夜间长途驾驶有什么提神的办法？", text(first, R.id.tv_content));
        assertEquals("李强", text(first, R.id.tv_name));
        assertEquals("2025-07-04 21:00", text(first, R.id.tv_createDate));
        // A question without pictures hides its picture grid entirely rather than showing an empty
        // one.
        assertEquals(View.GONE, first.findViewById(R.id.iv_ngrid_layout).getVisibility());
        assertEquals("发票一般是车主开还是平台开？", text(row(lv, 2), R.id.tv_content));

        // 两张图的问题：点第二张，大图从第二张开始，点一下关掉
        View pics = row(lv, 8);
        assertEquals("厢式货车后门关不严，这样装货安全吗？", text(pics, R.id.tv_content));
        assertEquals("1", text(pics, R.id.tv_message_num));
        GridView grid = (GridView) pics.findViewById(R.id.iv_ngrid_layout);
        assertEquals(2, grid.getAdapter().getCount());
        // Clicking the second thumbnail (index 1) should open the large-picture popup on that same
        // picture, not on the first.
        grid.getChildAt(1).findViewById(R.id.img_pic).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewPager pager = (ViewPager) popup.getContentView().findViewById(R.id.vp_bigImage);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // idle() lets the pager lay out its pages before one is clicked; a click on a page closes
        // the popup.
        idle();
        pager.getChildAt(0).performClick();
        assertFalse(popup.isShowing());

        // 上拉加载第二页，再上拉已无更多
        settle();
        // Scroll to the very bottom so the upward drag below reaches the list's load-more footer
        // rather than just scrolling.
        while (lv.canScrollList(1)) {
            lv.scrollListBy(100);
        }
        // A negative dy drags the finger upward, which at the bottom of the list asks for the next
        // page.
        pull(list, -200);
        // Thirteen rows is the header plus twelve questions, so the second page held two.
        TestServer.waitFor("the second page", () -> lv.getCount() == 13);
        assertEquals("杭州到上海走高速，10米厢式货车过路费大概多少？", text(row(lv, 12), R.id.tv_content));
        pull(list, -200);
        // With no further page, the pull only shows a toast and adds no rows.
        assertEquals("暂无更多", ShadowToast.getTextOfLatestToast());
        // Advance the looper clock one second so the footer's delayed close runs; the count must
        // still be thirteen afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(13, lv.getCount());

        // 下拉从第一页重新加载
        while (lv.getFirstVisiblePosition() > 0 || lv.getChildAt(0).getTop() < 0) {
            // Scroll up half a screen at a time until the first row is position 0 and fully shown,
            // since a downward drag only refreshes from the top.
            lv.scrollListBy(-lv.getHeight() / 2);
            idle();
        }
        pull(list, 200);
        // Returning to eleven rows shows the refresh replaces the list with page one instead of
        // adding to it.
        TestServer.waitFor("the reload", () -> lv.getCount() == 11);
    }

    @Test
    public void searchQuestionsByKeyword() {
        main.get().findViewById(R.id.rlly_know_search).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // The search screen is shared, and this extra picks the question search over other kinds.
        assertEquals("consults", intent.getStringExtra("searchType"));
        CommenSearchActivity search = Robolectric.buildActivity(CommenSearchActivity.class, intent).setup().get();
        ListView lv = ((PullToRefreshListView) search.findViewById(R.id.lv_search_result)).getRefreshableView();

        search.findViewById(R.id.img_search).performClick();
        // An empty keyword is refused with a toast before any request is made.
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.et_search)).setText("冷");
        search.findViewById(R.id.img_search).performClick();
        // Three rows is the header plus the two questions containing the keyword.
        TestServer.waitFor("the matches", () -> lv.getCount() == 3);
        assertEquals("冷链车的制冷机多久保养一次？", text(row(lv, 1), R.id.tv_content));
        assertEquals("冷藏车拉水果需要注意什么？", text(row(lv, 2), R.id.tv_content));
        row(lv, 2).performClick();
        Intent reply = shadowOf(search).getNextStartedActivity();
        assertEquals(ReplyActivity.class.getName(), reply.getComponent().getClassName());
        // The second match carries question id 2, which the reply screen receives as its id extra.
        assertEquals(2, reply.getIntExtra("id", 0));
    }

    @Test
    public void askWithPicturesLeadsTheList() throws Exception {
        PullToRefreshListView list = (PullToRefreshListView) main.get().findViewById(R.id.lv_know);
        ListView lv = list.getRefreshableView();
        TestServer.waitFor("the first page", () -> lv.getCount() == 11);
        // Load the second page before asking, so the later reload must bring the list back to page
        // one: eleven rows rather than a newest question added to thirteen.
        settle();
        while (lv.canScrollList(1)) {
            lv.scrollListBy(100);
        }
        pull(list, -200);

        main.get().findViewById(R.id.iv_right).performClick();
        AskActivity ask = Robolectric.buildActivity(AskActivity.class, shadowOf(main.get()).getNextStartedActivity())
                .setup().get();
        ask.findViewById(R.id.rel_submit).performClick();
        // Submitting with no text is refused with a toast and leaves the ask screen open.
        assertEquals("请输入您的问题", ShadowToast.getTextOfLatestToast());

        RecyclerView slots = (RecyclerView) ask.findViewById(R.id.id_recyclerview_horizontal);
        addPicture(ask, 0xffff0000);
        addPicture(ask, 0xff00ff00);
        addPicture(ask, 0xff0000ff);
        // After three pictures there are three slots and the third shows a delete mark, so three
        // pictures leave no add slot.
        assertEquals(3, slots.getChildCount());
        assertEquals(View.VISIBLE, slots.getChildAt(2).findViewById(R.id.iv_ask_pic_delete).getVisibility());
        // 删掉第一张：添加格回来；再删第一张，添加格还能用
        delete(slots, 0);
        // Deleting one of three brings the add slot back as the third slot, with its delete mark
        // hidden.
        assertEquals(3, slots.getChildCount());
        assertEquals(View.GONE, slots.getChildAt(2).findViewById(R.id.iv_ask_pic_delete).getVisibility());
        // the kept pictures still show in their slots, and the add slot shows "+"
        assertEquals(0xff00e000, middle(slots, 0) & 0xffe0e0e0);
        assertEquals(0xff0000e0, middle(slots, 1) & 0xffe0e0e0);
        // Comparing constant states checks that the add slot shows the platform's add icon without
        // needing the same drawable object.
        assertSame(ask.getDrawable(android.R.drawable.ic_input_add).getConstantState(), slot(slots, 2).getDrawable().getConstantState());
        delete(slots, 0);
        // Deleting the first of two pictures leaves the remaining picture and the add slot, two
        // children, and the add slot must still accept a new pick.
        assertEquals(2, slots.getChildCount());
        addPicture(ask, 0xffffff00);
        assertEquals(3, slots.getChildCount());

        ((EditText) ask.findViewById(R.id.et_content)).setText("车厢里的货怎么固定才不会滑？");
        ask.findViewById(R.id.rel_submit).performClick();
        // The ask screen finishes itself once the server accepts the question; the toast is
        // checked only after that.
        TestServer.waitFor("the question", ask::isFinishing);
        assertEquals("提问成功", ShadowToast.getTextOfLatestToast());

        // 回到列表从第一页重新加载
        main.pause().resume();
        TestServer.waitFor("the new question", () -> lv.getCount() == 11
                && text(row(lv, 1), R.id.tv_content).equals("车厢里的货怎么固定才不会滑？"));
        // 删掉的两张没有上传
        assertEquals(2, ((GridView) row(lv, 1).findViewById(R.id.iv_ngrid_layout)).getAdapter().getCount());
        // The new question carries the signed-in cargo owner's name as its author.
        assertEquals("张明", text(row(lv, 1), R.id.tv_name));
    }

    @Test
    public void aPicturePickedAsThePhoneTurnsReachesTheNewScreen() throws Exception {
        main.get().findViewById(R.id.iv_right).performClick();
        ActivityController<AskActivity> c = Robolectric.buildActivity(AskActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        // The returned activity is the recreated one, since the original no longer shows the
        // slots.
        AskActivity ask = addPicture(c.get(), 0xffff0000, c);
        RecyclerView slots = (RecyclerView) ask.findViewById(R.id.id_recyclerview_horizontal);
        // Two children means one picture plus the add slot, so the picture picked before the turn
        // reached the new screen.
        assertEquals(2, slots.getChildCount());
        assertEquals(0xffe00000, middle(slots, 0) & 0xffe0e0e0);
    }

    /**
     * Plain pick with no screen turn; the returned activity is the same one and is ignored.
     */
    private static void addPicture(AskActivity ask, int color) throws Exception {
        addPicture(ask, color, null);
    }

    /** Add slot → 相册 → a picture → 裁剪确定; with turn, the phone turns while the album is open and the new screen gets the picture. */
    private static AskActivity addPicture(AskActivity ask, int color, ActivityController<AskActivity> turn) throws Exception {
        RecyclerView slots = (RecyclerView) ask.findViewById(R.id.id_recyclerview_horizontal);
        // The last child is always the add slot here, because a full set of pictures is never
        // followed by another add.
        slots.getChildAt(slots.getChildCount() - 1).findViewById(R.id.iv_ask_pic).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_from_graph).performClick();
        // This takes the album intent off the started list, and it is later passed back as the
        // request the result answers.
        Intent pick = shadowOf(ask).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        if (turn != null) {
            // recreate() replaces the activity while the album is open, so the result must be
            // delivered to the new instance held in ask.
            ask = turn.recreate().get();
        }
        // The file name carries the colour in hex, so each pick writes its own file; red gives
        // pickffff0000.png.
        File file = new File(ask.getCacheDir(), "pick" + Integer.toHexString(color) + ".png");
        // A 40 by 30 bitmap filled with one colour, so any pixel read back from the slot tells
        // which pick it shows.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Feeding the album result back makes the ask screen start the crop screen for result,
        // which is read next.
        shadowOf(ask).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent crop = shadowOf(ask).getNextStartedActivityForResult().intent;
        // The crop screen is built from the exact intent the ask screen started, so it gets the
        // picked picture's data.
        ClipPictureActivity clip = Robolectric.buildActivity(ClipPictureActivity.class, crop).setup().get();
        clip.findViewById(R.id.tv_sure).performClick();
        // The crop screen's own result code and intent are handed back to the ask screen as the
        // answer to the crop request.
        shadowOf(ask).receiveResult(crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        // Let the slot list redraw with the new picture before the caller counts its children.
        idle();
        return ask;
    }

    private static ImageView slot(RecyclerView slots, int i) {
        // findViewHolderForAdapterPosition gives null for a slot not laid out, which would throw
        // here, so callers call idle() after changes.
        return (ImageView) slots.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_ask_pic);
    }

    /** The colour in the middle of slot i's picture. */
    private static int middle(RecyclerView slots, int i) {
        // The slot must show a BitmapDrawable; the centre of a 40 by 30 bitmap is pixel (20, 15).
        Bitmap bitmap = ((BitmapDrawable) slot(slots, i).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void delete(RecyclerView slots, int i) {
        // Clicking the delete mark of child i, then idle() so the slot list rebinds before the
        // next check.
        slots.getChildAt(i).findViewById(R.id.iv_ask_pic_delete).performClick();
        idle();
    }

    /** The row at a list position, scrolled into view. */
    static View row(ListView lv, int position) {
        // setSelection scrolls an off-screen position into view; children are indexed from the
        // first visible position, not from 0.
        if (position < lv.getFirstVisiblePosition() || position > lv.getLastVisiblePosition()) {
            lv.setSelection(position);
            idle();
        }
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    static String text(View row, int id) {
        // The view must be a TextView; its text is copied to a String for comparison.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The tab loads page 1 both on creating its view and on resuming: let both replies land before a pull. */
    private static void settle() {
        // The 300 ms are wall-clock time, measured with System.currentTimeMillis rather than the
        // looper's clock.
        long end = System.currentTimeMillis() + 300;
        TestServer.waitFor("the first loads", () -> System.currentTimeMillis() > end);
    }

    static void idle() {
        // Runs the main-looper tasks already due without moving its clock forward; delayed tasks
        // need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A drag of dy pixels: down is positive. */
    private static void pull(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        // The drag starts at y = 300 in the view and moves by dy, so a dy of -200 ends at y = 100.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 300 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
    }
}
