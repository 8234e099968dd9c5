/*
 * Drives the identity and vehicle screens end to end under Robolectric against the in-process test
 * server. Picture steps go through photo. ask taps a button and then the popup's camera or album
 * item, and captures the started intent. answer writes a test picture where the camera was told
 * to, or hands back an album Uri. clip runs ClipPictureActivity and returns its result to the
 * host. Each test starts from TestServer.fresh, signs in a seeded user and waits on replies with
 * TestServer.waitFor; some checks read the server's store by reflection.
 */
package com.norsator.phone.activities;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.morphodata.norsator.R;
import com.norsator.phone.TestServer;
import com.norsator.phone.photo.ClipPictureActivity;
import com.norsator.phone.utils.DialogUtils;
import com.norsator.phone.utils.SetImage;
import com.norsator.server.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 身份认证、已认证、添加车辆、我的车辆：相册和相机的结果像系统那样交回，经 ClipPictureActivity 裁剪。 */
@RunWith(RobolectricTestRunner.class)
public class IdentityAndCarsTest {

    /** The media scanner a phone has: a camera EXTRA_OUTPUT file Uri (targetSdk 23) is scanned before the camera starts. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Answers any method by returning a file Uri for the path in arg under EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        // nothing else is asked of it
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Server server;

    @Before
    public void setUp() {
        // A freshly reset server for every test, so trucks or verifications added by one test
        // don't carry into the next.
        server = TestServer.fresh();
        // Reports external storage as mounted for code that checks it before writing there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the provider under the "media" authority, the one MediaStore uses, so calls
        // made before the camera starts find it.
        Robolectric.setupContentProvider(MediaScanner.class, "media");
    }

    /**
     * Writes a solid-colour width x height bitmap at quality 100 to the file and returns it, so
     * later checks can compare sizes after cropping.
     */
    private static File picture(int width, int height, Bitmap.CompressFormat format, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    /**
     * Taps the button and, in the popup, 拍照 (the camera writes a width x height JPEG to EXTRA_OUTPUT)
     * or 从相册选择 (the album hands back the Uri of a PNG); then the crop screen.
     */
    private static void photo(Activity host, View button, boolean camera, int width, int height) throws IOException {
        answer(host, ask(host, button, camera), camera, width, height);
    }

    private static Intent ask(Activity host, View button, boolean camera) {
        button.performClick();
        // The popup is the latest one the app showed, and its content must hold both the
        // take-photo and from-album items.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(camera ? R.id.tv_take_photo : R.id.tv_from_graph).performClick();
        // The camera or album intent the host started, which answer needs in order to reply to it.
        return shadowOf(host).getNextStartedActivity();
    }

    /** The camera or the album answers what was asked of it, then the crop screen. */
    private static void answer(Activity host, Intent asked, boolean camera, int width, int height) throws IOException {
        if (camera) {
            // The camera was given a file Uri in EXTRA_OUTPUT, so the JPEG is written straight to
            // that path.
            Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            picture(width, height, Bitmap.CompressFormat.JPEG, new File(output.getPath()));
            // RESULT_OK with no data Intent, since the picture is already at EXTRA_OUTPUT.
            shadowOf(host).receiveResult(asked, Activity.RESULT_OK, null);
        } else {
            // Album pictures are PNGs in the host's cache, named by size, for example 60x40.png.
            File file = picture(width, height, Bitmap.CompressFormat.PNG, new File(host.getCacheDir(), width + "x" + height + ".png"));
            shadowOf(host).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        }
        clip(host);
    }

    /** The crop screen the host started: 确定, and its result goes back to the host. */
    private static void clip(Activity host) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Fails unless the next activity the host started is the crop screen.
        assertEquals(ClipPictureActivity.class.getName(), intent.getComponent().getClassName());
        // setup creates and resumes the screen, so init decodes the picture from the intent's Uri.
        ClipPictureActivity clip = Robolectric.buildActivity(ClipPictureActivity.class, intent).setup().get();
        clip.findViewById(R.id.tv_sure).performClick();
        // The crop's result Intent, carrying its "data" bytes, goes back to the host as the reply
        // to the crop request.
        shadowOf(host).receiveResult(intent, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
    }

    private static Intent started(Activity activity, Class<?> type) {
        Intent[] found = new Intent[1];
        // Keeps draining started intents while waiting, skipping those of other types, until one
        // for the given type appears.
        TestServer.waitFor(type.getSimpleName(), () -> {
            Intent next;
            // The found[0] check stops draining at the first match, leaving later intents for the
            // next call.
            while (found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null) {
                // Intents with no component, such as implicit ones, are skipped.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The bitmap an ImageView shows once xUtils has loaded its picture (its drawable replaces the placeholder's). */
    private static Bitmap loaded(ImageView view) {
        // A drawable of exactly BitmapDrawable counts as the placeholder; only a subclass of it
        // counts as the loaded picture.
        TestServer.waitFor("a loaded picture", () -> view.getDrawable() instanceof BitmapDrawable
                && view.getDrawable().getClass() != BitmapDrawable.class);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The label under a photo of 已认证. */
    private static TextView label(ImageView photo) {
        // Relies on the label being the second child of the photo's parent.
        return (TextView) ((ViewGroup) photo.getParent()).getChildAt(1);
    }

    private void get(String pathAndQuery, String method) throws IOException {
        // Calls the test server directly, bypassing the app, for operator actions or seeding data.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.getPort() + pathAndQuery).openConnection();
        c.setRequestMethod(method);
        // Any status other than 200 fails the test; the body is closed unread.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    /** Scrolls the list to its end (1) or its top (-1). */
    private static void scroll(ListView list, int direction) {
        // At most 20 half-height steps, so a list that keeps reporting it can scroll cannot loop
        // forever.
        for (int i = 0; i < 20 && list.canScrollList(direction); i++) {
            list.scrollListBy(direction * list.getHeight() / 2);
        }
    }

    private static void pull(PullToRefreshListView list, float dy) {
        long t = SystemClock.uptimeMillis();
        float y = 400;
        // Down, move and up events 10 ms apart starting at y 400; a negative dy drags up for the
        // load-more footer, and a positive one drags down to refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y + dy / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    @Test
    public void vehicleOwnerVerifiesAndThenSeesTheVerification() throws IOException {
        // The new user signs in with type "1", as the vehicle owner seed does, and certif "N";
        // submitting turns certif into "W".
        TestServer.signIn(TestServer.NEW_USER, "1", "N");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // Runs pending main-thread work so the switched tab is in place before its row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rel_identify_detail).performClick();
        IdentifyDetailsActivity form = Robolectric.buildActivity(IdentifyDetailsActivity.class,
                started(main, IdentifyDetailsActivity.class)).setup().get();
        assertEquals(View.VISIBLE, form.findViewById(R.id.lin_car_license).getVisibility());

        // Each incomplete submit toasts the first missing field, in this order: name, ID photo,
        // hand-held photo, licence.
        form.findViewById(R.id.rel_submit).performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_realName, "王五");
        form.findViewById(R.id.rel_submit).performClick();
        assertEquals("请上传身份证照片", ShadowToast.getTextOfLatestToast());
        // A 60x40 album PNG for the ID photo; after the crop its hint text is hidden.
        photo(form, form.findViewById(R.id.img_take_photo1), false, 60, 40);
        assertEquals(View.INVISIBLE, form.findViewById(R.id.tv_photo1).getVisibility());
        form.findViewById(R.id.rel_submit).performClick();
        assertEquals("请上传手持身份证照片", ShadowToast.getTextOfLatestToast());
        // The hand-held photo comes from the camera as a 50x80 JPEG.
        photo(form, form.findViewById(R.id.img_take_photo2), true, 50, 80);
        form.findViewById(R.id.rel_submit).performClick();
        assertEquals("请上传驾驶证照片", ShadowToast.getTextOfLatestToast());
        // the licence chosen twice: the second one replaces the first
        photo(form, form.findViewById(R.id.img_take_photo3), false, 90, 20);
        // The second pick goes through img_photo3 rather than the take-photo button.
        photo(form, form.findViewById(R.id.img_photo3), false, 30, 70);
        form.findViewById(R.id.rel_submit).performClick();
        // The form finishes itself once the server has accepted the upload.
        TestServer.waitFor("the upload", form::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Submitted but not yet approved, so certif is now "W".
        assertEquals("W", form.getSharedPreferences("user", 0).getString("certif", ""));

        main.findViewById(R.id.rel_identify_detail).performClick();
        // While certif is "W", the row only toasts instead of opening the form.
        assertEquals("身份正在验证审核中", ShadowToast.getTextOfLatestToast());

        // the operator approves: 已认证 shows the name and each cropped photo under its label
        get("/operator/approve?mobile=13800000003", "GET");
        // Signs in again with certif "Y", as after approval, so the verified screen loads.
        TestServer.signIn(TestServer.NEW_USER, "1", "Y");
        IdentifiedActivity shown = Robolectric.buildActivity(IdentifiedActivity.class).setup().get();
        TestServer.waitFor("the name", () -> text(shown, R.id.tv_realName).equals("王五"));
        // Square crops of the smaller side: the hand-held 50x80 gives 50, the ID 60x40 gives 40,
        // and the replacing licence 30x70 gives 30, so the first 90x20 licence is gone.
        int[] sides = {50, 40, 30};
        String[] labels = {"手持身份证", "身份证", "驾驶证"};
        int[] ids = {R.id.img_photo1, R.id.img_photo2, R.id.img_photo3};
        for (int i = 0; i < 3; i++) {
            ImageView photo = (ImageView) shown.findViewById(ids[i]);
            Bitmap bitmap = loaded(photo);
            assertEquals(sides[i], bitmap.getWidth());
            assertEquals(sides[i], bitmap.getHeight());
            assertEquals(labels[i], label(photo).getText().toString());
            // isShown needs the label and every parent to be visible.
            assertTrue(label(photo).isShown());
        }
    }

    @Test
    public void theVerificationShowsTheServersPhotosByRole() {
        // seed pictures: face #CCCCCC, id #DDDDDD, licence #BBBBBB
        TestServer.signIn(TestServer.VEHICLE_OWNER, "1", "Y");
        IdentifiedActivity owner = Robolectric.buildActivity(IdentifiedActivity.class).setup().get();
        TestServer.waitFor("the name", () -> text(owner, R.id.tv_realName).equals("李强"));
        // getPixel(2, 2) samples inside each picture to tell the seed images apart.
        assertEquals(0xFFCCCCCC, loaded((ImageView) owner.findViewById(R.id.img_photo1)).getPixel(2, 2));
        assertEquals(0xFFDDDDDD, loaded((ImageView) owner.findViewById(R.id.img_photo2)).getPixel(2, 2));
        ImageView licence = (ImageView) owner.findViewById(R.id.img_photo3);
        assertEquals(0xFFBBBBBB, loaded(licence).getPixel(2, 2));
        assertTrue(label(licence).isShown());

        TestServer.signIn(TestServer.CARGO_OWNER, "0", "Y");
        IdentifiedActivity cargo = Robolectric.buildActivity(IdentifiedActivity.class).setup().get();
        TestServer.waitFor("the name", () -> text(cargo, R.id.tv_realName).equals("张明"));
        assertEquals(0xFFCCCCCC, loaded((ImageView) cargo.findViewById(R.id.img_photo1)).getPixel(2, 2));
        assertEquals(0xFFDDDDDD, loaded((ImageView) cargo.findViewById(R.id.img_photo2)).getPixel(2, 2));
        ImageView none = (ImageView) cargo.findViewById(R.id.img_photo3);
        // For the cargo owner, neither the licence image nor its label is shown.
        assertFalse(none.isShown());
        assertFalse(label(none).isShown());

        // Re-identify opens the form again for this user.
        cargo.findViewById(R.id.tv_reIdentify).performClick();
        // a cargo owner verifies with no licence
        IdentifyDetailsActivity form = Robolectric.buildActivity(IdentifyDetailsActivity.class,
                started(cargo, IdentifyDetailsActivity.class)).setup().get();
        // The form opened for a cargo owner hides the licence row.
        assertEquals(View.GONE, form.findViewById(R.id.lin_car_license).getVisibility());
    }

    @Test
    public void fromLogInAVehicleOwnerSkipsOrRetriesATimedOutUpload() throws IOException {
        TestServer.signIn(TestServer.NEW_USER, "1", "N");
        // fromLogin changes the form: its own title, no back arrow, and a skip that leads to the
        // main tabs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IdentifyDetailsActivity.class).putExtra("fromLogin", true);
        IdentifyDetailsActivity form = Robolectric.buildActivity(IdentifyDetailsActivity.class, intent).setup().get();
        assertEquals("车主验证", text(form, R.id.tv_title));
        assertEquals(View.GONE, form.findViewById(R.id.img_back).getVisibility());
        form.findViewById(R.id.tv_skip).performClick();
        // Skip starts MainTabActivity.
        assertEquals(MainTabActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        type(form, R.id.et_realName, "赵六");
        // The first pick goes through img_photo1, and the other two through their take-photo
        // buttons.
        photo(form, form.findViewById(R.id.img_photo1), false, 40, 40);
        photo(form, form.findViewById(R.id.img_take_photo2), false, 40, 60);
        photo(form, form.findViewById(R.id.img_take_photo3), false, 60, 40);
        // The store object of the server's api, read by reflection, is locked for the block below.
        Object store = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "api"), "store");
        synchronized (store) {
            // the server doesn't answer within the dialog's minute: the failure row offers a retry
            form.findViewById(R.id.rel_submit).performClick();
            // Advances the looper's clock past 60 s, so the form's one-minute wait runs out with
            // no reply.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertEquals("网络不顺，请确定网络连通后重试", ShadowToast.getTextOfLatestToast());
            assertTrue(form.findViewById(R.id.rel_fail).isShown());
            // Retry sends the upload again, and the loading dialog must show while it runs.
            form.findViewById(R.id.tv_fail).performClick();
            assertTrue(DialogUtils.dialog != null && DialogUtils.dialog.isShowing());
        }
        // Once the lock is released, the first answer starts CertificationActivity2 with
        // fromIdentify set.
        Intent vehicle = started(form, CertificationActivity2.class);
        assertTrue(vehicle.getBooleanExtra("fromIdentify", false));
        started(form, CertificationActivity2.class); // the retry's answer
        assertTrue(form.isFinishing());
        // certif is "W" after the answers.
        assertEquals("W", form.getSharedPreferences("user", 0).getString("certif", ""));
    }

    @Test
    public void addAVehicleFromMyCars() throws IOException {
        TestServer.signIn(TestServer.VEHICLE_OWNER, "1", "Y");
        MyCarsActivity cars = Robolectric.buildActivity(MyCarsActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) cars.findViewById(R.id.lv_my_cars)).getRefreshableView();
        // One seed truck plus the header and footer rows.
        TestServer.waitFor("the seed truck", () -> list.getAdapter().getCount() == 1 + list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The row after the truck is the add row; its rel_add_car opens the form with "add".
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.rel_add_car).performClick();
        Intent add = started(cars, CertificationActivity2.class);
        assertTrue(add.getBooleanExtra("add", false));

        CertificationActivity2 form = Robolectric.buildActivity(CertificationActivity2.class, add).setup().get();
        // Opened from My Cars, the form has no skip.
        assertEquals(View.GONE, form.findViewById(R.id.tv_skip).getVisibility());
        Spinner types = (Spinner) form.findViewById(R.id.sp_car_type);
        // Five transport types from the server; index 2 later shows in the list row as 高栏车.
        TestServer.waitFor("the transport types", () -> types.getCount() == 5);
        types.setSelection(2);
        // The licence comes from the camera at 200x200, and its tip hides afterwards.
        photo(form, form.findViewById(R.id.img_camera), true, 200, 200);
        assertEquals(View.INVISIBLE, form.findViewById(R.id.tv_tip).getVisibility());
        RecyclerView gallery = (RecyclerView) form.findViewById(R.id.id_recyclerview_horizontal);
        // Each picture goes through the last gallery slot, the add slot; 40 comes from the camera,
        // and 30 and 50 from the album.
        for (int side : new int[]{30, 40, 50}) {
            // Idle so the gallery has bound its view holders before one is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            View slot = gallery.findViewHolderForAdapterPosition(gallery.getAdapter().getItemCount() - 1).itemView;
            photo(form, slot.findViewById(R.id.iv_ask_pic), side == 40, side, side);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Three pictures and no add slot left, so the gallery is full at three.
        assertEquals(3, gallery.getAdapter().getItemCount());
        // Deletes position 1, the 40 camera picture.
        gallery.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_ask_pic_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // two pictures and the add slot again
        assertEquals(3, gallery.getAdapter().getItemCount());
        // The last slot is the add slot, whose delete button is hidden.
        assertEquals(View.GONE, gallery.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.iv_ask_pic_delete).getVisibility());

        // Empty fields are reported in order: plate, load, then volume.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入车牌号码", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_num, "浙B54321");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入车辆载重", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_bear, "20");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入车辆体积", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_volumn, "60");
        form.findViewById(R.id.btn_submit).performClick();
        // A successful add leads back to the main tabs.
        started(form, MainTabActivity.class);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // the server holds the 30 and 50 pictures, not the deleted 40 one
        Object store = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "api"), "store");
        // The newest truck is last in the store's list.
        List<?> trucks = ReflectionHelpers.getField(store, "trucks");
        List<String> pics = ReflectionHelpers.getField(trucks.get(trucks.size() - 1), "pics");
        Map<String, ?> files = ReflectionHelpers.getField(store, "files");
        assertEquals(2, pics.size());
        for (int i = 0; i < 2; i++) {
            byte[] bytes = ReflectionHelpers.getField(files.get(pics.get(i)), "bytes");
            // Widths identify the stored pictures: 30 first, then 50.
            assertEquals(i == 0 ? 30 : 50, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth());
        }

        MyCarsActivity again = Robolectric.buildActivity(MyCarsActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) again.findViewById(R.id.lv_my_cars)).getRefreshableView();
        TestServer.waitFor("two trucks", () -> rows.getAdapter().getCount() == 2 + rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        // Header count plus one is the second truck, the one just added.
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows);
        assertEquals("浙B54321", ((TextView) row.findViewById(R.id.tv_num)).getText().toString());
        assertEquals("高栏车", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());
        assertEquals("20吨", ((TextView) row.findViewById(R.id.tv_bear)).getText().toString());
        assertEquals("60立方米", ((TextView) row.findViewById(R.id.tv_capacity)).getText().toString());

        CanTakeActivity canTake = Robolectric.buildActivity(CanTakeActivity.class).setup().get();
        Spinner plates = (Spinner) canTake.findViewById(R.id.sp_type);
        // Two entries, with the new plate second.
        TestServer.waitFor("the plates", () -> plates.getCount() == 2);
        assertEquals("浙B54321", plates.getAdapter().getItem(1).toString());
    }

    @Test
    public void photosAskedForBeforeTheSystemEndedTheAppStillArrive() throws IOException {
        TestServer.signIn(TestServer.VEHICLE_OWNER, "1", "Y");
        // Opened as an add form through add().
        ActivityController<CertificationActivity2> c = Robolectric.buildActivity(CertificationActivity2.class, add()).setup();
        // the licence from the camera
        Intent asked = ask(c.get(), c.get().findViewById(R.id.img_camera), true);
        c = restarted(c);
        // A 200x100 camera picture answered to the recreated screen still fills the licence.
        answer(c.get(), asked, true, 200, 100);
        assertEquals(View.INVISIBLE, c.get().findViewById(R.id.tv_tip).getVisibility());
        // a vehicle picture from the album goes to the gallery, not to the licence
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView gallery = (RecyclerView) c.get().findViewById(R.id.id_recyclerview_horizontal);
        // Position 0 is the gallery's add slot while it holds no pictures.
        asked = ask(c.get(), gallery.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_ask_pic), false);
        c = restarted(c);
        answer(c.get(), asked, false, 30, 30);
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.tv_tip).getVisibility());
        // One picture plus the add slot.
        assertEquals(2, ((RecyclerView) c.get().findViewById(R.id.id_recyclerview_horizontal)).getAdapter().getItemCount());
    }

