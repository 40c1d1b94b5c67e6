/*
 * Tests the wallet screen. With the coach account it shows a balance of 2600.00 and frozen funds
 * of ¥500.00, and the frozen row opens FrozenCapitalActivity. The withdraw button on the second
 * tab opens RechargeActivity with the amount that is not frozen. Without a login the screen
 * reports an expired session and sends the user to LoginActivity.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.telvivo.bdxc.Harness;
import com.telvivo.bdxc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import driveschool.DriveSchoolServer;

@RunWith(RobolectricTestRunner.class)
public class MyWalletActivityTest {

    private DriveSchoolServer server;

    @Before
    public void setUp() {
        server = Harness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Logs in before starting the screen, so the wallet loads with a valid session.
     */
    private MyWalletActivity openAs(String mobile, String password) {
        Harness.logIn(mobile, password);
        return Harness.start(MyWalletActivity.class, new Intent());
    }

    @Test
    public void balanceTabShowsBalanceAndFrozenAndOpensTheFrozenList() {
        MyWalletActivity wallet = openAs("13900000002", "654321");
        assertEquals("2600.00", Harness.text(wallet, R.id.extra_money));
        assertEquals("¥500.00", Harness.text(wallet, R.id.frozen_money));

        Harness.click(wallet, R.id.frozen_layout);
        assertTrue(Harness.follow() instanceof FrozenCapitalActivity);
    }

    @Test
    public void secondTabOpensTheWithdrawalWithWhatIsNotFrozen() {
        MyWalletActivity wallet = openAs("13900000002", "654321");
        Harness.click(wallet, R.id.title2);
        assertEquals(1, ((ViewPager) wallet.findViewById(R.id.pager)).getCurrentItem());
        // The withdraw button opens RechargeActivity.
        Harness.click(wallet, R.id.crash_btn);

        Activity recharge = Harness.follow();
        assertTrue(recharge instanceof RechargeActivity);
        // 2600 minus the 500 frozen gives 2100, shown here with one decimal place, unlike the two
        // decimals of the balance.
        assertEquals("¥2100.0", Harness.text(recharge, R.id.crashMoney));
    }

    @Test
    public void expiredLoginSendsTheUserToLogIn() {
        // This test never logs in, so the screen runs without a valid session.
        Harness.start(MyWalletActivity.class, new Intent());
        assertEquals("登录会话过期，请重新登录!", ShadowToast.getTextOfLatestToast());
        assertTrue(Harness.follow() instanceof LoginActivity);
    }
}
