/*
 * Exercises avatar upload, Settings, the user centre's tabs and the older user centre under
 * Robolectric, against the server that Waiter.server starts once for the class. Before each test
 * the session is cleared, external storage is created, and the Media content provider is
 * registered, so camera output and gallery picks resolve to real files. Camera, gallery and crop
 * screens never run: the test reads the intent the app starts for result, writes a JPEG where the
 * app asked, and hands back a result with receiveResult or callOnActivityResult. Checks go through
 * views, toasts, AppData and the server's own answers via Users.post.
 */
package com.ralrarix.soccermaster.user;

import static com.ralrarix.soccermaster.user.Users.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.MainActivity;
import com.ralrarix.soccermaster.Launched;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.SoccerActivity;
import com.ralrarix.soccermaster.Waiter;
import com.ralrarix.soccermaster.activity.CustomActivity;
import com.ralrarix.soccermaster.activity.news.NewsDetailActivity;
import com.ralrarix.soccermaster.activity.user.MyNewsFragment;
import com.ralrarix.soccermaster.activity.user.SettingActivity;
import com.ralrarix.soccermaster.activity.user.UserCenterActivity;
import com.ralrarix.soccermaster.bean.CustomizationBean;
import com.ralrarix.soccermaster.widgets.PullToRefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import standin.StandInServer;

