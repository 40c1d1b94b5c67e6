/*
 * Robolectric tests for the withdrawal screen, opened for a coach with 2100 available, passed as
 * the crashMoney float extra. pickCard opens the bank-card list for a result, picks a row and
 * passes the chosen card back. withdraw types an amount and presses the button. The tests cover a
 * successful withdrawal that lowers the wallet total, refusal of a missing card and of bad
 * amounts, and the link to the add-card form.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.telvivo.bdxc.Harness;
import com.telvivo.bdxc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import driveschool.DriveSchoolServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    private DriveSchoolServer server;
    private RechargeActivity recharge;

    @Before
    public void setUp() {
        server = Harness.startServer();
        Harness.logIn("13900000002", "654321");
        // as the wallet's second tab starts it: balance 2600 less 500 frozen
        Bundle bundle = new Bundle();
        bundle.putFloat("crashMoney", 2100f);
        recharge = Harness.start(RechargeActivity.class, new Intent().putExtras(bundle));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Picks the card in row {@code row} of the bank list opened from the withdrawal. */
    private void pickCard(int row) {
        Harness.click(recharge, R.id.bank);
        // The bank list has to be requested for a result with request code 30. The captured intent
        // is then used both to start the list and to route its answer back.
        ShadowActivity.IntentForResult asked = shadowOf(recharge).getNextStartedActivityForResult();
        assertEquals(30, asked.requestCode);
        Activity banks = Harness.start(BankListActivity.class, asked.intent);
        ListView list = banks.findViewById(R.id.listView);
        // The list position is the row plus one, so pickCard(0) clicks position 1 and pickCard(1)
        // clicks position 2.
        list.performItemClick(null, row + 1, 0);
        // The bank list's result is handed back under the original request, which fills in the
        // bank label on the withdrawal screen.
        shadowOf(recharge).receiveResult(asked.intent, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
    }

    private void withdraw(String money) {
        Harness.type(recharge, R.id.money, money);
        Harness.click(recharge, R.id.recharge);
    }

    @Test
    public void withdrawingToAChosenCardLowersTheBalance() {
        assertEquals("¥2100.0", Harness.text(recharge, R.id.crashMoney));
        pickCard(1);
        // Row 1 is the card shown with its bank name and last four digits.
        assertEquals("中国工商银行(尾号2233)", Harness.text(recharge, R.id.bank));
        withdraw("100");
        Harness.waitFor(recharge::isFinishing);
        assertEquals("提现成功,金额将于三个工作日内打入提现卡内", ShadowToast.getTextOfLatestToast());

        Activity wallet = Harness.start(MyWalletActivity.class, new Intent());
        // A freshly opened wallet shows 2500.00, which is the 2600 balance minus the 100 just
        // withdrawn.
        assertEquals("2500.00", Harness.text(wallet, R.id.extra_money));
    }

    @Test
    public void noCardEmptyZeroOrTooMuchIsRefused() {
        withdraw("100");
        // The missing card is checked before the amount, so a valid 100 is still refused until a
        // card is picked.
        assertEquals("请选择银行卡", ShadowToast.getTextOfLatestToast());
        pickCard(0);
        // Each amount must be refused: empty, zero, and 2100.5, which is just over the 2100
        // available.
        for (String money : new String[]{"", "0", "2100.5"}) {
            // Clearing the toasts means each assertion sees only the toast caused by its own
            // attempt.
            ShadowToast.reset();
            withdraw(money);
            // The amount is passed as the assertion message, so a failure shows which input got
            // through.
            assertEquals(money, "提现额度非法", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(recharge.isFinishing());
    }

    @Test
    public void addLinkOpensTheCardForm() {
        Harness.click(recharge, R.id.add_layout);
        ShadowActivity.IntentForResult asked = shadowOf(recharge).getNextStartedActivityForResult();
        // The add-card form is started for a result with request code 24, different from the bank
        // list's 30.
        assertEquals(24, asked.requestCode);
        assertEquals(AddBankCardActivity.class.getName(), asked.intent.getComponent().getClassName());
    }
}
