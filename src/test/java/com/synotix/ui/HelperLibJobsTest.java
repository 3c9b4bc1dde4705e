/*
 * Drives the helper library in com.synotix.ui through the app and through single calls: consent,
 * rate and reward prompts, promotion cells, exports, tracking, the privacy pages and small
 * utilities. Each test sets its switches as system properties before the code reads them, and they
 * are cleared after it. The library's database singleton is dropped before each test.
 * Robolectric's main looper and clock are moved by hand through idle, host.step and
 * ShadowSystemClock, while waitFor polls work done on other threads.
 */
package com.synotix.ui;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synotix.ui.BSRateManager.RateType;
import com.synotix.ui.activity.PrivateActivity;
import com.synotix.ui.bean.PvtPcyDialogDetail;
import com.synotix.ui.bean.RateDialogDetail;
import com.synotix.ui.bean.RmdAd;
import com.synotix.ui.bean.UpdateBugParams;
import com.synotix.ui.database.AarDbManager;
import com.synotix.ui.utils.AdUtil;
import com.synotix.ui.utils.SpUtil;
import com.synotix.ui.utils.TextJustUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import elmefen.crossstitch.AppHost;
import elmefen.crossstitch.CrossStitchApplication;
import elmefen.crossstitch.R;
import elmefen.crossstitch.activity.MainActivity;
import elmefen.crossstitch.db.CrossStitchDao;
import elmefen.crossstitch.model.CrossStitch;
import elmefen.crossstitch.view.DialogHelper;
import server.StandInServer;

