/*
 * Tests the bank card list against the local server for two users, one with cards and one without.
 * It covers the listed cards, adding a card through the add-card screen and reloading, and
 * returning a tapped card when the caller passed a requestCode extra. openAs logs in before
 * starting the list. rows() turns each drawn row into bank name and last digits.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.telvivo.bdxc.Harness;
import com.telvivo.bdxc.R;
import com.telvivo.bdxc.model.BankCardVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import driveschool.DriveSchoolServer;

@RunWith(RobolectricTestRunner.class)
public class BankListActivityTest {

    private DriveSchoolServer server;

    @Before
    public void setUp() {
        server = Harness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private BankListActivity openAs(String mobile, String password, Intent intent) {
        Harness.logIn(mobile, password);
        return Harness.start(BankListActivity.class, intent);
    }

    /** "bank name / last digits" of each row, as the list draws them */
    private static String rows(Activity banks) {
        ListView list = banks.findViewById(R.id.listView);
        StringBuilder b = new StringBuilder();
        // The loop starts at 1 and stops before the last position to skip the header and footer
        // rows. With no cards it runs zero times, and rows() returns an empty string.
        for (int i = 1; i < list.getCount() - 1; i++) {
            View row = list.getAdapter().getView(i, null, list);
            b.append(((TextView) row.findViewById(R.id.bank_name)).getText()).append('/')
                    .append(((TextView) row.findViewById(R.id.num)).getText()).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void listsTheCardsAndReloadsAfterOneIsAdded() {
        BankListActivity banks = openAs("13900000002", "654321", new Intent());
        assertEquals("招商银行/5678 中国工商银行/2233", rows(banks));
        ((ListView) banks.findViewById(R.id.listView)).performItemClick(null, 1, 0);
        assertFalse(banks.isFinishing());

        Harness.click(banks, R.id.titlebar_right);
        // The add button starts the add-card screen for a result. Its recorded intent is used to
        // start that screen by hand and later to route the result back.
        ShadowActivity.IntentForResult asked = shadowOf(banks).getNextStartedActivityForResult();
        AddBankCardActivity add = Harness.start(AddBankCardActivity.class, asked.intent);
        Harness.type(add, R.id.name, "王建国");
        Harness.type(add, R.id.card, "6217000010001234567");
        Harness.click(add, R.id.bank);
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_emotion)).setValue(3);
        ShadowDialog.getLatestDialog().findViewById(R.id.select_time_sure).performClick();
        Harness.click(add, R.id.btn);
        Harness.waitFor(add::isFinishing);

        // The add screen's result code and intent are handed to the list by hand, after which the
        // list is expected to reload from the server.
        shadowOf(banks).receiveResult(asked.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        Harness.settle();
        // The new card appears as 4567, the last four digits of the typed number.
        assertEquals("招商银行/5678 中国工商银行/2233 中国农业银行/4567", rows(banks));
    }

    @Test
    public void whenAskedTheTappedCardIsReturned() {
        // With the requestCode extra, tapping a card finishes the list; position 2 is the second
        // card.
        BankListActivity banks = openAs("13900000002", "654321", new Intent().putExtra("requestCode", 30));
        ((ListView) banks.findViewById(R.id.listView)).performItemClick(null, 2, 0);

        assertTrue(banks.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(banks).getResultCode());
        // The whole card comes back as a serializable extra under the key bean, carrying the full
        // number and not only the digits the row shows.
        BankCardVO card = (BankCardVO) shadowOf(banks).getResultIntent().getSerializableExtra("bean");
        assertEquals("6222020200112233", card.getCard_number());
        assertEquals("中国工商银行", card.getBank_name());
    }

    @Test
    public void aUserWithoutCardsIsTold() {
        BankListActivity banks = openAs("13800000001", "123456", new Intent());
        assertEquals("没有添加过银行卡", ShadowToast.getTextOfLatestToast());
        assertEquals("", rows(banks));
    }
}
