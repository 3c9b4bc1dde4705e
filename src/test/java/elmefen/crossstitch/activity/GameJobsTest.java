/*
 * Drives the stitching screen under Robolectric through AppHost. open launches the app once,
 * starts CrossStitchActivity from the main screen with the 20x20 picture's name, waits for its
 * bottom bar and then measures the board with locate. Touches are built at cell centres from the
 * board's offset and cell size, so locate has to run again whenever the zoom state or scroll
 * position changes. Progress checks read the stored row through the DAO after its cache is
 * detached. Waits step the main looper within real-time limits because saving and loading finish
 * off the test thread.
 */
package elmefen.crossstitch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.synotix.ui.utils.SpUtil;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import elmefen.crossstitch.AppHost;
import elmefen.crossstitch.CrossStitchApplication;
import elmefen.crossstitch.R;
import elmefen.crossstitch.db.CrossStitchDao;
import elmefen.crossstitch.db.DbAction;
import elmefen.crossstitch.model.CrossStitch;

/**
 * The stitching screen opened from the main screen as the library opens a picture: board, offers, saving and
 * resuming, finishing. The screen is large enough for the whole 20x20 board at normal cell size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1000dp")
public class GameJobsTest {
    /**
     * Passed as the "path" extra and used to look up the picture's row. The tests expect 400 cells
     * on this board.
     */
    static final String NAME = "easy_circle01_20x20";
    /**
     * Created on the first open and kept, so a second open in the same test goes back to the
     * existing main screen instead of launching the app again.
     */
    AppHost host;
    MainActivity main;
    CrossStitchActivity game;
    /**
     * Board geometry from locate: the pixel offset of cell (0, 0) inside the board view and the
     * side of one cell in pixels.
     */
    int offX, offY, cell;

    /**
     * front is reset to main before the screen starts. Without this, runUntil would return at once
     * with an earlier CrossStitchActivity that is still in front.
     */
    void open() {
        if (host == null) {
            host = new AppHost(null);
            host.launch();
            main = host.runUntil(MainActivity.class, AppHost.WAIT_MS);
        }
        host.front = main;
        // startActivityForResult with request code 50 is what lets the result code set on back be
        // read from the screen's shadow.
        main.startActivityForResult(new Intent(main, CrossStitchActivity.class).putExtra("path", NAME), 50);
        game = host.runUntil(CrossStitchActivity.class, AppHost.WAIT_MS);
        // A visible bottom bar marks the end of the picture's load. The extra 500 ms lets layout
        // settle before the geometry is read.
        await(() -> game.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
        host.step(500);
        locate();
    }

    void locate() {
        // The offset and zoom state come from the view's data, and the cell size comes from the
        // blank tile's width. For example, a 100-pixel tile gives 60-pixel normal cells and
        // 100-pixel cells in state 2.
        CrossStitch d = game.crossStitchView.getData();
        offX = d.getOffsetX();
        offY = d.getOffsetY();
        // normal cells are 3/5 of the blank tile, large ones (state 2) the whole tile
        cell = BitmapFactory.decodeResource(game.getResources(), R.drawable.img_blank_selected).getWidth() * (d.getState() == 2 ? 5 : 3) / 5;
    }

    /**
     * Fails the test if the condition does not hold within AppHost.WAIT_MS of real time.
     */
    void await(BooleanSupplier done) {
        assertTrue(host.waitFor(done, AppHost.WAIT_MS));
    }

    /**
     * Builds a one-pointer event stamped with the current uptime, dispatches it straight to the
     * board view rather than through the window, and recycles it afterwards.
     */
    void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        game.crossStitchView.dispatchTouchEvent(e);
        e.recycle();
    }

    void tap(int[] rc) {
        // Aims at the centre of cell {row, column}. With offX 40, offY 100 and cell 60, cell {2,
        // 3} is touched at x = 40 + 180 + 30 = 250 and y = 100 + 120 + 30 = 250.
        float x = offX + rc[1] * cell + cell / 2f, y = offY + rc[0] * cell + cell / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Steps the looper 100 ms after the click so posted work, such as dialogs and toasts, has run
     * before the next assertion.
     */
    void click(int id) {
        game.findViewById(id).performClick();
        host.step(100);
    }

    /**
     * Clicks the palette child at index colour. cells(colour) compares the piece array with the
     * same index, so palette order and colour indexes must match.
     */
    void palette(int colour) {
        ((ViewGroup) game.findViewById(R.id.grid_view)).getChildAt(colour).performClick();
    }

    /** The cells of a colour in row order. */
    List<int[]> cells(int colour) {
        // Each char of the piece array holds the colour index a cell needs. Comparing it with an
        // int compares its numeric value.
        char[][] p = game.crossStitchView.getData().getPieceArr();
        List<int[]> list = new ArrayList<>();
        for (int r = 0; r < p.length; r++) {
            for (int c = 0; c < p[r].length; c++) {
                if (p[r][c] == colour) {
                    list.add(new int[]{r, c});
                }
            }
        }
        // Rows are scanned top to bottom and left to right, so index 0 is the first cell of that
        // colour in reading order.
        return list;
    }

    /** Stitches every cell right, colour by colour, except the last `leave` cells of the last colour. */
    void stitchAll(int leave) {
        // colorsList.size() is the number of colours this picture uses, which sets how many
        // palette indexes are walked.
        int colours = game.colorsList.size();
        for (int c = 0; c < colours; c++) {
            List<int[]> list = cells(c);
            palette(c);
            // Only the last colour stops short. With 4 colours and leave 1, colours 0 to 2 are
            // filled whole and colour 3 stops one cell before its end.
            for (int i = 0; i < list.size() - (c == colours - 1 ? leave : 0); i++) {
                tap(list.get(i));
            }
        }
    }

    /** The row as stored, not the DAO's cached entity. */
    static CrossStitch row() {
        // detachAll empties the DAO's identity cache, so the query builds a fresh entity from the
        // stored columns instead of returning the object the app holds in memory.
        CrossStitchDao dao = CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao();
        dao.detachAll();
        return dao.queryBuilder().where(CrossStitchDao.Properties.Name.eq(NAME)).build().list().get(0);
    }

    static void dialogClick(int id) {
        // Acts on the most recent dialog only, so it has to be called right after the click that
        // opens that dialog.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void boardStitchesErasesZoomsAndFinds() {
        open();
        // The board counts 400 cells and the palette shows four colours. Each right stitch lowers
        // the remaining count by one.
        assertEquals(400, game.crossStitchView.getTotal());
        assertEquals(4, ((ViewGroup) game.findViewById(R.id.grid_view)).getChildCount());
        int[] right = cells(0).get(0), wrong = cells(1).get(0);
        tap(right);
        assertTrue(game.crossStitchView.getData().getFillArr()[right[0]][right[1]]);
        assertEquals(399, game.crossStitchView.getRemainNum());
        // A colour-1 cell touched while colour 0 is selected counts as one error and is still
        // filled.
        tap(wrong);
        assertEquals(1, game.crossStitchView.getErrorNum());
        // the eraser cuts the wrong stitch
        click(R.id.eraser);
        // In eraser mode, touching the wrong stitch removes it and clears its error.
        tap(wrong);
        assertEquals(0, game.crossStitchView.getErrorNum());
        assertFalse(game.crossStitchView.getData().getFillArr()[wrong[0]][wrong[1]]);
        // two-finger mode: one finger drags a line of stitches
        palette(0);
        // The model button stores mode 2, in which a one-finger move lays stitches instead of
        // moving the board.
        click(R.id.model);
        assertEquals(2, SpUtil.getInt("cross_model", 1));
        // The drag runs along row 0 from column 5 to column 9. Its 3-pixel drift stays in the same
        // row, and the remaining count is expected to fall from 399 to 395.
        float y = offY + cell / 2f;
        touch(MotionEvent.ACTION_DOWN, offX + 5 * cell + cell / 2f, y);
        touch(MotionEvent.ACTION_MOVE, offX + 9 * cell + cell / 2f, y + 3);
        touch(MotionEvent.ACTION_UP, offX + 9 * cell + cell / 2f, y + 3);
        assertEquals(395, game.crossStitchView.getRemainNum());
        // pinch out to large cells, the narrow button back to the preview, a tap in it to normal cells
        pinch(100, 300);
        assertEquals(2, game.crossStitchView.getData().getState());
        // The narrow button turns on preview mode and hides the preview box. A touch on the board
        // at (300, 300) then returns it to state 1 and shows the box again.
        click(R.id.narrow);
        assertTrue(game.crossStitchView.isPreviewMode());
        assertTrue(game.findViewById(R.id.preview_layout).getVisibility() != View.VISIBLE);
        touch(MotionEvent.ACTION_DOWN, 300, 300);
        touch(MotionEvent.ACTION_UP, 300, 300);
        host.step(500);
        assertEquals(1, game.crossStitchView.getData().getState());
        assertEquals(View.VISIBLE, game.findViewById(R.id.preview_layout).getVisibility());
        // the counter's button brings the next remaining cell of the colour into view
        click(R.id.reciprocal_layout);
        host.step(600);
        locate();
        boolean[][] fills = game.crossStitchView.getData().getFillArr();
        int[] next = cells(0).stream().filter(rc -> !fills[rc[0]][rc[1]]).findFirst().get();
        View board = game.crossStitchView;
        assertTrue(offX + next[1] * cell >= 0 && offX + (next[1] + 1) * cell <= board.getWidth());
        assertTrue(offY + next[0] * cell >= 0 && offY + (next[0] + 1) * cell <= board.getHeight());
        // help opens the tutorial
        game.findViewById(R.id.help).performClick();
        // The help click only queues the start. The intent is read from the application shadow
        // without a step, so AppHost never starts the tutorial.
        assertEquals(UserGuideActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Each span becomes one two-pointer move event centred on (300, 300), with pointer ids 0 and
     * 1. The 500 ms step afterwards runs the view's posted work.
     */
    void pinch(float... spans) {
        for (float s : spans) {
            MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
            pp[1].id = 1;
            MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            pc[0].x = 300 - s / 2;
            pc[1].x = 300 + s / 2;
            pc[0].y = pc[1].y = 300;
            long t = SystemClock.uptimeMillis();
            MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
            game.crossStitchView.dispatchTouchEvent(e);
            e.recycle();
        }
        host.step(500);
    }

    @Test
    public void offersSpendCoinsOrVideosAndRefuseTooFewCoins() {
        open();
        // The free protection count defaults to 3 here, so locking colour 0 costs nothing and
        // leaves 2.
        click(R.id.lock);
        assertTrue(game.protectColors[0]);
        assertEquals(2, SpUtil.getInt("lock_prompt", 3));
        // no free protection left: 20 coins, refused with 0, or a video
        SpUtil.putInt("lock_prompt", 0);
        palette(1);
        click(R.id.lock);
        assertEquals("Protect color B", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lock_text)).getText().toString());
        // With no coins yet, the 20-coin choice only shows the lack-of-coins toast, and the colour
        // stays unprotected.
        dialogClick(R.id.coin_layout);
        assertEquals(game.getString(R.string.lack_of_coins), ShadowToast.getTextOfLatestToast());
        assertFalse(game.protectColors[1]);
        click(R.id.lock);
        // The video choice protects the colour once the looper has run.
        dialogClick(R.id.free_layout);
        host.step(100);
        assertTrue(game.protectColors[1]);
        // 30 coins minus the 20-coin price leaves the 10 checked below.
        DbAction.addCoin("coin", 30);
        palette(2);
        click(R.id.lock);
        dialogClick(R.id.coin_layout);
        assertTrue(game.protectColors[2]);
        assertEquals(10, DbAction.getCoinNumber("coin"));
        // cutting all mistakes: refused with 10 coins, then a video, then 20 coins
        palette(3);
        int[] wrong = cells(0).get(0);
        tap(wrong);
        // Erasing all mistakes costs 20 coins, so 10 coins are refused. After a video clears the
        // first mistake, 10 more coins pay for the second and leave 0.
        click(R.id.eraser_all);
        dialogClick(R.id.coin_layout);
        assertEquals(1, game.crossStitchView.getErrorNum());
        click(R.id.eraser_all);
        dialogClick(R.id.free_layout);
        host.step(100);
        assertEquals(0, game.crossStitchView.getErrorNum());
        tap(wrong);
        DbAction.addCoin("coin", 10);
        click(R.id.eraser_all);
        dialogClick(R.id.coin_layout);
        assertEquals(0, game.crossStitchView.getErrorNum());
        assertEquals(0, DbAction.getCoinNumber("coin"));
        // a video removes the banner for this visit; another pays 20 coins
        click(R.id.ad_forbidden);
        dialogClick(R.id.ll_free);
        host.step(100);
        assertEquals(View.GONE, game.findViewById(R.id.ad_layout).getVisibility());
        click(R.id.playVedioWithGold);
        host.step(100);
        assertEquals(20, DbAction.getCoinNumber("coin"));
    }

    @Test
    public void erasingAStitchOfAFinishedColourClearsItsBadge() {
        open();
        // Every colour-3 cell is stitched. The 1500 ms step lets the palette badge set its private
        // isFinished flag, which is then read by reflection.
        palette(3);
        for (int[] rc : cells(3)) {
            tap(rc);
        }
        host.step(1500);
        View badge = ((ViewGroup) game.findViewById(R.id.grid_view)).getChildAt(3);
        assertTrue((Boolean) ReflectionHelpers.getField(badge, "isFinished"));
        // One erased stitch must clear both the screen's finishedColors entry and the badge's
        // flag.
        click(R.id.eraser);
        tap(cells(3).get(0));
        assertFalse(game.finishedColors[3]);
        assertFalse((Boolean) ReflectionHelpers.getField(badge, "isFinished"));
    }

    @Test
    public void progressIsSavedEvery100ChangesOnBackAndInBackgroundAndRestored() {
        open();
        List<int[]> right = cells(0);
        // With 102 right stitches, the save during the 102nd touch stores 101 of them, so the
        // stored remaining count becomes 400 - 101 = 299, below 300.
        for (int i = 0; i < 102; i++) {
            tap(right.get(i));
        }
        // the check runs as a touch ends, before its stitch: the 102nd touch sees 101 changes
        await(() -> row().getRemainNum() < 300);
        // Board thumbnails are written under fill_bitmap in the app's files folder.
        File thumbs = new File(game.getFilesDir(), "fill_bitmap");
        // The periodic save must also leave the file named by the row's save path.
        assertTrue(new File(row().getSavePath()).isFile());
        int[] wrong = cells(1).get(0);
        // One wrong stitch, then back. Leaving saves 102 right stitches and 1 wrong one, giving
        // 400 - 102 = 298 remaining, 1 error and RESULT_OK.
        tap(wrong);
        click(R.id.back);
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
        assertTrue(game.isFinishing());
        assertEquals(1, row().getErrorNum());
        assertEquals(298, row().getRemainNum());
        assertEquals(1, thumbs.list().length);
        // opening it again restores the board from the row
        open();
        assertEquals(298, game.crossStitchView.getRemainNum());
        assertEquals(1, game.crossStitchView.getErrorNum());
        assertTrue(game.crossStitchView.getData().getFillArr()[wrong[0]][wrong[1]]);
        // the app going to the background saves too
        tap(right.get(102));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(game);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(game);
        await(() -> row().getRemainNum() == 297);
        await(() -> thumbs.list().length == 1);
    }

    @Test
    public void lastStitchAfterResumingCompletesPaysAndOpensShare() {
        open();
        // All cells but one are stitched. Back saves them, and a new open restores the board, so
        // the last tap lands on a restored board.
        stitchAll(1);
        click(R.id.back);
        open();
        List<String> told = new ArrayList<>();
        // Records the name in each completion broadcast sent through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(((CrossStitch) intent.getSerializableExtra("data")).getName());
            }
        }, new IntentFilter("elmefen.crossstitch.update_picture_complete"));
        // the one cell left: the last of the last colour, the first touch after the board was restored
        List<int[]> last = cells(game.colorsList.size() - 1);
        // The last cell of the last colour is the one stitchAll(1) left empty.
        tap(last.get(last.size() - 1));
        host.step(100);
        // The row turns complete and keeps all 400 stitches in order. The 80 coins come only from
        // finishing, since nothing else in this test adds coins.
        assertEquals(1, row().getComplete());
        assertEquals(400, row().getOrderList().size());
        assertEquals(80, DbAction.getCoinNumber("coin"));
        assertEquals(NAME, told.get(0));
        assertTrue(host.front instanceof ShareActivity);
        assertEquals(400, ((CrossStitch) host.front.getIntent().getSerializableExtra("data")).getOrderList().size());
    }

    @Test
    public void progressSavedAsTheScreenStopsSurvivesItsDestroy() {
        open();
        // One stitch, then pause, stop and destroy. The row is polled after the screen is gone,
        // and 400 - 1 = 399 shows the stop's save still landed.
        tap(cells(0).get(0));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(game);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(game);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(game);
        await(() -> row().getRemainNum() == 399);
    }

    @Test
    public void loadFailingAfterTheScreenIsDestroyedIsDropped() {
        // The app is started directly rather than through open, because this screen's picture name
        // has no row to load.
        host = new AppHost(null);
        host.launch();
        main = host.runUntil(MainActivity.class, AppHost.WAIT_MS);
        // the open transaction holds the load's query until the screen is gone
        Database db = CrossStitchApplication.getInstance().getDaoSession().getDatabase();
        // A transaction begun on the test thread keeps the screen's load from reading. The screen
        // is paused, stopped and destroyed before endTransaction lets the load go on.
        db.beginTransaction();
        ActivityController<CrossStitchActivity> screen = Robolectric.buildActivity(CrossStitchActivity.class,
                new Intent(main, CrossStitchActivity.class).putExtra("path", "no_such_picture")).setup();
        screen.pause().stop().destroy();
        db.endTransaction();
        // The private thread field holds the load thread. The test passes if that thread ends and
        // one more looper step runs without an exception.
        Thread load = ReflectionHelpers.getField(screen.get(), "thread");
        await(() -> !load.isAlive());
        host.step(100);
    }

    @Test
    public void paletteLeavesNoSpacingAtItsOuterEdges() {
        open();
        RecyclerView palette = game.findViewById(R.id.grid_view);
        // A left decoration width of 0 on the first palette item means the decoration adds no
        // space before the first column.
        assertEquals(0, palette.getLayoutManager().getLeftDecorationWidth(palette.getChildAt(0)));
    }
}