/** Avatar, Settings, the user centre and its tabs, the older user centre. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @BeforeClass
    public static void server() {
        Waiter.server();
    }

    @Before
    public void loggedOut() {
        AppData.getInstance().clear();
        Environment.getExternalStorageDirectory().mkdirs();
        Robolectric.buildContentProvider(Media.class).create("media");
    }

    @After
    public void close() {
        Launched.closeAll();
    }

    /** The device's media store: scanned files get content://media/... addresses that stand for them. */
    public static final class Media extends ContentProvider {
        /**
         * Index i holds the file behind the uri that ends in i+1. The list is static, so each test
         * builds a new provider but the numbering keeps growing across the tests of a run.
         */
        static final List<File> FILES = new ArrayList<>();

        /** The address of a picture file in the media store. */
        static Uri add(File f) {
            FILES.add(f);
            // The last segment is the list size after adding, so the first file ever added gets
            // .../media/1 and the third gets .../media/3.
            return Uri.parse("content://media/external/images/media/" + FILES.size());
        }

        /** The file of an address of the media store. */
        static File file(Uri uri) {
            // Reverses add by mapping segment 1 back to index 0, so a segment that is not a
            // number, or is out of range, throws instead of returning null.
            return FILES.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Only scan_file is answered, with the new uri under EXTRA_STREAM; any other method
            // gets back an empty bundle.
            if ("scan_file".equals(method)) {
                out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
            }
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query returns a single row with only the DATA column, holding the file's path,
            // whatever projection, selection or sort was asked for.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {file(uri).getPath()});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as a JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts add nothing and return no uri, while deletes and updates report zero rows
            // changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A photo as a camera takes it. */
    private static void photo(OutputStream out) throws Exception {
        // A 320x240 RGB image with one red pixel at (10,10), so the encoded JPEG is a real picture
        // rather than an empty file.
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        img.setRGB(10, 10, 0xff0000);
        ImageIO.write(img, "jpg", out);
        // The stream passed in is closed here, so callers hand over a fresh stream and do not
        // close it themselves.
        out.close();
    }

    /** A photo taken earlier, in the device's camera folder and its media store. */
    private static Uri galleryPhoto(String name) throws Exception {
        // The file goes under DCIM in external storage, its folder is created first, and it is
        // registered with Media, so the returned uri resolves back to this file.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        photo(new FileOutputStream(file));
        return Media.add(file);
    }

    /** The crop screen's answer to return-data: the 150x150 picture in extra data. */
    private static Intent cropped() {
        // A 150x150 blue bitmap in the data extra is what the avatar code receives as the cropped
        // picture when the crop is asked to return data.
        Bitmap b = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        return new Intent().putExtra("data", b);
    }

    /**
     * Expects a user who is already logged in, and waits until the centre shows that user's name,
     * which for an account from Users.newUser equals its mobile number.
     */
    private static SoccerActivity userCentre(String mobile) {
        SoccerActivity main = Launched.keep(Robolectric.buildActivity(SoccerActivity.class).setup()).get();
        main.findViewById(R.id.icon_rg_user).performClick();
        Waiter.until("user centre", () -> main.findViewById(R.id.center_user_name) != null
                && mobile.equals(((TextView) main.findViewById(R.id.center_user_name)).getText().toString()));
        return main;
    }

    private static View centreView(SoccerActivity main) {
        // The user centre is the launcher's fragment tagged UserCenterFragment, and its view holds
        // the centre's buttons and lists.
        return main.getSupportFragmentManager().findFragmentByTag("UserCenterFragment").getView();
    }

    /**
     * Checks the upload four ways: the toast, the face url stored in AppData, the image view
     * redrawn with the image loader's rounded drawable, and the server's own record.
     */
    private static void waitAvatar(ImageView icon) {
        Users.waitToast("头像上传成功");
        assertTrue(AppData.getInstance().getUserface().contains("/upload/face"));
        Waiter.until("avatar shown", () -> icon.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        // The server's answer to 104 must carry the same userface that AppData holds.
        assertEquals(AppData.getInstance().getUserface(), Users.post("104", "{}").getAsJsonObject("Data").get("userface").getAsString());
    }

    @Test
    public void avatarFromCameraInUserCentre() throws Exception {
        String mobile = Users.newUser("pass11");
        Users.logIn(mobile, "pass11");
        SoccerActivity main = userCentre(mobile);
        ImageView icon = (ImageView) centreView(main).findViewById(R.id.user_icon);
        icon.performClick();
        // The avatar click opens a choice dialog, and taking a photo starts the camera for result,
        // which the shadow records instead of running.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_take_photo).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent's EXTRA_OUTPUT is a Media uri, and writing a JPEG to its file does
        // what a camera would do before returning.
        photo(new FileOutputStream(Media.file((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))));
        // The result data is null, as from a camera that was given an output uri, so the app has
        // to read the photo from the file.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The camera branch crops ktouxiang.jpg in external storage rather than the media uri,
        // while the gallery branch below crops the picked uri itself.
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "ktouxiang.jpg")), crop.getData());
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, cropped());
        waitAvatar(icon);
    }

    @Test
    public void avatarFromGalleryInSettings() throws Exception {
        String mobile = Users.newUser("pass12");
        Users.logIn(mobile, "pass12");
        // The photo is made before any screen opens, so its uri already resolves when the gallery
        // result is handed back.
        Uri picked = galleryPhoto("holiday.jpg");
        SoccerActivity main = userCentre(mobile);
        centreView(main).findViewById(R.id.top_bar_right).performClick();
        SettingActivity settings = Users.next(main, SettingActivity.class);
        settings.findViewById(R.id.ll_user_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_select_photo).performClick();
        Intent gallery = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A gallery pick returns the chosen uri as the result's data.
        shadowOf(settings).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(picked, crop.getData());
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, cropped());
        // In Settings the avatar is the setting_user_icon view, checked the same way as in the
        // centre.
        waitAvatar((ImageView) settings.findViewById(R.id.setting_user_icon));
    }

    @Test
    public void settingsShowVersionCheckUpdateAndSendFeedback() throws Exception {
        String mobile = Users.newUser("pass13");
        Users.logIn(mobile, "pass13");
        SoccerActivity main = userCentre(mobile);
        centreView(main).findViewById(R.id.top_bar_right).performClick();
        SettingActivity settings = Users.next(main, SettingActivity.class);
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.tv_version_name)).getText().toString());
        // The update check answers with a toast and keeps the new-version marker gone.
        settings.findViewById(R.id.check_new_version).performClick();
        Users.waitToast("已经是最新版本");
        assertEquals(View.GONE, settings.findViewById(R.id.tv_new_version).getVisibility());
        settings.findViewById(R.id.feedback).performClick();
        CustomActivity feedback = Users.next(settings, CustomActivity.class);
        ((EditText) feedback.findViewById(R.id.feedback_et)).setText("  ");
        feedback.findViewById(R.id.feedback_send).performClick();
        assertEquals("请输入反馈内容", toast());
        ((EditText) feedback.findViewById(R.id.feedback_et)).setText("比分页希望加上角球数");
        feedback.findViewById(R.id.feedback_send).performClick();
        // Valid feedback closes the screen, after which the thank-you toast is the latest one.
        Waiter.until("sent", feedback::isFinishing);
        assertEquals("感谢您的反馈", toast());
    }

    @Test
    public void userCentreCollectionsOpenAndDelete() throws Exception {
        String mobile = Users.newUser("pass14");
        Users.logIn(mobile, "pass14");
        // Two posts with newsid 2 and then 5 give the account two items, which the collection tab
        // must list once it opens.
        Users.post("110", "{\"type\":1,\"newsid\":2}");
        Users.post("110", "{\"type\":1,\"newsid\":5}");
        SoccerActivity main = userCentre(mobile);
        // The first child of the tabs view holds the tab views, and the test checks the two tabs
        // at index 0 and 1 by their texts.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) centreView(main).findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("赛事", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("收藏", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        // The list view is created when the tab opens and filled later, so the wait needs both the
        // view and a non-empty adapter.
        Waiter.until("collections", () -> centreView(main).findViewById(R.id.news_pullrefresh_list) != null
                && ((PullToRefreshListView) centreView(main).findViewById(R.id.news_pullrefresh_list)).getRefreshableView().getAdapter().getCount() > 0);
        ListView list = ((PullToRefreshListView) centreView(main).findViewById(R.id.news_pullrefresh_list)).getRefreshableView();
        // The adapter counts header and footer views too, so the item count is the total minus
        // both, and the first item sits at the header count.
        int first = list.getHeaderViewsCount();
        assertEquals(2, list.getAdapter().getCount() - first - list.getFooterViewsCount());
        // The row is built through the adapter rather than taken from the screen, and it shows
        // news 5, the later collect, so the list puts the newest first.
        View row = list.getAdapter().getView(first, null, list);
        assertEquals("中超转会窗关闭 各队引援一览", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        list.performItemClick(row, first, 0);
        Intent open = Users.started(main, NewsDetailActivity.class);
        assertEquals(5, open.getIntExtra("id", 0));
        // Deleting through the row's clear button removes news 5, which leaves news 2 first in the
        // server's list.
        row.findViewById(R.id.news_clear).performClick();
        Users.waitToast("已删除");
        assertEquals(1, list.getAdapter().getCount() - first - list.getFooterViewsCount());
        assertEquals(2, Users.post("108", "{\"type\":3,\"pageno\":1,\"pagesize\":10}")
                .getAsJsonObject("Data").getAsJsonArray("item").get(0).getAsJsonObject().get("id").getAsInt());
    }

    @Test
    public void avatarResultsArriveAfterTheScreenIsRecreated() throws Exception {
        String mobile = Users.newUser("pass17");
        Users.logIn(mobile, "pass17");
        Uri picked = galleryPhoto("recreated.jpg");
        // Settings is built directly, without going through the centre, because only its result
        // handling is tested here.
        ActivityController<SettingActivity> s = Launched.keep(Robolectric.buildActivity(SettingActivity.class).setup());
        s.get().findViewById(R.id.ll_user_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_select_photo).performClick();
        // Only the request code is kept: after recreate, the new activity has to route that code
        // alone to the gallery branch.
        int gallery = shadowOf(s.get()).getNextStartedActivityForResult().requestCode;
        // recreate destroys the activity and builds a new one, so whatever the app needs to handle
        // the result must survive the restart.
        s.recreate();
        shadowOf(s.get()).callOnActivityResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // The new Settings still starts the crop with the picked uri.
        assertEquals(picked, shadowOf(s.get()).getNextStartedActivityForResult().intent.getData());

        ActivityController<SoccerActivity> c = Launched.keep(Robolectric.buildActivity(SoccerActivity.class).setup());
        c.get().findViewById(R.id.icon_rg_user).performClick();
        Waiter.until("user centre", () -> c.get().findViewById(R.id.user_icon) != null);
        c.get().findViewById(R.id.user_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_take_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(c.get()).getNextStartedActivityForResult();
        // As in Settings, the photo is written before recreate and the null-data result is
        // delivered after it, so the camera's output location must outlast the recreation.
        photo(new FileOutputStream(Media.file((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))));
        c.recreate();
        shadowOf(c.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        assertEquals("com.android.camera.action.CROP", shadowOf(c.get()).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void collectionsLoadAgainThePageThatFailed() throws Exception {
        String mobile = Users.newUser("pass16");
        Users.logIn(mobile, "pass16");
        // Eleven collects fill one page of ten and leave one item for a second page.
        for (int id = 1; id <= 11; id++) {
            Users.post("110", "{\"type\":1,\"newsid\":" + id + "}");
        }
        SoccerActivity main = userCentre(mobile);
        ((ViewGroup) ((ViewGroup) centreView(main).findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
        Waiter.until("collections", () -> centreView(main).findViewById(R.id.news_pullrefresh_list) != null);
        PullToRefreshListView pull = (PullToRefreshListView) centreView(main).findViewById(R.id.news_pullrefresh_list);
        ListView list = pull.getRefreshableView();
        Waiter.until("first page", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 10);
        // From here the server fails request 108, so pulling up for page two gets an error.
        StandInServer.fail("108", false);
        try {
            // The pull runs inside Users.answered with MyNewsFragment.TAG, and the failure is
            // switched off in finally, so a failed wait cannot leave it on for the rest of the
            // test.
            Users.answered(MyNewsFragment.TAG, () -> pullUp(list, pull));
        } finally {
            StandInServer.fail(null, false);
        }
        // Reaching 11 items shows that the fragment asked for page two again after the failure
        // rather than moving past it.
        pullUp(list, pull);
        Waiter.until("second page", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 11);
    }

    /** Scrolls the list to its end and pulls up there. */
    private static void pullUp(ListView list, PullToRefreshListView pull) {
        // Selecting the last row scrolls there, and the wait makes sure the list has laid out its
        // end before the gesture starts.
        list.setSelection(list.getCount() - 1);
        Waiter.until("end", () -> list.getLastVisiblePosition() == list.getCount() - 1);
        long t = SystemClock.uptimeMillis();
        // All events share the down time t. The finger starts at y 300, moves up 40 px in each of
        // ten steps to y -100, and lifts there, a 400 px drag upward.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 10; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 300 - 40 * i, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, -100, 0));
    }

    @Test
    public void userCentreOffersServerCustomisationWhenItDiffers() throws Exception {
        String mobile = Users.newUser("pass15");
        Users.logIn(mobile, "pass15");
        // The 111 post stores a set with one match entry, id 2, on the server, so the server's
        // copy differs from the local one, which is what makes the centre offer the choice.
        Users.post("111", "{\"typeid\":0,\"sourceid\":1,\"matcheInfo\":[{\"id\":2,\"name\":\"西甲\"}],\"teamInfo\":[]}");
        SoccerActivity main = userCentre(mobile);
        // The dialog appears only after the centre has fetched and compared the copies, so the
        // wait checks that the latest dialog is both showing and the choice dialog.
        Waiter.until("choice of local or server copy", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_select_online) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_select_online).performClick();
        ListView mine = (ListView) centreView(main).findViewById(R.id.my_matches_teams_list);
        // The wait is for the adapter to be refilled to 4 rows from the server's copy, and the
        // match saved above must be the item at position 1.
        Waiter.until("server copy shown", () -> mine.getAdapter().getCount() == 4);
        assertEquals("西甲", ((CustomizationBean) mine.getAdapter().getItem(1)).getName());
    }

    @Test
    public void olderUserCentreFromOddsShowsProfile() throws Exception {
        // zhangsan is an account the server already knows, whose display name and counts are
        // checked below.
        Users.logIn("zhangsan", "123456");
        MainActivity old = Launched.keep(Robolectric.buildActivity(MainActivity.class).setup()).get();
        // The older MainActivity reaches its user centre through the left top-bar button of the
        // odds tab.
        old.findViewById(R.id.icon_rg_odds).performClick();
        Waiter.until("odds tab", () -> old.getSupportFragmentManager().findFragmentByTag("Odds") != null
                && old.getSupportFragmentManager().findFragmentByTag("Odds").getView() != null);
        old.getSupportFragmentManager().findFragmentByTag("Odds").getView().findViewById(R.id.top_bar_left).performClick();
        UserCenterActivity centre = Users.next(old, UserCenterActivity.class);
        Waiter.until("profile", () -> "张三".equals(((TextView) centre.findViewById(R.id.center_user_name)).getText().toString()));
        assertEquals("12", ((TextView) centre.findViewById(R.id.fans_num)).getText().toString());
        assertEquals("3", ((TextView) centre.findViewById(R.id.attention_num)).getText().toString());
        Waiter.until("avatar", () -> ((ImageView) centre.findViewById(R.id.user_icon)).getDrawable() instanceof BitmapDrawable); // the default is a shape
    }
}
