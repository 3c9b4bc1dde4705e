/*
 * Drives the store tab, subscribe screen and daily sign-in dialog of the main screen through
 * AppHost, then checks the coin database and the SpUtil flags. A test makes a purchase pay by
 * listing its product ids in BillingClient.testAccount; without that, a click must leave
 * everything unchanged. Each start() launches a new host over the same stored data, which is how
 * the tests check what a restart keeps: sign days, subscription flags and coin balances.
 */
package elmefen.crossstitch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.synotix.ui.utils.SpUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import elmefen.crossstitch.AppHost;
import elmefen.crossstitch.CrossStitchApplication;
import elmefen.crossstitch.R;
import elmefen.crossstitch.db.DbAction;
import elmefen.crossstitch.db.SignBeanDao;
import elmefen.crossstitch.model.Coins;
import elmefen.crossstitch.model.SignBean;
import elmefen.crossstitch.model.WeeklyBean;
import elmefen.crossstitch.view.DialogHelper;

/** Coins and purchases from the main screen: store tab, subscribe screen, subscription state, daily sign-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
    /**
     * Common prefix of the product ids; each paid test appends the suffix of the product it lets
     * pay.
     */
    private static final String SKU = "g7_tmaa1804002.";
    /**
     * Replaced on every start(), so buy, subscribe and the waits always step the most recent
     * launch.
     */
    private AppHost host;

    @After
    public void tearDown() {
        // Clears the paid account so that it does not carry into the next test.
        BillingClient.testAccount = null;
    }

    private MainActivity start() {
        host = new AppHost(null);
        host.launch();
        MainActivity main = host.runUntil(MainActivity.class, AppHost.WAIT_MS);
        // Lets start-up work settle, such as the sign dialog that signDialog() then finds.
        host.step(500);
        return main;
    }

    /** The store tab, reached by its bottom-bar button. */
    private MainActivity openStore() {
        MainActivity main = start();
        main.findViewById(R.id.task_layout).performClick();
        host.step(500);
        return main;
    }

    /**
     * Position counts the grid's child views, so it must name a cell that is already laid out, or
     * findViewById is called on null.
     */
    private void buy(MainActivity main, int grid, int position) {
        ((ViewGroup) main.findViewById(grid)).getChildAt(position).findViewById(R.id.rl_parent).performClick();
        host.step(500);
    }

    private static String shownCoins(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_store_coins)).getText().toString();
    }

    /** The daily sign dialogs shown so far. */
    private static int signDialogs() {
        // ShadowDialog keeps every dialog shown so far, dismissed ones included, so this count
        // only grows when a new sign dialog appears.
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d.findViewById(R.id.btn_receive) != null ? 1 : 0;
        }
        return n;
    }

    /**
     * Keeps the last match, which is the most recently shown sign dialog, or null if none was
     * shown.
     */
    private static Dialog signDialog() {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.btn_receive) != null) {
                found = d;
            }
        }
        return found;
    }

    @Test
    public void storeShowsBalanceAndUnpaidPurchaseChangesNothing() {
        DbAction.addCoin("coin", 123);
        MainActivity main = openStore();
        assertEquals("123", shownCoins(main));
        // With no test account, none of the coin pack, the unlock pack or the one-time offer pays,
        // so the balance, the visible offer and both subscription flags stay at their starting
        // values.
        buy(main, R.id.gv_coins, 0);
        buy(main, R.id.gv_unlock, 0);
        main.findViewById(R.id.rl_only).performClick();
        host.step(500);
        assertEquals(123, DbAction.getCoinNumber("coin"));
        assertEquals("123", shownCoins(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_only).getVisibility());
        assertEquals(0, SpUtil.getInt("subscribe_type", 0));
        assertFalse(SpUtil.getBoolean("remove_ad", false));
    }

    @Test
    public void paidCoinPackCreditsItsCoinsOnce() {
        // Only these two products pay: the coin pack at grid position 2 and the one-time offer.
        BillingClient.testAccount = new BillingClient.TestAccount(SKU + "coin2.99", SKU + "promotions.99");
        MainActivity main = openStore();
        buy(main, R.id.gv_coins, 2);
        host.step(2000);
        assertEquals(500, DbAction.getCoinNumber("coin"));
        assertEquals("500", shownCoins(main));
        // consumed, so it can be bought again, and credits again once
        buy(main, R.id.gv_coins, 2);
        host.step(2000);
        assertEquals(1000, DbAction.getCoinNumber("coin"));
        // the one-time offer: coins, three more lock prompts, and the offer is gone
        int prompts = SpUtil.getInt("lock_prompt", 3);
        main.findViewById(R.id.rl_only).performClick();
        host.step(2000);
        // The offer adds 1500 coins: 1000 + 1500 = 2500.
        assertEquals(2500, DbAction.getCoinNumber("coin"));
        assertEquals(prompts + 3, SpUtil.getInt("lock_prompt", 3));
        assertEquals(View.GONE, main.findViewById(R.id.rl_only).getVisibility());
        // A nonzero value marks the offer as taken, which is why the offer row is now gone.
        assertTrue(SpUtil.getLong("store_one_time_only", 0) != 0);
    }

    @Test
    public void signInCreditsFirstDayOnceADay() {
        start();
        Dialog dialog = signDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.btn_receive).performClick();
        host.step(1000);
        assertFalse(dialog.isShowing());
        // Day one of the sign-in pays 60 coins.
        assertEquals(60, DbAction.getCoinNumber("coin"));
        assertEquals(1, DbAction.getSignDays().size());
        // A second start on the same day must show no new sign dialog and credit nothing more.
        int shown = signDialogs();
        start();
        assertEquals(shown, signDialogs());
        assertEquals(60, DbAction.getCoinNumber("coin"));
    }

    /** The subscribe screen, opened from the wishing bottle of a stored weekly set. */
    private SubscribeActivity openSubscribe(MainActivity main) {
        // Relies on start() having stored at least one weekly set.
        WeeklyBean set = CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().loadAll().get(0);
        // The listener does nothing because only the dialog's subscribe button is used, and it
        // opens the subscribe screen.
        DialogHelper.showWishingBottle(main.getFragmentManager(), main, set, new DialogHelper.UnlockListener() {
            @Override
            public void buy(int position) {
            }

            @Override
            public void subscribe(int position) {
            }
        });
        host.step(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_subscribe).performClick();
        host.step(500);
        return (SubscribeActivity) host.front;
    }

    private void subscribe(SubscribeActivity screen, int plan) {
        // The plan is chosen by its check view, and btn_month then starts the purchase for
        // whichever plan is checked.
        screen.findViewById(plan).performClick();
        screen.findViewById(R.id.btn_month).performClick();
        host.step(1000);
    }

    @Test
    public void subscribeScreenSetsThePlanFlagsOnlyWhenPaid() {
        SubscribeActivity screen = openSubscribe(start());
        subscribe(screen, R.id.yearcheck);
        assertEquals(0, SpUtil.getInt("subscribe_type", 0));
        assertFalse(SpUtil.getBoolean("remove_ad", false));
        screen.findViewById(R.id.terms).performClick();
        // Each link is checked by the address of the page that the started activity would open.
        assertEquals("https://studio.example/terms.html", shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.privacy).performClick();
        assertEquals("https://studio.example/privacy.html", shadowOf(screen).getNextStartedActivity().getDataString());

        // Only the weekly and yearly subscription ids pay from here on.
        BillingClient.testAccount = new BillingClient.TestAccount(SKU + "subscription4.99", SKU + "subscription79.99");
        subscribe(screen, R.id.weekcheck);
        // A paid weekly plan sets subscribe_type to 1 but does not remove ads; only the yearly
        // plan sets remove_ad.
        assertEquals(1, SpUtil.getInt("subscribe_type", 0));
        assertFalse(SpUtil.getBoolean("remove_ad", false));
        subscribe(screen, R.id.yearcheck);
        assertTrue(SpUtil.getBoolean("remove_ad", false));
    }

    @Test
    public void subscriptionStateIsReadAtStart() {
        SpUtil.putInt("subscribe_type", 1);
        MainActivity main = start();
        // A stored subscribe_type of 1 with no paid subscription is reset to 0 at start.
        assertEquals(0, SpUtil.getInt("subscribe_type", 1));

        BillingClient.testAccount = new BillingClient.TestAccount(SKU + "subscription79.99");
        subscribe(openSubscribe(main), R.id.yearcheck);
        // Clears both flags by hand, so the next start has to restore them from the paid yearly
        // subscription.
        SpUtil.putInt("subscribe_type", 0);
        SpUtil.putBoolean("remove_ad", false);
        start();
        assertEquals(1, SpUtil.getInt("subscribe_type", 0));
        assertTrue(SpUtil.getBoolean("remove_ad", false));
    }

    @Test
    public void signInCountsOnByDayAndAMissedDayResetsIt() {
        start();
        signDialog().findViewById(R.id.btn_receive).performClick();
        host.step(1000);
        // Moves day one back to yesterday, so the next dialog marks the second slot (index 1) as
        // today.
        shiftSignDays(1);
        start();
        ViewGroup days = signDialog().findViewById(R.id.rv_list);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.daily_sign_today),
                ((TextView) days.getChildAt(1).findViewById(R.id.day_text)).getText().toString());
        signDialog().findViewById(R.id.btn_receive).performClick();
        host.step(1000);
        // Day two pays 80, on top of day one's 60.
        assertEquals(60 + 80, DbAction.getCoinNumber("coin"));
        assertEquals(2, DbAction.getSignDays().size());

        // Moves both sign-ins two more days back; the last one is now two days old, so yesterday
        // was missed and the streak resets to zero days.
        shiftSignDays(2);
        start();
        assertEquals(0, DbAction.getSignDays().size());
        signDialog().findViewById(R.id.btn_receive).performClick();
        host.step(1000);
        // After the reset, signing in pays the day-one amount of 60 again.
        assertEquals(60 + 80 + 60, DbAction.getCoinNumber("coin"));
        assertEquals(1, DbAction.getSignDays().size());
    }

    /** Moves every sign-in back by the given number of days. */
    private static void shiftSignDays(int days) {
        SignBeanDao dao = CrossStitchApplication.getInstance().getDaoSession().getSignBeanDao();
        for (SignBean bean : dao.loadAll()) {
            // 86400000 ms is one day; the long literal keeps the product from overflowing int,
            // since 25 days would be 2160000000, more than 2147483647.
            bean.setDate(bean.getDate() - days * 86400000L);
            dao.update(bean);
        }
    }

    /** Coins of another kind are counted from their own balance, up and down. */
    @Test
    public void coinsOfAnotherKindKeepTheirOwnBalance() {
        // Starts the "gem" balance at 5 with its own row, apart from the coin balance.
        CrossStitchApplication.getInstance().getDaoSession().getCoinsDao().insert(new Coins(null, "gem", "5"));
        DbAction.addCoin("coin", 100);
        // 5 + 10 = 15, then 15 - 3 = 12, while the coin balance stays at 100.
        assertTrue(DbAction.addCoin("gem", 10));
        assertEquals(15, DbAction.getCoinNumber("gem"));
        assertTrue(DbAction.consumeCoin("gem", 3));
        assertEquals(12, DbAction.getCoinNumber("gem"));
        assertEquals(100, DbAction.getCoinNumber("coin"));
    }
}
