/*
 * Tests the add-bank-card form against the local drive-school server, with a user logged in. setUp
 * starts the server and logs in before starting the activity, and tearDown stops the server. A
 * bank is chosen from a wheel dialog, name and card number are typed, and the save button is
 * pressed. One test covers a save that finishes with RESULT_OK; the other covers the refusals for
 * empty fields, no bank and a malformed number.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.NumberPicker;

import com.telvivo.bdxc.Harness;
import com.telvivo.bdxc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import driveschool.DriveSchoolServer;

@RunWith(RobolectricTestRunner.class)
public class AddBankCardActivityTest {

    private DriveSchoolServer server;
    private AddBankCardActivity add;

    @Before
    public void setUp() {
        server = Harness.startServer();
        Harness.logIn("13800000001", "123456");
        add = Harness.start(AddBankCardActivity.class, new Intent());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void save(String name, String card) {
        // Recorded toasts are cleared first, so each assertion after a save sees only the toast
        // that save produced.
        ShadowToast.reset();
        Harness.type(add, R.id.name, name);
        Harness.type(add, R.id.card, card);
        Harness.click(add, R.id.btn);
    }

    @Test
    public void aBankFromTheWheelAndTheFieldsAreSaved() {
        Harness.click(add, R.id.bank);
        Dialog wheel = ShadowDialog.getLatestDialog();
        NumberPicker picker = wheel.findViewById(R.id.wheel_emotion);
        assertArrayEquals(new String[]{"中国工商银行", "中国建设银行", "招商银行", "中国农业银行"}, picker.getDisplayedValues());
        // Index 1 of the four displayed values is the second bank, which the bank field must show
        // after the confirm button is pressed.
        picker.setValue(1);
        wheel.findViewById(R.id.select_time_sure).performClick();
        assertEquals("中国建设银行", Harness.text(add, R.id.bank));

        save("小明", "6227001234567890");
        // The save completes asynchronously, so the test waits for the activity to finish before
        // reading its result code.
        Harness.waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    @Test
    public void missingFieldsAndABadNumberAreRefused() {
        // The checks run in order name, card number, bank: each call fills every field before the
        // one under test, so the toast names the first missing one.
        save("", "6227001234567890");
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        save("小明", "");
        assertEquals("请输入卡号", ShadowToast.getTextOfLatestToast());
        save("小明", "6227001234567890");
        assertEquals("请选择银行", ShadowToast.getTextOfLatestToast());

        Harness.click(add, R.id.bank);
        // Confirming the wheel without turning it is enough to set a bank, so the next save can
        // fail only on the four-digit card number.
        ShadowDialog.getLatestDialog().findViewById(R.id.select_time_sure).performClick();
        save("小明", "1234");
        // Unlike the three refusals above, this one arrives asynchronously, so the test waits for
        // a toast and then checks that the activity stays open.
        Harness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }
}