    private static Intent add() {
        return new Intent(RuntimeEnvironment.getApplication(), CertificationActivity2.class).putExtra("add", true);
    }

    /** The system ends the app while the camera or album is open, then makes the screen anew from its saved state. */
    private static ActivityController<CertificationActivity2> restarted(ActivityController<CertificationActivity2> c) {
        Bundle state = new Bundle();
        // Saves the state the system would keep before ending the activity.
        c.pause().stop().saveInstanceState(state).destroy();
        // Clears the static temp path as a new process would, so the screen must rely on its saved
        // state.
        SetImage.tempFilePath = null;
        // setup(state) hands the saved Bundle to the new instance.
        c = Robolectric.buildActivity(CertificationActivity2.class, add()).setup(state);
        // Waits until the transport-type request's dialog has gone.
        TestServer.waitFor("the types", () -> DialogUtils.dialog == null);
        return c;
    }

    @Test
    public void withoutNetworkTheVehicleFormLetsGoOfItsLoadingDialog() throws IOException {
        TestServer.signIn(TestServer.VEHICLE_OWNER, "1", "Y");
        CertificationActivity2 form = Robolectric.buildActivity(CertificationActivity2.class, add()).setup().get();
        // Waits for the types request to finish first, so its dialog doesn't count in the checks
        // below.
        TestServer.waitFor("the types", () -> DialogUtils.dialog == null);
        // The licence comes from the album this time, at 200x100.
        photo(form, form.findViewById(R.id.img_camera), false, 200, 100);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView gallery = (RecyclerView) form.findViewById(R.id.id_recyclerview_horizontal);
        photo(form, gallery.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_ask_pic), false, 30, 30);
        type(form, R.id.et_num, "浙B54321");
        type(form, R.id.et_bear, "20");
        type(form, R.id.et_volumn, "60");
        // Stops the server so the submit's request fails as if there were no network.
        TestServer.down();
        form.findViewById(R.id.btn_submit).performClick();
        // The error toast must show, and the loading dialog must be released.
        TestServer.waitFor("网络出错 without a dialog", () -> "网络出错".equals(ShadowToast.getTextOfLatestToast())
                && DialogUtils.dialog == null);
        // opened with no network, the types' request fails
        ShadowToast.reset();
        Robolectric.buildActivity(CertificationActivity2.class, add()).setup();
        TestServer.waitFor("网络出错 without a dialog", () -> "网络出错".equals(ShadowToast.getTextOfLatestToast())
                && DialogUtils.dialog == null);
    }

    @Test
    public void myCarsArePagedAndLeadOn() throws IOException {
        TestServer.signIn(TestServer.VEHICLE_OWNER, "1", "Y");
        // Adds 11 trucks by direct POSTs; with the seed truck that makes 12, more than one page of
        // 10.
        for (int i = 1; i <= 11; i++) {
            get("/api/addtruck?token=" + TestServer.VEHICLE_OWNER + "&type=1&num=" + "%E6%B5%99C0000" + i + "&bear=5&capacity=10", "POST");
        }
        MyCarsActivity cars = Robolectric.buildActivity(MyCarsActivity.class).setup().get();
        PullToRefreshListView lv = (PullToRefreshListView) cars.findViewById(R.id.lv_my_cars);
        ListView list = lv.getRefreshableView();
        int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
        // Page 1 holds 10 rows.
        TestServer.waitFor("page 1", () -> list.getAdapter().getCount() == 10 + extra);

        // The footer pull only works from the end of the list.
        scroll(list, 1);
        // Dragging up 400 px loads page 2, which adds the last 2 of the 12.
        pull(lv, -400);
        TestServer.waitFor("page 2", () -> list.getAdapter().getCount() == 12 + extra);

        cars.findViewById(R.id.tv_release_car).performClick();
        Intent canTake = started(cars, CanTakeActivity.class);
        // The ids passed cover the whole loaded list, 12, not just page 1.
        assertEquals(12, canTake.getStringArrayListExtra("ids").size());
        assertEquals("厢式货车", canTake.getStringArrayListExtra("types").get(11));

        scroll(list, -1);
        // Pulling down from the top resets to page 1, dropping page 2's rows.
        pull(lv, 400);
        // 等第一页时滑一下列表
        list.scrollListBy(list.getHeight() / 2);
        // The reload replaces the list with 10 rows even though it was scrolled while waiting.
        TestServer.waitFor("page 1 again", () -> list.getAdapter().getCount() == 10 + extra);
    }
}
