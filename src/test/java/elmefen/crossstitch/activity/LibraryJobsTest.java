/*
 * Tests the main screen's pages under Robolectric with native graphics, starting the app through
 * AppHost and driving views with clicks. Helpers find fragments in the activity or in its
 * fragments' child managers, scroll a RecyclerView until a cell is bound, and drain the queue of
 * requested activities without starting them. Remote settings come from system properties set
 * before start and cleared after each test. Tests that need server answers run StandInServer, put
 * its port into server.url and set server.url again in finally. Stored state is read and changed
 * through the greenDAO CrossStitchDao.
 */
package elmefen.crossstitch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.synotix.ui.activity.PrivateActivity;
import com.synotix.ui.utils.SpUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.function.Supplier;

import elmefen.crossstitch.AppHost;
import elmefen.crossstitch.CrossStitchApplication;
import elmefen.crossstitch.R;
import elmefen.crossstitch.adapter.LibraryAdapter;
import elmefen.crossstitch.db.CrossStitchDao;
import elmefen.crossstitch.db.DbAction;
import elmefen.crossstitch.listener.DailyUpdateManager;
import elmefen.crossstitch.model.CrossStitch;
import elmefen.crossstitch.model.WeeklyBean;
import elmefen.crossstitch.util.ByteUtil;
import elmefen.crossstitch.util.MenuUtil;
import elmefen.crossstitch.view.WorkShowView;
import server.StandInServer;

