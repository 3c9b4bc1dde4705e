/*
 * Checks, under Robolectric, what the app's start does with the server's time and with the daily
 * picture packs, with and without a server. Each start() builds a new AppHost, starts MainActivity
 * and steps it for a second. serve() starts StandInServer on a free port and points server.url at
 * it; tearDown stops it and moves the property away. DailyUpdateManager is a singleton that lasts
 * across tests, so setUp clears its isDowning flag first. Results are read from the greenDAO
 * session, SpUtil and the download records the server keeps.
 */
package elmefen.crossstitch.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synotix.ui.BasePlatform;
import com.synotix.ui.utils.SpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import elmefen.crossstitch.AppHost;
import elmefen.crossstitch.CrossStitchApplication;
import elmefen.crossstitch.R;
import elmefen.crossstitch.activity.MainActivity;
import elmefen.crossstitch.db.CrossStitchDao;
import elmefen.crossstitch.model.CrossStitch;
import elmefen.crossstitch.util.CommonUtil;
import elmefen.crossstitch.util.MenuUtil;
import server.StandInServer;

/** The time check and the daily packs, from the app's start, with and without the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Milliseconds in one day, used to work out the time to the next midnight in GMT.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private AppHost host;
    private int port;

    private void serve() throws Exception {
        port = StandInServer.start(0, new File("stubs/server/data"));
        System.setProperty("server.url", "http://127.0.0.1:" + port);
    }

    /** As in a new app process: a download whose answer an earlier test left queued is not running. */
    @Before
    public void setUp() {
        // A true flag left by an earlier test would otherwise stop the next start from
        // downloading.
        DailyUpdateManager.getInstance().isDowning = false;
    }

    @After
    public void tearDown() {
        StandInServer.stop(port);
        System.setProperty("server.url", "http://127.0.0.1:9");
    }

    private MainActivity start() {
        host = new AppHost(null);
        MainActivity main = host.startMain();
        host.step(1000);
        return main;
    }

    /** The library's weekly header row. */
    private static View header(MainActivity main) {
        // The header is child 0 of the library list.
        return ((RecyclerView) main.findViewById(R.id.rv_list)).getChildAt(0);
    }

    private static String headerTitle(MainActivity main) {
        return ((TextView) header(main).findViewById(R.id.tv_header_title)).getText().toString();
    }

    private static CrossStitch picture(String name) {
        return CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao().queryBuilder()
                .where(CrossStitchDao.Properties.Name.eq(name)).unique();
    }

    /** What the server kept of the posted download records. */
    private static JSONArray downloads() throws Exception {
        // Writing a body through setDoOutput makes HttpURLConnection send a POST; the server
        // answers with its records under dataList.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("server.url") + "/getDownloadInfo").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("{\"appId\":\"CrossStitch\"}".getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buffer = new byte[4096];
            // Reads until read returns -1 at the end of the stream; the buffer is never empty, so
            // read does not return 0 before the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)).getJSONArray("dataList");
    }

    @Test
    public void timeCheckStoresNetTimeAndDailyCountdown() throws Exception {
        serve();
        MainActivity main = start();
        assertFalse(DailyUpdateManager.getInstance().isNoNet());
        // Turns the stored network time into a GMT string and back to a stamp, which must lie
        // within a minute of the local clock.
        long stamp = CommonUtil.getStampByGmtTime(BasePlatform.getGmtTime(DailyUpdateManager.getInstance().getCurrentTime()));
        assertTrue(Math.abs(System.currentTimeMillis() - stamp) < 60000);
        // the countdown runs to the next midnight (GMT) of the network time
        assertEquals(DAY - stamp % DAY, DailyUpdateManager.getInstance().getRemainingTime());
        assertFalse("Net error".equals(headerTitle(main)));
    }

    @Test
    public void noServerTakesTheNetErrorPath() {
        MainActivity main = start();
        // With no server the app flags no network, keeps the error countdown and shows the no-wifi
        // layout in the header.
        assertTrue(DailyUpdateManager.getInstance().isNoNet());
        assertEquals(DailyUpdateManager.NET_ERROR_REMAINING_TIME, DailyUpdateManager.getInstance().getRemainingTime());
        assertEquals("Net error", headerTitle(main));
        assertEquals(View.VISIBLE, header(main).findViewById(R.id.no_wifi_layout).getVisibility());
    }

    @Test
    public void secondStartDownloadsTheNextDailyPackAndRecordsIt() throws Exception {
        serve();
        start();
        // The pack is fetched on the second start, not the first.
        start();
        host.waitFor(() -> picture("d1_tree_20x20") != null, AppHost.WAIT_MS);
        // entry 0 of a pack is not inserted; the others are new downloaded pictures
        assertEquals(null, picture("d1_sun_16x16"));
        CrossStitch tree = picture("d1_tree_20x20");
        assertNotNull(tree);
        // A pack picture is a downloaded non-weekly picture with a price of 20 and a width of 20.
        assertEquals(1, tree.getNoAssert());
        assertEquals(0, tree.getIsWeek());
        assertEquals(20, tree.getPrices());
        assertEquals(20, tree.getWidth());
        assertNotNull(picture("d1_box_16x20"));
        assertTrue(MenuUtil.isSdImageExist("d1_tree_20x20"));
        // The stored pack id moves from 1 (also the default when unset) to 2 once the pack is in.
        host.assertSoon(2, () -> SpUtil.getInt(DailyUpdateManager.HAS_DOWNLOADED_DAILY_ZIPID, 1));
        JSONArray records = downloads();
        // Records are posted in the background, so the test polls every 100 ms until one arrives
        // or WAIT_MS runs out.
        for (long end = System.currentTimeMillis() + AppHost.WAIT_MS; records.length() == 0 && System.currentTimeMillis() < end; ) {
            host.step(100);
            records = downloads();
        }
        assertEquals(1, records.length());
        assertEquals("daily_001.zip", records.getJSONObject(0).getString("fileName"));
        assertEquals(1, records.getJSONObject(0).getInt("isSuccess"));
    }

    @Test
    public void dailyPackWithoutServerIsFetchedAtTheNextStartWithOne() throws Exception {
        start();
        start();
        // the second start's download fails without a server
        host.waitFor(() -> !DailyUpdateManager.getInstance().isDowning, AppHost.WAIT_MS);
        assertEquals(null, picture("d1_tree_20x20"));
        // The pack id stays at 1, so the pack is fetched again at the next start.
        assertEquals(1, SpUtil.getInt(DailyUpdateManager.HAS_DOWNLOADED_DAILY_ZIPID, 1));
        serve();
        // With the server up, the third start fetches the pack.
        start();
        host.waitFor(() -> picture("d1_tree_20x20") != null, AppHost.WAIT_MS);
        assertNotNull(picture("d1_tree_20x20"));
    }
}