/** The helper library's jobs (issue 11), run from the app's start or from one call as its caller would make it. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.synotix.ui") // the library then reads Robolectric's clock (SystemClock.uptimeMillis), which tests move
public class HelperLibJobsTest {

    /**
     * These are all the properties a test here may set. clearSwitches removes each one, so a value
     * cannot leak into a later test. server.url is handled separately.
     */
    private static final String[] SWITCHES = {"sdk.isEu", "sdk.geo", "online.policy_ctrl", "online.rate_ctrl",
            "online.rate_ctrl_rwd", "online.op_ctrl", "online.op_info_a", "online.op_info_b", "online.op_info_c", "online.op_info_z", "online.ad_ctrl"};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch. Tests that never launch the app leave it null.
     */
    private AppHost host;
    /**
     * Nonzero only in the test that starts StandInServer. clearSwitches reads it.
     */
    private int port;

    @Before
    public void dropLibraryDbOfEarlierTests() throws Exception {
        // AarDbManager is a process-wide singleton: forget the one that an earlier test's application opened
        Field singleton = AarDbManager.class.getDeclaredField("singleton");
        // The field is not accessible from here, so reflection must open it before writing.
        singleton.setAccessible(true);
        // It is a static field, so the instance argument is null, and null makes the next
        // getInstance open a fresh database.
        singleton.set(null, null);
    }

    @After
    public void clearSwitches() {
        for (String key : SWITCHES) {
            System.clearProperty(key);
        }
        // When a server was started, it is stopped and server.url is set to a fixed address so it
        // no longer names the stopped server's port.
        if (port != 0) {
            StandInServer.stop(port);
            System.setProperty("server.url", "http://127.0.0.1:9");
        }
    }

    /**
     * Starts the app through AppHost and runs it until MainActivity is in front, giving up after
     * WAIT_MS. A further 300 ms then passes through host.step before the activity is returned.
     */
    private MainActivity launch() {
        host = new AppHost(null);
        host.launch();
        MainActivity main = host.runUntil(MainActivity.class, AppHost.WAIT_MS);
        host.step(300);
        return main;
    }

    private static void idle() {
        // Runs the tasks now due on Robolectric's main looper, such as callbacks posted from
        // background threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 400 times with 50 ms sleeps, about 20 s in all, idling the main looper after
     * each sleep. The final assert makes a timeout fail the test.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The tracking pool, which is given one task by each resume of the main screen and each pause of a game. */
    private static ThreadPoolExecutor trackingPool() {
        // Reads the private executor by reflection. The same pool serves every test in the
        // process.
        return ReflectionHelpers.getField(BSTrackManager.getInstance(), "executorService");
    }

    /** Waits until the pool has run this many tasks in all: a task is counted once it has ended. */
    private static void waitForTracking(ThreadPoolExecutor pool, long tasks) {
        // The completed count adds up over the whole process, so tasks must be an absolute total,
        // not a count for this test.
        waitFor(() -> pool.getCompletedTaskCount() == tasks);
    }

    private static void clickSpan(TextView text, int index) {
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[index].onClick(text);
    }

    /**
     * Returns what the callback received during the call. It stays null if the callback was not
     * called before showPvtPcyDialog returned.
     */
    private static PvtPcyDialogDetail askConsent() {
        PvtPcyDialogDetail[] got = new PvtPcyDialogDetail[1];
        BSPvtePlcyManager.getInstance().showPvtPcyDialog(detail -> got[0] = detail);
        return got[0];
    }

    /**
     * Same capture as askConsent, for the plain rate prompt at the given count.
     */
    private static RateDialogDetail askRate(int times) {
        RateDialogDetail[] got = new RateDialogDetail[1];
        BSRateManager.getInstance().getCtlRate(times, detail -> got[0] = detail);
        return got[0];
    }

    /**
     * Same capture, for the reward rate offer at the given count.
     */
    private static RateDialogDetail askRewardRate(int times) {
        RateDialogDetail[] got = new RateDialogDetail[1];
        BSRateManager.getInstance().getRwdRate(times, detail -> got[0] = detail);
        return got[0];
    }

    private String nextStartedData() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // activity. It gives null when none is left.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getDataString();
    }

    @Test
    public void privacyConsentAtFirstStartAsksAgainThenStoresAgreement() {
        // Both switches are set before launch so the first start reads them.
        System.setProperty("sdk.isEu", "1");
        System.setProperty("online.policy_ctrl", "{exe=3}");
        assertEquals(2000, BSPvtePlcyManager.getInstance().getSplashDelayTime(app));
        launch();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) first.findViewById(R.id.tv_title)).getText().toString().startsWith("Agree with our Privacy Policy"));
        first.findViewById(R.id.tv_disagree).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        TextView title = confirm.findViewById(R.id.tv_title);
        assertTrue(title.getText().toString().startsWith("Please confirm"));
        // After the first refusal nothing is stored yet, because type 3 asks again first.
        assertEquals(0, SpUtil.getInt("has_checked_pvt_pcy", 0));
        clickSpan(title, 0);
        // Lets the activity started by the link come to the front of AppHost.
        host.step(100);
        assertTrue(host.front instanceof PrivateActivity);
        confirm.findViewById(R.id.tv_agree).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(1, SpUtil.getInt("pvt_pcy_isagree", 0));
        assertEquals(0, BSPvtePlcyManager.getInstance().getSplashDelayTime(app));
    }

    @Test
    public void consentIsAskedOnlyOfEuUsersWithoutAStoredChoice() {
        BSPvtePlcyManager manager = BSPvtePlcyManager.getInstance();
        // clickDisagree needs an activity, which the Close of type 4 finishes.
        Activity activity = Robolectric.setupActivity(PrivateActivity.class);
        System.setProperty("online.policy_ctrl", "{exe=1}");
        assertNull(askConsent());                            // EU status unknown: asked on a later start
        System.setProperty("sdk.isEu", "1");
        System.setProperty("online.policy_ctrl", "{exe=0}");
        assertNull(askConsent());                            // exe=0: agreed for the SDK, nothing stored
        assertEquals(0, SpUtil.getInt("has_checked_pvt_pcy", 0));
        System.setProperty("online.policy_ctrl", "{exe=4}");
        PvtPcyDialogDetail confirm = manager.clickDisagree(activity, askConsent());
        assertEquals("Close", confirm.getLeftBtn());         // type 4 asks again; its Close ends the app
        assertNull(manager.clickDisagree(activity, confirm));
        assertTrue(activity.isFinishing());
        assertEquals(0, SpUtil.getInt("has_checked_pvt_pcy", 0));
        System.setProperty("online.policy_ctrl", "{exe=3}");
        confirm = manager.clickDisagree(activity, askConsent());
        assertFalse(confirm.isNeedAgain());                  // type 3 asks again, then stores the refusal
        assertNull(manager.clickDisagree(activity, confirm));
        assertEquals(2, SpUtil.getInt("pvt_pcy_isagree", 0));
        assertNull(askConsent());                            // a stored choice is not asked again
        // Clearing the checked flag lets the question run again, so the non-EU path can be seen.
        SpUtil.putInt("has_checked_pvt_pcy", 0);
        System.setProperty("sdk.isEu", "0");
        assertNull(askConsent());                            // outside the EU agreement is stored unasked
        assertEquals(1, SpUtil.getInt("pvt_pcy_isagree", 0));
    }

    @Test
    public void otherConsentDialogLinksToTheTermsAndStoresAcceptance() {
        MainActivity main = launch();
        BSPvtePlcyManager.getInstance().newShowPvtPcyDialog(R.drawable.icon_star_evaluate, main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first link of the text opens the terms tab, pageIndex 1, of PrivateActivity.
        clickSpan(dialog.findViewById(R.id.pvt_words), 0);
        Intent terms = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivateActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(1, terms.getIntExtra("pageIndex", 0));
        dialog.findViewById(R.id.btn_check).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, SpUtil.getInt("pvt_pcy_isagree", 0));
    }

    @Test
    public void privacyPageOpensTheAskedTabSwitchesReloadsAndGoesBack() {
        // pageIndex 1 opens on the wv_x tab with the wv tab hidden. pvt_btn then switches the two.
        Intent intent = new Intent(app, PrivateActivity.class).putExtra("pageIndex", 1);
        PrivateActivity page = Robolectric.buildActivity(PrivateActivity.class, intent).setup().get();
        WebView privacy = page.findViewById(R.id.wv);
        ProgressBar bar = page.findViewById(R.id.id_progress);
        assertEquals(View.GONE, privacy.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.wv_x).getVisibility());
        page.findViewById(R.id.pvt_btn).performClick();
        assertEquals(View.VISIBLE, privacy.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.wv_x).getVisibility());
        // The chrome client shows the progress bar below 100 and hides it at 100.
        shadowOf(privacy).getWebChromeClient().onProgressChanged(privacy, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(privacy).getWebChromeClient().onProgressChanged(privacy, 100);
        assertEquals(View.GONE, bar.getVisibility());
        // Blanking the view first makes the check below prove that reloadPage loaded the privacy
        // address again.
        privacy.loadUrl("about:blank");
        BSPvtePlcyManager.getInstance().reloadPage(page);
        idle();
        assertEquals("https://studio.example/privacy.html", shadowOf(privacy).getLastLoadedUrl());
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void ratePromptAfterFinishingAPictureSendsToTheStoreAndMarksRatedOnReturn() {
        // The switch is exe=1, times=1, type=2, star=4, so the prompt comes after the first
        // finished picture.
        System.setProperty("online.rate_ctrl", "{exe=1}{times=1}{type=2}{star=4}");
        MainActivity main = launch();
        CrossStitchDao dao = CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao();
        CrossStitch done = dao.loadAll().get(0);
        done.setComplete(1);
        dao.update(done);
        // After the first picture is marked complete, a RESULT_OK result is delivered to the main
        // screen under request code 50.
        shadowOf(main).callOnActivityResult(50, Activity.RESULT_OK, new Intent());
        host.step(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_love_rate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=elmefen.crossstitch", nextStartedData());
        // Leaving for 4000 ms and coming back is what stores the rating as good.
        getInstrumentation().callActivityOnStop(main);
        host.step(4000);
        getInstrumentation().callActivityOnStart(main);
        assertEquals(BSRateManager.RATE_GOOD, SpUtil.getInt(BSRateManager.RATE_TYPE, 0));
    }

    @Test
    public void rateDialogAnswersGoToMailLaterOrStoreByStars() {
        // At count 12 the prompt offers "later". At count 11 the hate answer sends mail. star=4
        // splits the star answers below.
        System.setProperty("online.rate_ctrl", "{exe=1}{times=11,12}{times_hate=13}{type=1}{star=4}");
        MainActivity main = launch();
        DialogHelper.showLikeOurGame(main.getFragmentManager(), 2, 12);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_hate_rate).performClick();
        // The "later" answer at count 12 stops the prompt at that count.
        assertNull(askRate(12));                             // later: not asked again at this count
        DialogHelper.showLikeOurGame(main.getFragmentManager(), 1, 11);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_hate_rate).performClick();
        assertEquals("mailto:feedback@mail.example", nextStartedData());
        assertEquals(BSRateManager.RATE_BAD, SpUtil.getInt(BSRateManager.RATE_TYPE, 0));
        for (int star : new int[]{3, 4}) {
            DialogHelper.showRate(main.getFragmentManager(),
                    rate -> BSRateManager.getInstance().clickRateStar(main, rate, 13, "service@support.example"));
            idle();
            ShadowDialog.getLatestDialog().findViewById(star == 3 ? R.id.iv_star_3 : R.id.iv_star_4).performClick();
            // The star answer acts only after a delay, so 600 ms of main-looper time are run
            // before the started activity is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            // With star=4, three stars go to the given mail address and four stars go to the store
            // page.
            assertEquals(star == 3 ? "mailto:service@support.example"
                    : "https://play.google.com/store/apps/details?id=elmefen.crossstitch", nextStartedData());
        }
    }

    @Test
    public void ratePromptFollowsTimesHateRatedAndLater() {
        System.setProperty("online.rate_ctrl", "{exe=1}{times=3,6}{times_hate=4}{type=2}{star=4}");
        // A count from times gives the Collect prompt. A times_hate count asks nothing while no
        // rating is stored.
        assertEquals(RateType.Collect, askRate(3).getType());
        assertNull(askRate(4));
        BSRateManager.getInstance().clickLater(6);
        assertNull(askRate(6));
        // Asking at count 3 lifts the "later" stored for count 6.
        assertNotNull(askRate(3));                           // another count's prompt lifts the "later"
        assertNotNull(askRate(6));
        SpUtil.putInt(BSRateManager.RATE_TYPE, BSRateManager.RATE_BAD);
        // Once RATE_BAD is stored, the times counts stop asking and the times_hate count gives the
        // Filter prompt.
        assertNull(askRate(3));
        assertEquals(RateType.Filter, askRate(4).getType());
        SpUtil.putInt(BSRateManager.RATE_TYPE, BSRateManager.RATE_GOOD);
        // Once RATE_GOOD is stored, no count asks again.
        assertNull(askRate(4));
    }

    @Test
    public void rewardForRatingIsOfferedOutsideExcludedCountriesUpToItsLimit() {
        System.setProperty("online.rate_ctrl_rwd", "{exe=1}{times=2}{again=0}{cta=Rate}{text=Rate us for coins}{country_out=DE}");
        // DE is in country_out, so no offer is made there.
        System.setProperty("sdk.geo", "DE");
        assertNull(askRewardRate(2));
        System.setProperty("sdk.geo", "FR");
        RateDialogDetail offer = askRewardRate(2);
        assertEquals("Rate us for coins", offer.getTitle());
        assertEquals("Rate", offer.getCta());
        // With again=0, a second ask at the same count gets no offer.
        assertNull(askRewardRate(2));
    }

    @Test
    public void promotionCellOpensItsPageAndTheClickIsCountedOnReturn() {
        // A single promoted app, a, with weight 1 and a click limit of 3.
        System.setProperty("online.op_ctrl", "{exe=1}{apps=a}{a=1}");
        System.setProperty("online.op_info_a", "{package=com.promo.a}{img=file:///android_asset/encrypt_images/easy_circle01_20x20.jpg}"
                + "{action=https://promo.example/a}{times=3}");
        MainActivity main = launch();
        RecyclerView list = main.findViewById(R.id.rv_list);
        int[] cell = {-1};
        waitFor(() -> {
            for (int i = 0; cell[0] < 0 && i < list.getAdapter().getItemCount(); i++) {
                // Only the first cell of view type 2 is kept. cell[0] > 0 also requires it not to
                // be at position 0, and its holder must be bound before it can be clicked.
                cell[0] = list.getAdapter().getItemViewType(i) == 2 ? i : -1;
            }
            return cell[0] > 0 && list.findViewHolderForAdapterPosition(cell[0]) != null;
        });
        list.findViewHolderForAdapterPosition(cell[0]).itemView.performClick();
        assertEquals("https://promo.example/a", nextStartedData());
        // The click is counted only once the user leaves for 3000 ms and comes back.
        getInstrumentation().callActivityOnStop(main);
        host.step(3000);
        getInstrumentation().callActivityOnStart(main);
        assertEquals(1, AarDbManager.getInstance(app).queryInnerAdClick("a"));
    }

    @Test
    public void promotionListDropsCappedInstalledAndWeightlessApps() {
        // a has a limit of one click and already has one. b lists the app's own package in
        // pkg_out. z has weight 0. Only c is left.
        System.setProperty("online.op_ctrl", "{exe=1}{apps=a,b,c,z}{a=1}{b=1}{c=1}{z=0}");
        System.setProperty("online.op_info_a", "{action=https://promo.example/a}{times=1}");
        System.setProperty("online.op_info_b", "{action=https://promo.example/b}{pkg_out=elmefen.crossstitch}");
        System.setProperty("online.op_info_c", "{action=market://com.promo.c}");
        System.setProperty("online.op_info_z", "{action=https://promo.example/z}");
        AarDbManager.getInstance(app).insertInnerAdClick("a");
        HashSet<String> names = new HashSet<>();
        for (RmdAd ad : BSInnerRmdManager.getInstance().newGetInnerRmdList(app)) {
            names.add(ad.getAdName());
        }
        assertEquals(new HashSet<>(Arrays.asList("a", "c")), names);
        // A second click on a still leaves a out, so only c is returned.
        AarDbManager.getInstance(app).insertInnerAdClick("a");
        List<RmdAd> ads = BSInnerRmdManager.getInstance().newGetInnerRmdList(app);
        assertEquals(1, ads.size());
        BSInnerRmdManager.getInstance().clickInnerRmdAd(app, ads.get(0));
        // c's market action becomes the store page of com.promo.c, with a referrer naming this app
        // as the utm source and FlowAd as the campaign.
        assertEquals("https://play.google.com/store/apps/details?id=com.promo.c"
                + "&referrer=utm_source%3Delmefen.crossstitch%26utm_campaign%3DFlowAd", nextStartedData());
    }

    @Test
    public void downloadRecordAndBugReportAreReadBackIntoTheExportFiles() throws Exception {
        // Port 0 lets the server take any free port. The real one is stored in port so
        // clearSwitches can stop it.
        port = StandInServer.start(0, new File("stubs/server/data"));
        System.setProperty("server.url", "http://127.0.0.1:" + port);
        BSDownloadRecordManager records = BSDownloadRecordManager.getInstance();
        records.doRecordDownload(app, "CrossStitch", "daily_001.zip", 1);
        UpdateBugParams bug = new UpdateBugParams();
        bug.setDailyDbSize(7);
        BSBugReportManager.getInstance().reportUpdateBug(bug, "bugs@mail.example", "CrossStitch", app);
        // Reporting the bug also opens a mail to the given address.
        assertEquals("mailto:bugs@mail.example", nextStartedData());
        File dir = new File(Environment.getExternalStorageDirectory(), "convertdata");
        String download = readBack(() -> records.getRecordDownload("CrossStitch"), new File(dir, "download_CrossStitch.txt"));
        // The exported record holds the file name and a time written with GMT.
        assertTrue(download, download.contains("\"fileName\":\"daily_001.zip\"") && download.contains("GMT"));
        String bugs = readBack(() -> records.getBugReportList("CrossStitch"), new File(dir, "bugreport_CrossStitch.txt"));
        assertTrue(bugs, bugs.contains("\"dailyDbSize\":7"));
    }

    private static String readBack(Runnable export, File file) throws Exception {
        // Reruns the export up to 100 times, 200 ms apart, about 20 s in all. A missing file reads
        // as "", and only text starting as a JSON array of objects, "[{", is accepted.
        for (int i = 0; i < 100; i++) {
            export.run();
            Thread.sleep(200);
            String text = file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
            if (text.startsWith("[{")) {
                return text;
            }
        }
        fail("nothing exported to " + file);
        return null;
    }

    @Test
    public void trackingSendsEachLoginAndPlayEventOnceWithItsManifestToken() throws Exception {
        // The pool lives on from earlier tests: once their tasks are done, this test counts its own, and waits
        // for each to have run before the clock moves on, as the minutes between real resumes would.
        ThreadPoolExecutor pool = trackingPool();
        waitFor(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
        long tasks = pool.getCompletedTaskCount();
        // Next day's 9 o'clock: the clock is set 24 h ahead and only the hour is moved to 9,
        // keeping minutes and seconds. The clock then jumps by the difference.
        Calendar nine = Calendar.getInstance();
        nine.setTimeInMillis(SystemClock.uptimeMillis() + 24 * 3600 * 1000);
        nine.set(Calendar.HOUR_OF_DAY, 9);
        ShadowSystemClock.advanceBy(Duration.ofMillis(nine.getTimeInMillis() - SystemClock.uptimeMillis()));
        MainActivity main = launch();                        // the first login, at nine the day after the install
        Duration half = Duration.ofMinutes(31);
        // Four resumes 31 minutes apart, then one a day later and one seven days later. Before
        // each, the task of the previous resume must have run.
        for (Duration wait : new Duration[]{half, half, half, half, Duration.ofDays(1), Duration.ofDays(7)}) {
            waitForTracking(pool, ++tasks);
            ShadowSystemClock.advanceBy(wait);
            getInstrumentation().callActivityOnResume(main);
        }
        waitForTracking(pool, ++tasks);
        BSTrackManager.getInstance().onlineTrackResume(main);
        ShadowSystemClock.advanceBy(half);
        BSTrackManager.getInstance().onlineTrackPause(main);
        waitForTracking(pool, ++tasks);
        StringBuilder sent = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
            // Each logged message is stripped of its "Event tracked: " prefix and followed by a
            // space, hence the trailing space expected below.
            sent.append(item.msg.substring("Event tracked: ".length())).append(' ');
        }
        // Each of the four events must appear exactly once, in this order.
        assertEquals("tktimes5 tk2in5 tk1aft7 tkonl30 ", sent.toString());
    }

    @Test
    public void twoDaysInFiveCountsOnlyLoginsInsideTheWindow() {
        AarDbManager db = AarDbManager.getInstance(app);
        for (Duration wait : new Duration[]{Duration.ofHours(1), Duration.ofDays(1), Duration.ofDays(6)}) {
            ShadowSystemClock.advanceBy(wait);
            // Logins 1 hour, 1 day and 1 hour, and 7 days and 1 hour after the start of the test.
            // Only the first two are counted in the window from the stored activation time.
            db.insertLoginTime(0);
        }
        assertEquals(2, db.getLoginday2in5(SpUtil.getLong("bs_track_activate_time", 0)).size());
    }

    @Test
    public void backOnTheMainScreenAsksToExitOrStay() {
        MainActivity main = launch();
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void termsTabShowsTheTermsOfUseAlsoAfterAReload() {
        Intent intent = new Intent(app, PrivateActivity.class).putExtra("pageIndex", 1);
        PrivateActivity page = Robolectric.buildActivity(PrivateActivity.class, intent).setup().get();
        WebView terms = page.findViewById(R.id.wv_x);
        // pageIndex 1 loads the terms address into wv_x. After blanking and reloadPage, the same
        // address is loaded again.
        assertEquals("https://studio.example/terms.html", shadowOf(terms).getLastLoadedUrl());
        terms.loadUrl("about:blank");
        BSPvtePlcyManager.getInstance().reloadPage(page);
        idle();
        assertEquals("https://studio.example/terms.html", shadowOf(terms).getLastLoadedUrl());
    }

    @Test
    public void otherConsentDialogShowsOnALaterScreenAfterTheFirstIsGone() {
        ActivityController<PrivateActivity> first = Robolectric.buildActivity(PrivateActivity.class).setup();
        BSPvtePlcyManager.getInstance().newShowPvtPcyDialog(R.drawable.icon_star_evaluate, first.get());
        // The first screen is destroyed before a second dialog is asked for.
        first.pause().stop().destroy();
        PrivateActivity later = Robolectric.setupActivity(PrivateActivity.class);
        BSPvtePlcyManager.getInstance().newShowPvtPcyDialog(R.drawable.icon_star_evaluate, later);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's context wraps the later activity, not the destroyed one.
        assertSame(later, ((ContextWrapper) dialog.getContext()).getBaseContext());
    }

    @Test
    public void debugCopiesOfDatabaseAndPreferencesStayInTheAppsOwnFolder() {
        // Storage permissions are granted so the copies can be written.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AarDbManager.getInstance(app).insertInnerAdClick("a");
        // The database gets a row first, so the file exists before getDbs copies it.
        BasePlatform.getDbs(app, "baseframedb.db");
        BasePlatform.getSharePreferences(app);
        // The copies go under the app's own external files folder, not the storage root.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "haha").exists());
        assertTrue(new File(app.getExternalFilesDir(null), "haha/baseframedb.db").isFile());
    }

    @Test
    public void movingDataFromStorageKeepsWhatCouldNotBeCopied() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "game");
        File level = new File(folder, "levels/level1.txt");
        level.getParentFile().mkdirs();
        Files.write(level.toPath(), "stitches".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "save.txt").toPath(), "saved".getBytes(StandardCharsets.UTF_8));
        BasePlatform.moveDataFromSd("/game/");
        assertTrue(new File(app.getFilesDir(), "game/save.txt").isFile());
        // Top-level files are copied into the app's files folder. Files in a subfolder stay where
        // they were.
        assertTrue(level.isFile());                          // a subdirectory is not copied, so it is not deleted
    }

    @Test
    public void adCheckStopsReadingItsSettingAtAStrayBrace() {
        // The setting has a stray " }" before interval_node. The check still allows the ad at
        // n_play.
        System.setProperty("online.ad_ctrl", "{new_delay=0}{interval_time=10} }{interval_node=n_play}");
        assertTrue(AdUtil.judgeShowAd("n_play"));
    }

    @Test
    public void feedbackMailCarriesItsCopyAddress() {
        BasePlatform.sendEmail(app, "feedback@mail.example", "team@mail.example");
        Intent mail = shadowOf(app).getNextStartedActivity();
        // The second address of sendEmail goes into the mail's CC list.
        assertArrayEquals(new String[]{"team@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
    }

    @Test
    public void justifiedParagraphFillsItsFirstLineToTheWidth() {
        TextView text = new TextView(app);
        text.setText("aa bb cc dd");
        float space = text.getPaint().measureText(" ");
        // The width fits "aa bb cc" plus 2.5 spaces, so dd does not fit on the first line. The
        // expected text shows one space added in each gap of that line.
        TextJustUtil.justify(text, text.getPaint().measureText("aa bb cc") + 2.5f * space);
        assertEquals("aa  bb  cc   dd\n", text.getText().toString());
    }
}