/** Library, favourites, my works, unlocking, tutorial and settings, each from the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryJobsTest {
    private AppHost host;
    private MainActivity main;

    /**
     * System properties are shared by the whole JVM, so the online settings set by one test are
     * cleared before the next test runs.
     */
    @After
    public void tearDown() {
        System.clearProperty("online.op_ctrl");
        System.clearProperty("online.op_info_other");
        System.clearProperty("online.version_ctrl");
    }

    /** Starts the app to the main screen; the day's sign-in dialog is taken (60 coins) or closed with back. */
    private MainActivity start(boolean signIn) {
        // A dialog with a receive button is accepted when signIn is true. Every other dialog that
        // is showing, including the sign-in one when signIn is false, is closed with back.
        host = new AppHost(null);
        main = host.startMain();
        host.step(500);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.btn_receive) != null && signIn) {
                d.findViewById(R.id.btn_receive).performClick();
            } else if (d.isShowing()) {
                d.onBackPressed();
            }
        }
        // Stepping after the dialogs are handled lets their click and dismiss handlers finish
        // before the test reads the screen.
        host.step(500);
        return main;
    }

    /** The fragment of this class on the main screen, or in one of its tabs. */
    private <T extends Fragment> T fragment(Class<T> type) {
        // Searches one level deep: each top-level fragment, then its direct children. Returns the
        // first match in manager order, or null when there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        return null;
    }

    /**
     * fragment returns null for a type that is not attached, so this needs the page to be created
     * already.
     */
    private RecyclerView list(Class<? extends IBaseFragment> type) {
        return (RecyclerView) fragment(type).findViewById(R.id.rv_list);
    }

    /** The cell at this position, scrolled into view. */
    private View cell(RecyclerView rv, int position) {
        // Scrolling and then stepping 100 ms lets the RecyclerView bind and lay out the holder.
        // Otherwise findViewHolderForAdapterPosition would find no holder for a position that is
        // off screen.
        rv.scrollToPosition(position);
        host.step(100);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The activity the app asked for last, not started. */
    private static Intent next() {
        // Pops every queued intent and keeps only the last, so earlier requests are dropped.
        // Returns null when none was queued.
        Intent last = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last;
    }

    private static CrossStitchDao dao() {
        return CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao();
    }

    /**
     * unique gives null when no row has that name.
     */
    private static CrossStitch row(String name) {
        return dao().queryBuilder().where(CrossStitchDao.Properties.Name.eq(name)).unique();
    }

    private void tab(int id) {
        main.findViewById(id).performClick();
        host.step(500);
    }

    /** The library: header, newest batch first, promotion cells, drawn cells with badge and marks. */
    @Test
    public void libraryShowsHeaderNewestBatchPromotionAndDrawnCells() {
        // These two properties turn on one promotion for another app's package with a bundled
        // image, which makes position 2 a promotion cell.
        System.setProperty("online.op_ctrl", "{exe=1}{apps=other}{other=1}");
        System.setProperty("online.op_info_other", "{action=market://details?id=com.other.game}{package=com.other.game}{img=file:///android_asset/encrypt_images/easy_circle01_20x20.jpg}");
        start(false);
        RecyclerView rv = list(LibraryFragment.class);
        // loadAll returns rows in stored order, and shown indexes into that list.
        List<CrossStitch> rows = dao().loadAll();
        assertEquals(LibraryAdapter.TYPE_HEADER, rv.getAdapter().getItemViewType(0));
        assertEquals(LibraryAdapter.TYPE_AD, rv.getAdapter().getItemViewType(2));
        // 36 pictures, the header and one promotion cell
        assertEquals(38, rv.getAdapter().getItemCount());
        // the newest batch (rows 31-36) first, each marked new; then the first rows, not new
        int[] cells = {1, 3, 4, 5, 6, 7, 8};
        // Maps adapter positions to row indexes. Positions 1 and 3 to 7 show rows 30 to 35, since
        // position 2 is the promotion, and position 8 shows row 0.
        int[] shown = {30, 31, 32, 33, 34, 35, 0};
        for (int i = 0; i < cells.length; i++) {
            View cell = cell(rv, cells[i]);
            // The size label is the third underscore-separated part of the name, for example 20x20
            // from easy_circle01_20x20.
            assertEquals(rows.get(shown[i]).getName().split("_")[2], ((TextView) cell.findViewById(R.id.size)).getText().toString());
            // Only the first six cells checked, i < 6, carry the new mark.
            assertEquals(i < 6 ? View.VISIBLE : View.GONE, cell.findViewById(R.id.iv_new).getVisibility());
            assertEquals(View.GONE, cell.findViewById(R.id.iv_collection).getVisibility());
        }
        // the cell draws its pattern
        View work = cell(rv, 8).findViewById(R.id.work);
        // A transparent pixel reads as 0, so a non-zero centre pixel shows the work view drew
        // there.
        Bitmap shot = Bitmap.createBitmap(work.getWidth(), work.getHeight(), Bitmap.Config.ARGB_8888);
        work.draw(new Canvas(shot));
        assertTrue(shot.getPixel(work.getWidth() / 2, work.getHeight() / 2) != 0);
    }

    /** A priced picture bought with coins; the first picture opened goes through the tutorial into the stitching screen. */
    @Test
    public void lockedPictureIsBoughtWithCoinsAndFirstOpenGoesThroughTutorial() {
        // Accepting the sign-in gives the 60 coins the unlock dialog shows. The 20-coin unlock
        // leaves 40 and sets the row's isLock to 1.
        start(true);
        // item 11: normal_diamond05_30x30, priced 20 coins
        cell(list(LibraryFragment.class), 11).findViewById(R.id.view).performClick();
        host.step(500);
        Dialog unlock = ShadowDialog.getLatestDialog();
        assertEquals("60", ((TextView) unlock.findViewById(R.id.tv_coins)).getText().toString());
        unlock.findViewById(R.id.ll_coins_unlock).performClick();
        assertEquals(40, DbAction.getCoinNumber("coin"));
        assertEquals(1, row("normal_diamond05_30x30").getIsLock());
        // The first picture opened goes to UserGuideActivity first. On page 3, continue_draw
        // finishes the guide and starts CrossStitchActivity with the picture's path.
        host.step(500);
        UserGuideActivity guide = (UserGuideActivity) host.front;
        assertEquals(View.VISIBLE, guide.findViewById(R.id.skip).getVisibility());
        ((ViewPager) guide.findViewById(R.id.view_pager)).setCurrentItem(3);
        guide.findViewById(R.id.continue_draw).performClick();
        host.step(500);
        assertTrue(guide.isFinishing());
        assertEquals("normal_diamond05_30x30", ((CrossStitchActivity) host.front).getIntent().getStringExtra("path"));
        // leaving the picture, once loaded, puts it in My works
        host.waitFor(() -> host.front.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE, AppHost.WAIT_MS);
        host.front.onBackPressed();
        host.step(500);
        tab(R.id.mywork_layout);
        host.assertSoon(1, () -> list(CompleteFragment.class).getAdapter().getItemCount());
        assertEquals(1, row("normal_diamond05_30x30").getIsDraw());
    }

    @Test
    public void unlockIsRefusedWithTooFewCoins() {
        // Without the sign-in reward the balance is 0. The unlock leaves coins and lock as they
        // were, keeps the dialog open with its store row shown, and requests no activity.
        start(false);
        cell(list(LibraryFragment.class), 11).findViewById(R.id.view).performClick();
        host.step(500);
        Dialog unlock = ShadowDialog.getLatestDialog();
        unlock.findViewById(R.id.ll_coins_unlock).performClick();
        host.step(500);
        assertEquals(0, DbAction.getCoinNumber("coin"));
        assertEquals(0, row("normal_diamond05_30x30").getIsLock());
        assertTrue(unlock.isShowing());
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.ll_go_store).getVisibility());
        assertNull(next());
    }

    /** My works lists the started and finished pictures; a finished one opens the share screen, one past 20% the carry-on choice. */
    /** Marks the works as started on a 2 x 5 board with no stitch done. */
    private static void drawn(CrossStitch... works) {
        // A 2 x 5 matrix of zero chars gives 10 cells. Rows and columns are set to the same size
        // as the piece bytes.
        for (CrossStitch work : works) {
            work.setIsDraw(1);
            work.setPieces(ByteUtil.charMatrixToBytes(new char[2][5]));
            work.setRows(2);
            work.setColumns(5);
        }
    }

    @Test
    public void myWorksOpensFinishedAndStartedPictures() {
        start(false);
        // done is marked complete, and started keeps 7 of its 10 cells, above the share of
        // progress at which the carry-on dialog appears.
        CrossStitch done = row("easy_circle01_20x20");
        CrossStitch started = row("hard_square02_36x36");
        drawn(done, started);
        done.setComplete(1);
        // 3 of 10 stitches done
        started.setRemainNum(7);
        // updateInTx writes both rows before the tab opens, and the list is polled until it counts
        // 2.
        dao().updateInTx(done, started);
        tab(R.id.mywork_layout);
        RecyclerView works = list(CompleteFragment.class);
        host.assertSoon(2, () -> works.getAdapter().getItemCount());
        // Position 0 is the finished picture, whose click queues ShareActivity with the row in its
        // data extra. Position 1 opens the dialog instead.
        cell(works, 0).findViewById(R.id.view).performClick();
        Intent share = next();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("easy_circle01_20x20", ((CrossStitch) share.getSerializableExtra("data")).getName());
        cell(works, 1).findViewById(R.id.view).performClick();
        host.step(500);
        Dialog choice = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, choice.findViewById(R.id.ll_carry_on).getVisibility());
        choice.findViewById(R.id.ll_carry_on).performClick();
        assertEquals("hard_square02_36x36", next().getStringExtra("path"));
        // the same choice deletes the progress
        cell(works, 1).findViewById(R.id.view).performClick();
        host.step(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_coins_or_delete).performClick();
        host.step(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        host.step(500);
        assertEquals(0, row("hard_square02_36x36").getIsDraw());
        assertNull(row("hard_square02_36x36").getPieces());
    }

    /** A long press toggles the heart; the Favorite list follows, shows its hint when empty, and opens a priced picture free to subscribers. */
    @Test
    public void longPressTogglesFavourite() {
        start(false);
        tab(R.id.mywork_layout);
        // Favorite is opened from the personal centre on the My works tab. With nothing collected
        // it shows its empty hint, polled until it is visible.
        fragment(PersonalCenterFragment.class).findViewById(R.id.ll_my_collection).performClick();
        host.step(500);
        CollectionFragment favourites = fragment(CollectionFragment.class);
        host.assertSoon(View.VISIBLE, () -> favourites.findViewById(R.id.tv_none).getVisibility());
        tab(R.id.library_layout);
        RecyclerView library = list(LibraryFragment.class);
        // item 11: normal_diamond05_30x30, priced 20 coins
        cell(library, 11).findViewById(R.id.view).performLongClick();
        assertEquals(View.VISIBLE, cell(library, 11).findViewById(R.id.iv_collection).getVisibility());
        assertEquals(1, row("normal_diamond05_30x30").getCollected());
        RecyclerView list = list(CollectionFragment.class);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, favourites.findViewById(R.id.tv_none).getVisibility());
        // subscribe_type 1 marks a subscriber, so the priced picture skips the coin price and
        // opens the carry-on dialog.
        SpUtil.putInt("subscribe_type", 1);
        cell(list, 0).findViewById(R.id.view).performClick();
        host.step(500);
        // no coin price for a subscriber: the not-started picture's carry-on choice opens it
        View carryOn = ShadowDialog.getLatestDialog().findViewById(R.id.ll_carry_on);
        assertEquals(View.VISIBLE, carryOn.getVisibility());
        carryOn.performClick();
        assertEquals("normal_diamond05_30x30", next().getStringExtra("path"));
        // A second long press undoes it all: heart hidden, collected 0, list empty and hint shown.
        cell(library, 11).findViewById(R.id.view).performLongClick();
        assertEquals(View.GONE, cell(library, 11).findViewById(R.id.iv_collection).getVisibility());
        assertEquals(0, row("normal_diamond05_30x30").getCollected());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.tv_none).getVisibility());
    }

    /** Each row of the settings dialog does its job; the update row shows only when a newer version is online. */
    @Test
    public void settingsDialogRows() {
        start(false);
        // rows and opened are parallel arrays. Each row expects either a component class, a data
        // URI, or, for the share row at index 2, the chooser action.
        int[] rows = {R.id.ll_rate, R.id.ll_feedback, R.id.ll_share, R.id.ll_privacy_policy, R.id.ll_join_our_group, R.id.ll_how_to_play};
        String[] opened = {"https://play.google.com/store/apps/details?id=" + main.getPackageName(), "mailto:feedback@app.example",
                Intent.ACTION_CHOOSER, PrivateActivity.class.getName(), main.getString(R.string._facebook_group_page), UserGuideActivity.class.getName()};
        for (int i = 0; i < rows.length; i++) {
            // The menu is opened again on each pass because every row click closes the dialog.
            fragment(LibraryFragment.class).findViewById(R.id.menu).performClick();
            Dialog settings = ShadowDialog.getLatestDialog();
            assertEquals(View.GONE, settings.findViewById(R.id.update_layout).getVisibility());
            settings.findViewById(rows[i]).performClick();
            assertFalse(settings.isShowing());
            Intent intent = next();
            // Picks what to compare: the action for index 2, the class name for an explicit
            // intent, and otherwise the data string.
            assertEquals(opened[i], i == 2 ? intent.getAction() : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString());
        }
        // A version far above the installed one makes the menu show its update row.
        System.setProperty("online.version_ctrl", "{version=999999}{package=" + main.getPackageName() + "}");
        fragment(LibraryFragment.class).findViewById(R.id.menu).performClick();
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.update_layout).getVisibility());
    }

    /** The daily countdown ends: the next six pictures are new; the weekly one ends: the set and its countdown are fetched again. */
    @Test
    public void newPicturesOverTime() throws Exception {
        // start returns the port the server listens on. It goes into server.url before the app
        // starts, so the app's requests reach this server.
        int port = StandInServer.start(0, new File("stubs/server/data"));
        System.setProperty("server.url", "http://127.0.0.1:" + port);
        try {
            start(false);
            // both countdowns run from the server's answers
            LibraryFragment library = fragment(LibraryFragment.class);
            // Waits until the weekly countdown has a value from the server. Then the looper runs
            // past the stored daily remaining time plus 3.5 s so the daily countdown ends.
            host.waitFor(() -> library.getWeeklyCounterTime() > 0, AppHost.WAIT_MS);
            host.step(SpUtil.getLong(DailyUpdateManager.DAILY_CHECK_REMAINING_TIME, 0) + 3500);
            // Among non-weekly rows, only indexes 36 to 41, the six after the first 36, must be
            // new. current_position then reads 43.
            List<CrossStitch> rows = dao().queryBuilder().where(CrossStitchDao.Properties.IsWeek.notEq(1)).list();
            for (int i = 0; i < rows.size(); i++) {
                assertEquals(rows.get(i).getName(), i >= 36 && i < 42 ? 1 : 0, rows.get(i).getIsNew());
            }
            assertEquals(43, SpUtil.getInt("current_position", 0));
            host.assertSoon(View.VISIBLE, () -> cell(list(LibraryFragment.class), 1).findViewById(R.id.iv_new).getVisibility());
            // the weekly countdown is days long: its end is what WeeklyTimeUtil.onFinish does
            long week = library.getWeeklyCounterTime();
            // changeWeekFlag is called directly. The test expects alarm_has_new_weekdata 0 and a
            // countdown longer than the one read before.
            MenuUtil.changeWeekFlag();
            host.step(2000);
            assertEquals(0, SpUtil.getInt("alarm_has_new_weekdata", 1));
            host.waitFor(() -> library.getWeeklyCounterTime() > week, AppHost.WAIT_MS);
            assertTrue(library.getWeeklyCounterTime() > week);
        } finally {
            StandInServer.stop(port);
            // server.url is set to a fixed local value again once the server is stopped.
            System.setProperty("server.url", "http://127.0.0.1:9");
        }
    }

    /** Fewer pictures than a batch are all shown; a weekly set arriving while no set is stored heads them. */
    @Test
    public void fewPicturesAndALateWeeklySetAreAllShown() {
        start(false);
        List<CrossStitch> rows = dao().queryBuilder().where(CrossStitchDao.Properties.IsWeek.notEq(1)).list();
        // Keeps only the first three non-weekly rows and deletes the stored weekly set. The
        // broadcast then makes the library reload to three cells with no header.
        dao().deleteInTx(rows.subList(3, rows.size()));
        WeeklyBean set = CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().loadAll().get(0);
        CrossStitchApplication.getInstance().getDaoSession().getWeeklyBeanDao().deleteAll();
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("elmefen.crossstitch.NOTIFY_NEW_UPDATE_DATA"));
        RecyclerView rv = list(LibraryFragment.class);
        host.assertSoon(3, () -> rv.getAdapter().getItemCount());
        set.setWeeklyFileId("weekly_002");
        // notifyUpdate with a set that has a new file id adds the header at position 0, giving 4
        // items.
        fragment(LibraryFragment.class).notifyUpdate(set);
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals(LibraryAdapter.TYPE_HEADER, rv.getAdapter().getItemViewType(0));
    }

    /** After the main screen is recreated, the weekly countdown reaches the library page the pager shows. */
    @Test
    public void recreatedMainScreenUpdatesItsRestoredPages() throws Exception {
        int port = StandInServer.start(0, new File("stubs/server/data"));
        System.setProperty("server.url", "http://127.0.0.1:" + port);
        try {
            start(false);
            // A second MainActivity is built and recreated outside AppHost. The fragment lookup
            // and the countdown check use this recreated instance.
            ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
            again.recreate();
            main = again.get();
            LibraryFragment library = fragment(LibraryFragment.class);
            assertTrue(host.waitFor(() -> library.getWeeklyCounterTime() > 0, AppHost.WAIT_MS));
        } finally {
            StandInServer.stop(port);
            System.setProperty("server.url", "http://127.0.0.1:9");
        }
    }

    @Test
    public void cellReboundToAMissingPictureDropsTheEarlierOne() {
        start(false);
        WorkShowView work = cell(list(LibraryFragment.class), 8).findViewById(R.id.work);
        Bitmap shot = Bitmap.createBitmap(work.getWidth(), work.getHeight(), Bitmap.Config.ARGB_8888);
        // Clears the bitmap before each draw, so pixels left from an earlier draw cannot pass for
        // the current one.
        Supplier<Integer> centre = () -> {
            shot.eraseColor(0);
            work.draw(new Canvas(shot));
            return shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2);
        };
        assertTrue(host.waitFor(() -> centre.get() != 0, AppHost.WAIT_MS));
        // Binding the cell to a name with no picture must end in a blank centre. The check is
        // polled because the redraw goes through the looper.
        work.setSrcBitmap(null, "missing_16x16", false, false, work.getWidth(), work.getHeight());
        host.assertSoon(0, centre);
    }

    /** The tutorial's first page: the logo hides while its copy grows, and shows again once it has grown back. */
    @Test
    public void tutorialLogoShowsAgainAfterGrowingBack() {
        start(false);
        fragment(LibraryFragment.class).findViewById(R.id.menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_how_to_play).performClick();
        host.step(500);
        View logo = host.front.findViewById(R.id.zoom);
        // frames follow the clock, as on a device, so the logo's two seconds in view are seen
        ShadowChoreographer.setPaused(true);
        assertTrue(host.waitFor(() -> logo.getVisibility() == View.INVISIBLE, AppHost.WAIT_MS));
        assertTrue(host.waitFor(() -> logo.getVisibility() == View.VISIBLE, AppHost.WAIT_MS));
    }

    /** A press that comes before the list is laid out again is ignored: promotion cell, My works, Favorite. */
    @Test
    public void pressBeforeTheNextLayoutIsIgnored() {
        System.setProperty("online.op_ctrl", "{exe=1}{apps=other}{other=1}");
        System.setProperty("online.op_info_other", "{action=market://details?id=com.other.game}{package=com.other.game}{img=file:///android_asset/encrypt_images/easy_circle01_20x20.jpg}");
        start(false);
        RecyclerView library = list(LibraryFragment.class);
        View promotion = cell(library, 2);
        // notifyDataSetChanged marks the list for a new layout. A click on the promotion before
        // that layout must do nothing, so no activity is queued.
        library.getAdapter().notifyDataSetChanged();
        promotion.performClick();
        assertNull(next());
        // Both rows are collected and drawn, so they appear in both My works and Favorite.
        CrossStitch first = row("easy_circle01_20x20"), second = row("hard_square02_36x36");
        first.setCollected(1);
        second.setCollected(1);
        drawn(first, second);
        dao().updateInTx(first, second);
        tab(R.id.mywork_layout);
        RecyclerView works = list(CompleteFragment.class);
        host.assertSoon(2, () -> works.getAdapter().getItemCount());
        View work = cell(works, 0).findViewById(R.id.view);
        works.getAdapter().notifyDataSetChanged();
        // The long press on the stale My works cell leaves collected at 1.
        work.performLongClick();
        assertEquals(1, row("easy_circle01_20x20").getCollected());
        fragment(PersonalCenterFragment.class).findViewById(R.id.ll_my_collection).performClick();
        host.step(500);
        RecyclerView favourites = list(CollectionFragment.class);
        host.assertSoon(2, () -> favourites.getAdapter().getItemCount());
        View a = cell(favourites, 0).findViewById(R.id.view), b = cell(favourites, 1).findViewById(R.id.view);
        // the first press takes its work out and redraws the list; the second comes before that
        a.performLongClick();
        b.performLongClick();
        // Only one of the two presses takes effect: one item remains in the list and one collected
        // row remains in the database.
        host.step(500);
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals(1, dao().queryBuilder().where(CrossStitchDao.Properties.Collected.eq(1)).count());
    }
}
