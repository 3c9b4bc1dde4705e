/*
 * Drives the app under Robolectric through the weekly sets: the library's header row, the weekly
 * tab, buying a set with coins, downloading a server set's zip, and the wish screen that lists a
 * set's pictures. Each test gets a fresh AppHost from start(), which starts MainActivity and steps
 * it for a second. Tests that need the server call serve() or startServed() first, so the app's
 * server.url system property points at StandInServer serving stubs/server/data. Helpers read rows
 * straight from the greenDAO session and wait with until(), which fails unless its condition holds
 * within AppHost.WAIT_MS. tearDown stops the server, moves server.url off it and deletes the unzip
 * folder, so downloaded sets do not carry into the next test.
 */
package elmefen.crossstitch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import elmefen.crossstitch.AppHost;
import elmefen.crossstitch.CrossStitchApplication;
import elmefen.crossstitch.R;
import elmefen.crossstitch.adapter.WeekAdapter;
import elmefen.crossstitch.db.CrossStitchDao;
import elmefen.crossstitch.db.DbAction;
import elmefen.crossstitch.db.WeeklyBeanDao;
import elmefen.crossstitch.model.CrossStitch;
import elmefen.crossstitch.model.WeeklyBean;
import elmefen.crossstitch.util.Constant;
import elmefen.crossstitch.util.WeeklyDataManager;
import server.StandInServer;

