/*
 * Walks the coach recruitment flow across its three screens and the pickers they open, with the
 * local server, a logged-in user and a test media store. Gallery is registered as the media
 * content provider and answers every query with a single _data column of file paths. setUp writes
 * four JPEG files into the cache directory and lists them there. Each child screen is driven until
 * it finishes, and deliver() passes its result back to the screen that opened it. The test checks
 * the refusals for a missing school and missing photos, and the extras the second screen sends to
 * the third.
 */
package com.telvivo.bdxc.activity;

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
import android.net.Uri;
import android.widget.AdapterView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import driveschool.DriveSchoolServer;

@RunWith(RobolectricTestRunner.class)
public class CoachRecruit1ActivityTest {

    private DriveSchoolServer server;

    /** 手机相册：系统媒体库里的四张照片 */
    public static class Gallery extends ContentProvider {
        /**
         * The list is static so the provider instance Robolectric creates reads the paths setUp
         * filled; clearing it in setUp leaves exactly four per test.
         */
        static final List<String> PATHS = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            // Projection, selection and sort are ignored: every query returns all listed paths in
            // the order they were added.
            PATHS.forEach(path -> cursor.addRow(new Object[]{path}));
            return cursor;
        }

        /**
         * onCreate returns true so the provider counts as started; the write methods change
         * nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws IOException {
        server = Harness.startServer();
        // The shared current city is cleared before each test so no value from an earlier test
        // carries over.
        MyApplication.currCity = null;
        Gallery.PATHS.clear();
        for (int i = 0; i < 4; i++) {
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Gallery.PATHS.add(photo.getPath());
        }
        // The authority media is the one MediaStore content URIs use, so the app's gallery queries
        // reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
        Harness.logIn("13800000001", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** 把 from 结束时交回的结果交给打开它的 to */
    private static void deliver(Activity to, Activity from) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        Harness.settle();
    }

    private static void pick(Activity a, int listId, int position) {
        AdapterView<?> list = a.findViewById(listId);
        // The row's own view is passed to the click so a listener reading it gets a real one; the
        // helper then waits for the picker to finish.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Harness.waitFor(a::isFinishing);
    }

    @Test
    public void theThreeStepsSendTheApplicationWithItsFourPhotosAndRefuseMissingOnes() {
        CoachRecruit1Activity one = Harness.start(CoachRecruit1Activity.class, new Intent());
        Harness.click(one, R.id.btn);
        Activity two = Harness.follow();
        int[] fields = {R.id.real_name, R.id.contact_mobile, R.id.card_num, R.id.drive_age, R.id.car_number};
        String[] input = {"李建军", "13800000001", "JL220033", "6", "京A12345"};
        for (int i = 0; i < fields.length; i++) {
            Harness.type(two, fields[i], input[i]);
        }

        Harness.click(two, R.id.right_layout);
        // The school is checked first, so the five typed fields alone are not enough.
        assertEquals("请选择服务驾校", ShadowToast.getTextOfLatestToast());

        Harness.click(two, R.id.school);
        Activity school = Harness.follow();
        // Position 1 of the school list is the school whose id later arrives as school_id 2.
        pick(school, R.id.school_list, 1);
        deliver(two, school);

        Harness.click(two, R.id.car_type);
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_emotion)).setValue(3);
        ShadowDialog.getLatestDialog().findViewById(R.id.select_time_sure).performClick();
        assertEquals("C2", Harness.text(two, R.id.car_type));

        Harness.click(two, R.id.address);
        Activity address = Harness.follow();
        Harness.click(address, R.id.address_layout);
        Activity location = Harness.follow();
        // The picked place's address is kept so the expected full address can be built later.
        pick(location, R.id.listView, 1);
        String poi = shadowOf(location).getResultIntent().getStringExtra("address");
        deliver(address, location);
        Harness.type(address, R.id.lou, "3号楼");
        Harness.click(address, R.id.right_layout);
        deliver(two, address);

        Harness.click(two, R.id.right_layout);
        Activity three = Harness.follow();
        Intent sent = three.getIntent();
        assertEquals("北京市", sent.getStringExtra("city"));
        assertEquals("2", sent.getStringExtra("school_id"));
        assertEquals("4", sent.getStringExtra("card_id"));
        // The address sent on is the picked place and the typed building, joined by one space.
        assertEquals(poi + " 3号楼", sent.getStringExtra("address"));

        Harness.click(three, R.id.right_layout);
        // With no photos chosen, the first slot, the ID card front, is the one reported.
        assertEquals("请选择身份证正面照片", ShadowToast.getTextOfLatestToast());
        int[] slots = {R.id.img_add1, R.id.img_add2, R.id.img_add3, R.id.img_add4};
        // Slot i takes gallery photo i, so the four slots get four different files.
        for (int i = 0; i < 4; i++) {
            Harness.click(three, slots[i]);
            ShadowDialog.getLatestDialog().findViewById(R.id.choice_photo).performClick();
            Activity gallery = Harness.follow();
            pick(gallery, R.id.img_grid, i);
            deliver(three, gallery);
        }
        Harness.click(three, R.id.right_layout);
        // With all four photos, submitting finishes the third screen. Each earlier screen then
        // finishes in turn once it receives the result of the one after it.
        Harness.waitFor(three::isFinishing);
        assertEquals("认证信息已提交,请等待审核", ShadowToast.getTextOfLatestToast());
        deliver(two, three);
        assertTrue(two.isFinishing());
        deliver(one, two);
        assertTrue(one.isFinishing());
        // The first screen ends with RESULT_OK for whatever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(one).getResultCode());
    }
}
