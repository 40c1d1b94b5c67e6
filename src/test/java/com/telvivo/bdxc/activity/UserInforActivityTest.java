/*
 * Tests the profile screen across student and coach logins, with a DriveSchoolServer per test. The
 * coach block shows only for a coach; field edits go through sub-screens whose results are fed
 * back by hand; saved changes must survive a fresh load and a restart; and the avatar is picked
 * from a fake media provider, cropped and uploaded. through is the shared step for every
 * sub-screen here: follow the started activity, act on it, wait for it to finish, and deliver its
 * result to the parent. The avatar tests register Photos as the media provider first, and
 * photoTakenAcrossARecreate takes a camera photo while the screen is recreated.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.telvivo.bdxc.Harness;
import com.telvivo.bdxc.R;
import com.telvivo.bdxc.datastructs.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.Consumer;

import driveschool.DriveSchoolServer;

@RunWith(RobolectricTestRunner.class)
public class UserInforActivityTest {

    private DriveSchoolServer server;

    @Before
    public void setUp() {
        server = Harness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** 个人信息，如个人中心打开它（不带 extras） */
    static UserInforActivity open() {
        UserInforActivity profile = Harness.start(UserInforActivity.class, new Intent());
        // The screen counts as loaded once the phone field has text, so tests never read fields
        // before the user data arrives.
        Harness.waitFor(() -> !Harness.text(profile, R.id.phone).isEmpty());
        return profile;
    }

    /** 打开 from 启动的下一个界面，由 act 操作，再把它结束时的结果交回 from */
    static void through(Activity from, Consumer<Activity> act) {
        // Consumes the pending started-for-result record so it cannot be returned to a later
        // getNextStartedActivityForResult, such as the crop check after the picker.
        shadowOf(from).getNextStartedActivityForResult();
        Activity next = Harness.follow();
        act.accept(next);
        Harness.waitFor(next::isFinishing);
        ShadowActivity done = shadowOf(next);
        // The child's own intent goes back as the request, so the parent sees the request it
        // started along with the child's code and data.
        shadowOf(from).receiveResult(next.getIntent(), done.getResultCode(), done.getResultIntent());
        Harness.settle();
    }

    /**
     * Joins the texts of the given views with single spaces; the space is chosen by the builder's
     * length, so an empty first text is not followed by one, e.g. "" and "a" give "a".
     */
    private static String texts(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            b.append(b.length() > 0 ? " " : "").append(Harness.text(a, id));
        }
        return b.toString();
    }

    /**
     * Types into the change screen's nameEdit and taps right_layout to save; every single-field
     * change in this class uses these two ids.
     */
    private static void save(Activity change, String text) {
        Harness.type(change, R.id.nameEdit, text);
        Harness.click(change, R.id.right_layout);
    }

    @Test
    public void showsTheUserAndTheCoachBlockOnlyToACoach() {
        Harness.logIn("13800000001", "123456");
        UserInforActivity student = open();
        assertEquals("小明 男 未认证 XM8001", texts(student, R.id.nickname, R.id.sex, R.id.shiming, R.id.yaoqing));
        // The coach block is hidden for the student and, below, must be visible for the coach.
        assertEquals(View.GONE, student.findViewById(R.id.coach_info).getVisibility());

        Harness.logIn("13900000002", "654321");
        UserInforActivity coach = open();
        assertEquals("认证通过 王建国 东方驾校", texts(coach, R.id.shiming, R.id.realname, R.id.jiaxiao));
        assertEquals(View.VISIBLE, coach.findViewById(R.id.coach_info).getVisibility());
        Harness.click(coach, R.id.contact_phone_layout);
        Activity change = Harness.follow();
        // "123" must be refused with the contact-phone toast, and the change screen must stay
        // open.
        save(change, "123");
        Harness.waitFor(() -> "请输入正确的联系电话".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
    }

    @Test
    public void fieldChangesShowAndAreKeptByTheServer() {
        Harness.logIn("13900000002", "654321");
        UserInforActivity profile = open();
        Harness.click(profile, R.id.nickname_layout);
        through(profile, a -> save(a, "老王"));
        Harness.click(profile, R.id.contact_phone_layout);
        through(profile, a -> save(a, "13911112222"));
        Harness.click(profile, R.id.sex_layout);
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_emotion)).setValue(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.select_time_sure).performClick();
        Harness.waitFor(() -> Harness.text(profile, R.id.sex).equals("女"));
        Harness.click(profile, R.id.school_layout);
        through(profile, a -> {
            ListView list = a.findViewById(R.id.school_list);
            // The school list must reach its three entries before position 1 is clicked, or the
            // click would hit an empty list.
            Harness.waitFor(() -> list.getCount() == 3);
            list.performItemClick(null, 1, 1);
        });
        Harness.click(profile, R.id.address_layout);
        // Address editing nests two sub-screens: the address screen opens a location list, which
        // is driven through its own through call before the building text is typed and saved.
        through(profile, setAddress -> {
            Harness.click(setAddress, R.id.address_layout);
            through(setAddress, location -> {
                ListView list = location.findViewById(R.id.listView);
                // More than two rows are awaited so that position 1 is a loaded location.
                Harness.waitFor(() -> list.getCount() > 2);
                list.performItemClick(null, 1, 1);
            });
            Harness.type(setAddress, R.id.lou, "3 号楼");
            Harness.click(setAddress, R.id.right_layout);
        });
        String address = Harness.text(profile, R.id.address);
        // Only the typed suffix is fixed; the rest of the address comes from the chosen location.
        assertTrue(address.endsWith(" 3 号楼"));
        // Checked on both the edited screen and a freshly opened one, so the values must come back
        // from the server and not only from the local views.
        for (UserInforActivity shown : Arrays.asList(profile, open())) {
            assertEquals("老王 13911112222 女 海淀驾校 " + address, texts(shown,
                    R.id.nickname, R.id.contact_num, R.id.sex, R.id.jiaxiao, R.id.address));
        }
    }

    @Test
    public void nicknameChangedAfterARestartIsShownByThePersonCenterAfterTheNext() {
        Harness.logIn("13800000001", "123456");
        // Restarting once after login and again after the edit checks that the person center shows
        // the new nickname both right after the change and after a later restart.
        Harness.restart();
        UserInforActivity profile = open();
        Harness.click(profile, R.id.nickname_layout);
        through(profile, a -> save(a, "小明明"));
        assertEquals("小明明", Harness.text(Harness.start(MainActivity.class, new Intent()), R.id.tv_person_name));

        Harness.restart();
        assertEquals("小明明", Harness.text(Harness.start(MainActivity.class, new Intent()), R.id.tv_person_name));
    }

    /** 系统媒体库的替身，其中只有一张照片 */
    public static class Photos extends ContentProvider {
        /**
         * Written by one and read by query; static because Robolectric, not the test, creates the
         * provider instance.
         */
        static File photo;

        /**
         * Writes a 200 by 200 JPEG into the app's files directory and registers this class under
         * the media authority, returning the file for later checks.
         */
        static File one() throws Exception {
            photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Robolectric.setupContentProvider(Photos.class, "media");
            return photo;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // 相册按 _data 列查询；照相后按整行查询，路径在第 1 列
            MatrixCursor c = new MatrixCursor(p != null ? p : new String[]{"_id", "_data"});
            c.addRow(p != null ? new Object[]{photo.getPath()} : new Object[]{1, photo.getPath()});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Inserts store nothing and return the given URI with 1 appended.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "1"); }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        File photo = Photos.one();
        Harness.logIn("13800000001", "123456");
        UserInforActivity profile = open();
        Harness.click(profile, R.id.header_layout);
        // choice_photo takes the album path; the camera path uses take_photo in
        // photoTakenAcrossARecreate.
        ShadowDialog.getLatestDialog().findViewById(R.id.choice_photo).performClick();
        // The first grid cell is the only photo Photos offers.
        through(profile, pick -> ((GridView) pick.findViewById(R.id.img_grid)).performItemClick(null, 0, 0));
        // 系统裁剪界面的回答
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        // The crop request must target the picked file's file URI, showing that the path read from
        // the provider was used.
        assertEquals("com.android.camera.action.CROP " + Uri.fromFile(photo), crop.intent.getAction() + " " + crop.intent.getData());
        // Answers the crop with RESULT_OK and a 100 by 100 bitmap under data, then waits for the
        // upload success toast.
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        Harness.waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));

        // The image URL is kept as a view tag keyed by the common_def drawable id; the test
        // compares those tags across screens.
        Object url = profile.findViewById(R.id.user_icon).getTag(R.drawable.common_def);
        assertTrue(String.valueOf(url).startsWith("https://img.example"));
        Activity main = Harness.start(MainActivity.class, new Intent());
        assertEquals(url, main.findViewById(R.id.user_icon).getTag(R.drawable.common_def));
        open();
        // After another profile load, the shared userInfo must hold the same URL.
        assertEquals(url, MyApplication.userInfo.getUrl());
    }

    /** Takes a photo with the camera while the system recreates the screen, as low memory does. */
    static <T extends Activity> T photoTakenAcrossARecreate(Class<T> type, int opener) {
        // setup runs the full create, start and resume path, so the screen is live before the
        // click.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        Harness.settle();
        Harness.click(controller.get(), opener);
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // recreate destroys and rebuilds the activity with its saved state, so the camera result
        // reaches a new instance.
        T recreated = controller.recreate().get();
        // Delivered with a null intent, so the recreated screen can continue only from state kept
        // across the recreate.
        shadowOf(recreated).receiveResult(camera, Activity.RESULT_OK, null);
        return recreated;
    }

    @Test
    public void aPhotoTakenAcrossARecreateGoesOnToCropping() throws Exception {
        Photos.one();
        Harness.logIn("13800000001", "123456");
        // Cropping must still follow after the recreate, proven by the next started request being
        // the crop action.
        UserInforActivity profile = photoTakenAcrossARecreate(UserInforActivity.class, R.id.header_layout);
        assertEquals("com.android.camera.action.CROP",
                shadowOf(profile).getNextStartedActivityForResult().intent.getAction());
    }
}