/** The weekly sets (library header, weekly tab, download) and the wish screen, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class WishJobsTest {
    /**
     * Replaced by every start(); until(), open() and the waits read it, so start() must run before
     * them.
     */
    private AppHost host;
    /**
     * Port that the last serve() got back; serve(port) reuses it so URLs the app built before a
     * stop still reach the restarted server.
     */
    private int port;

    /**
     * Keeps the port StandInServer.start returns and points server.url at it on loopback, where
     * the app reads it for every request.
     */
    private void serve(int at) throws Exception {
        port = StandInServer.start(at, new File("stubs/server/data"));
        System.setProperty("server.url", "http://127.0.0.1:" + port);
    }

    @After
    public void tearDown() {
        // Stops the server first, then moves server.url off its port, so later tests that never
        // call serve() find no server there.
        StandInServer.stop(port);
        System.setProperty("server.url", "http://127.0.0.1:9");
        // Downloaded and unzipped sets would otherwise still be on disk for the next test.
        delete(new File(Constant.DOWNLOAD_PATH_UNZIP));
    }

    /**
     * Depth first: children go before their folder, which could not be deleted while it still held
     * files. listFiles gives null for a plain file or a missing path, so the loop is skipped and
     * the single delete handles it; a missing root does nothing.
     */
    private static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }

    private void until(BooleanSupplier done) {
        assertTrue(host.waitFor(done, AppHost.WAIT_MS));
    }

    /** The weekly sets whose download is under way. */
    private static Set<?> downloading() {
        // Reads WeeklyDataManager's private mDownloading set by reflection; an empty set after a
        // tap means the download has finished or failed.
        return ReflectionHelpers.getField(WeeklyDataManager.getInstance(), "mDownloading");
    }

    private MainActivity start() {
        // Passes null to AppHost; the one-second step lets MainActivity finish its start-up work
        // before the test looks at views.
        host = new AppHost(null);
        MainActivity main = host.startMain();
        host.step(1000);
        return main;
    }

    private RecyclerView weekTab(MainActivity main) {
        // The coloring_layout tab switches MainActivity to the weekly tab; the step lets
        // WeekFragment attach and lay out its list before it is looked up.
        main.findViewById(R.id.coloring_layout).performClick();
        host.step(1000);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WeekFragment) {
                // Returns the first WeekFragment found; with none the AssertionError below fails
                // the test.
                return fragment.getView().findViewById(R.id.rv_week);
            }
        }
        throw new AssertionError("no weekly tab");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static CrossStitch picture(String name) {
        // greenDAO's unique() gives null when no row has that name, which the tests use to check
        // that a picture was not added.
        return CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().queryBuilder()
                .where(CrossStitchDao.Properties.Name.eq(name)).unique();
    }

    private static WeeklyBean set(String name) {
        return CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().queryBuilder()
                .where(WeeklyBeanDao.Properties.Name.eq(name)).unique();
    }

    /** Opens a weekly set and waits for its pictures on the wish screen. */
    private WishActivity open(View card) {
        // Keeps the activity in front before the tap, so a WishActivity left in front by an
        // earlier open, not yet gone after finish(), is not taken for the new one.
        Object before = host.front;
        card.performClick();
        until(() -> host.front != before && host.front instanceof WishActivity);
        WishActivity wish = (WishActivity) host.front;
        // Waits until the wish list has laid out at least one picture, so tapPicture can reach its
        // rows.
        until(() -> ((RecyclerView) wish.findViewById(R.id.rv_wish)).getChildCount() > 0);
        return wish;
    }

    /**
     * getChildAt counts laid-out rows, so position must be a row on screen, not an adapter
     * position.
     */
    private static void tapPicture(WishActivity wish, int position) {
        ((RecyclerView) wish.findViewById(R.id.rv_wish)).getChildAt(position).findViewById(R.id.card_view).performClick();
    }

    /** Starts the app on the stand-in server and waits until the server's set heads the library. */
    private MainActivity startServed() throws Exception {
        // Port 0 lets StandInServer choose the port; serve keeps the one it returns.
        serve(0);
        MainActivity main = start();
        RecyclerView library = main.findViewById(R.id.rv_list);
        // The header's time label becomes visible only once the server's current set has reached
        // row 0 of the library.
        until(() -> library.getChildAt(0).findViewById(R.id.tv_header_time).getVisibility() == View.VISIBLE);
        return main;
    }

    @Test
    public void serverSetShownWithCountdownAndOpenedOnceIntoWish() throws Exception {
        MainActivity main = startServed();
        RecyclerView library = main.findViewById(R.id.rv_list);
        // The free window's title shows before any weekly tab is opened.
        assertEquals("Free now", text(library.getChildAt(0), R.id.tv_header_title));

        RecyclerView weeks = weekTab(main);
        // the server's current set heads the bundled sets
        assertEquals(3, weeks.getAdapter().getItemCount());
        assertEquals(WeekAdapter.TYPE_HEADER, weeks.getAdapter().getItemViewType(0));
        assertEquals("Free now", text(weeks.getChildAt(0), R.id.tv_header_title));

        // the set's zip cannot be had while the server is down: nothing opens, nothing is added
        StandInServer.stop(port);
        // The header's card is the tap target; its download must fail with the server stopped.
        weeks.getChildAt(0).findViewById(R.id.cardview_header).performClick();
        host.step(1000);
        // Waits for the failed download to leave mDownloading before checking that nothing opened
        // and no picture row was written.
        until(() -> downloading().isEmpty());
        assertSame(main, host.front);
        assertNull(picture("w2_fish_16x16"));

        // Restarts on the same port, because the URL in the app still names it.
        serve(port);
        WishActivity wish = open(weeks.getChildAt(0).findViewById(R.id.cardview_header));
        // The wish screen gets the set's id through the weekly extra.
        assertEquals("weekly_002", wish.getIntent().getStringExtra("weekly"));
        assertEquals(3, ((RecyclerView) wish.findViewById(R.id.rv_wish)).getAdapter().getItemCount());
        CrossStitch fish = picture("w2_fish_16x16");
        // Pictures from a server set are stored with isWeek 1 and noAssert 1.
        assertEquals(1, fish.getIsWeek());
        assertEquals(1, fish.getNoAssert());
        // free window: no buy bar; a picture opens after a rewarded video
        assertEquals(View.GONE, wish.findViewById(R.id.rl_wish_buy).getVisibility());
        tapPicture(wish, 0);
        host.step(500);
        // The tapped picture shows a dialog; its watch-video row leads on to UserGuideActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_watch_video).performClick();
        UserGuideActivity guide = host.runUntil(UserGuideActivity.class, AppHost.WAIT_MS);
        assertNotNull(guide);

        // opened again with the server down: the set is not downloaded twice, and a picture whose
        // row is gone (as the splash's reseed leaves it) shows as a placeholder
        StandInServer.stop(port);
        // Deletes the fish row while the server is down: reopening must not fetch the zip again,
        // and the set still lists three pictures with a placeholder for the missing row.
        CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().delete(fish);
        wish.finish();
        wish = open(weeks.getChildAt(0).findViewById(R.id.cardview_header));
        assertEquals(3, ((RecyclerView) wish.findViewById(R.id.rv_wish)).getAdapter().getItemCount());
    }

    @Test
    public void setBoughtWithCoinsOrWishingBottleAndRefusedWithTooFew() {
        MainActivity main = start();
        RecyclerView weeks = weekTab(main);
        // no server: the bundled sets only, no header
        assertEquals(2, weeks.getAdapter().getItemCount());
        WishActivity wish = open(weeks.getChildAt(0).findViewById(R.id.card_view));
        // Sweet Hearts shows a price of 60 coins.
        assertEquals("60", text(wish.getWindow().getDecorView(), R.id.tv_buy_coins));

        // With too few coins the buy bar shows a toast and changes nothing.
        wish.findViewById(R.id.ll_coins_buy).performClick();
        assertEquals("The coins is not enough!", ShadowToast.getTextOfLatestToast());
        tapPicture(wish, 0);
        host.step(500);
        Dialog bottle = ShadowDialog.getLatestDialog();
        // The bottle dialog's unlock with too few coins leaves the dialog open and the set still
        // locked (lock 0).
        bottle.findViewById(R.id.ll_coins_unlock).performClick();
        assertTrue(bottle.isShowing());
        bottle.dismiss();
        assertEquals(0, set("Sweet Hearts").getLock());

        // The test expects the balance to start at zero: 0 + 100 - 60 = 40 after buying the set.
        DbAction.addCoin("coin", 100);
        wish.findViewById(R.id.ll_coins_buy).performClick();
        assertEquals(40, DbAction.getCoinNumber("coin"));
        assertEquals(1, set("Sweet Hearts").getLock());
        // Once bought, the buy bar hides and the complete bar shows.
        assertEquals(View.GONE, wish.findViewById(R.id.rl_wish_buy).getVisibility());
        assertEquals(View.VISIBLE, wish.findViewById(R.id.rl_wish_complete).getVisibility());

        // the wishing bottle takes the price it shows (4 pictures at 20)
        wish.finish();
        // The balance goes from 40 to 100; Cool Blocks costs 4 × 20 = 80 through the bottle,
        // leaving 20.
        DbAction.addCoin("coin", 60);
        wish = open(weeks.getChildAt(1).findViewById(R.id.card_view));
        tapPicture(wish, 0);
        host.step(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_coins_unlock).performClick();
        assertEquals(20, DbAction.getCoinNumber("coin"));
        assertEquals(1, set("Cool Blocks").getLock());
    }

    /** With no set stored, a weekly reply without a list counts as no set. */
    @Test
    public void weeklyReplyWithoutListAndNoStoredSetIsNoSet() throws Exception {
        MainActivity main = start();
        // With every stored set removed, the reply below is all the app can take a set from.
        CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().deleteAll();
        // Port 0 gives a free loopback port; the handler answers every path with code 200 and no
        // data list.
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bare.createContext("/", ex -> {
            byte[] body = "{\"code\":200,\"result\":\"success\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        bare.start();
        try {
            System.setProperty("server.url", "http://127.0.0.1:" + bare.getAddress().getPort());
            // Clears the set MainActivity holds, so getFreeData has to set one up from the reply.
            ReflectionHelpers.setField(main, "mWeeklyBean", null);
            main.getFreeData();
            // The set it builds carries week_none as its description, the no-set state.
            host.assertSoon("week_none", () -> ((WeeklyBean) ReflectionHelpers.getField(main, "mWeeklyBean")).getWeeklyDescribe());
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound.
            bare.stop(0);
        }
    }

    /** The server's current set heads the weekly tab even when no bundled set is stored. */
    @Test
    public void currentSetHeadsAnEmptyWeeklyTab() throws Exception {
        MainActivity main = startServed();
        WeeklyBeanDao dao = CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao();
        // Removes only the rows with no WeeklyFileId, the bundled sets, and keeps the server's
        // set.
        dao.deleteInTx(dao.queryBuilder().where(WeeklyBeanDao.Properties.WeeklyFileId.isNull()).list());
        RecyclerView weeks = weekTab(main);
        // Only the header row is left.
        assertEquals(1, weeks.getAdapter().getItemCount());
        assertEquals(WeekAdapter.TYPE_HEADER, weeks.getAdapter().getItemViewType(0));
    }

    /** A collected set opens without its collect bar; the closed screen keeps no receiver. */
    @Test
    public void collectedSetOpensWithoutCollectBarAndClosedScreenLetsGo() {
        MainActivity main = start();
        WeeklyBean sweet = set("Sweet Hearts");
        // Marks Sweet Hearts bought and collected, and writes it back before the wish screen reads
        // it.
        sweet.setLock(1);
        sweet.setCollect(1);
        CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().update(sweet);
        WishActivity wish = open(weekTab(main).getChildAt(0).findViewById(R.id.card_view));
        // A collected set hides the complete bar; assertSoon waits for the screen to apply the
        // stored state.
        host.assertSoon(View.GONE, () -> wish.findViewById(R.id.rl_wish_complete).getVisibility());
        // Destroys the wish activity directly through instrumentation so its teardown runs at
        // once.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(wish);
        // Reads LocalBroadcastManager's private receiver map by reflection.
        Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(main), "mReceivers");
        for (Object receiver : receivers.keySet()) {
            // this$0 is the outer-instance field of an inner class, so a WishActivity inner
            // receiver still bound to this destroyed wish fails the test.
            assertTrue(receiver.getClass().getEnclosingClass() != WishActivity.class || ReflectionHelpers.getField(receiver, "this$0") != wish);
        }
    }

    /** A set stored with no finished pictures reads back with none. */
    @Test
    public void setWithNoFinishedPicturesReadsBackWithNone() {
        WeeklyBeanDao dao = CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao();
        WeeklyBean bean = new WeeklyBean();
        // An empty list, not null, is the value under test.
        bean.setDrawFinished(new ArrayList<>());
        dao.insert(bean);
        // Clears greenDAO's identity cache so load reads the row back from the database instead of
        // returning the same object.
        dao.detachAll();
        // The empty list must read back as an empty list with size 0.
        assertEquals(0, dao.load(bean.getId()).getDrawFinished().size());
    }

    /** A row that showed a set without an end date, bound again to a set still free, shows its countdown; a tap before that opens nothing. */
    @Test
    public void rowBoundAgainToAFreeSetShowsItsCountdown() {
        MainActivity main = start();
        RecyclerView weeks = weekTab(main);
        // Sweet Hearts has no end date at first, so its row shows no time.
        assertEquals(View.GONE, weeks.getChildAt(0).findViewById(R.id.ll_time).getVisibility());
        set("Sweet Hearts").setEndTime(System.currentTimeMillis() + 86400000L);
        // Rebinds the row with the end time set one day ahead; the tap right after comes before
        // the next layout and must open nothing.
        weeks.getAdapter().notifyDataSetChanged();
        weeks.getChildAt(0).findViewById(R.id.card_view).performClick();
        host.step(500);
        assertSame(main, host.front);
        // After the rebind the row shows its countdown and its free-now time.
        assertEquals(View.VISIBLE, weeks.getChildAt(0).findViewById(R.id.ll_time).getVisibility());
        assertEquals(View.VISIBLE, weeks.getChildAt(0).findViewById(R.id.tv_free_now_time).getVisibility());
    }

    /** A row that showed a finished set's reward, bound again to a bought set not yet finished, shows its progress. */
    @Test
    public void rowBoundAgainToAnUnfinishedSetShowsItsProgress() {
        RecyclerView weeks = weekTab(start());
        String[] names = {"Sweet Hearts", "Cool Blocks"};
        // Both sets are marked bought and finished, with every picture in the finished list, so
        // the first row shows the collect reward.
        for (String name : names) {
            set(name).setLock(1);
            set(name).setDrawFinished(set(name).getImgArray());
        }
        weeks.getAdapter().notifyDataSetChanged();
        host.step(500);
        assertEquals(View.VISIBLE, weeks.getChildAt(0).findViewById(R.id.ll_collect).getVisibility());
        // Emptying the finished lists turns both sets into bought but unfinished ones.
        for (String name : names) {
            set(name).setDrawFinished(new ArrayList<>());
        }
        weeks.getAdapter().notifyDataSetChanged();
        host.step(500);
        // The rebound row drops the collect bar and shows progress instead.
        assertEquals(View.GONE, weeks.getChildAt(0).findViewById(R.id.ll_collect).getVisibility());
        assertEquals(View.VISIBLE, weeks.getChildAt(0).findViewById(R.id.progress_week).getVisibility());
    }

    /** A tap on the current set's header that comes before the list is laid out again opens nothing, in the library and the weekly tab. */
    @Test
    public void headerTapBeforeTheNextLayoutOpensNothing() throws Exception {
        MainActivity main = startServed();
        RecyclerView library = main.findViewById(R.id.rv_list);
        // notifyDataSetChanged with no layout pass before the click: the tap lands on a row that
        // is due to be bound again.
        library.getAdapter().notifyDataSetChanged();
        library.getChildAt(0).findViewById(R.id.ll_header_parent).performClick();
        RecyclerView weeks = weekTab(main);
        // The same early tap is repeated on the weekly tab's header card.
        weeks.getAdapter().notifyDataSetChanged();
        weeks.getChildAt(0).findViewById(R.id.cardview_header).performClick();
        host.step(1000);
        assertSame(main, host.front);
        // Nothing opened and no download started.
        assertTrue(downloading().isEmpty());
    }
}
