/*
 * Launches the app from cold and checks three things. The splash screen leads to the main screen.
 * The library database is filled from the "daily" list in the bundled config.json, and the library
 * tab shows that list in a fixed order. The second AppHost launch over the same database adds no
 * rows and leaves a row the user changed as it was.
 */
package elmefen.crossstitch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import elmefen.crossstitch.AppHost;
import elmefen.crossstitch.CrossStitchApplication;
import elmefen.crossstitch.db.CrossStitchDao;
import elmefen.crossstitch.db.CoinsDao;
import elmefen.crossstitch.model.CrossStitch;
import elmefen.crossstitch.model.WeeklyBean;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherSeedsLibraryAndSecondStartKeepsIt() throws Exception {
        AppHost host = new AppHost(null);
        host.launch();
        assertEquals(SplashActivity.class, host.front.getClass());
        MainActivity main = host.runUntil(MainActivity.class, AppHost.WAIT_MS);
        assertNotNull(main);
        // The library list fills only after the main screen is up, so the test waits for it before
        // counting database rows.
        host.waitFor(() -> !libraryData(main).isEmpty(), AppHost.WAIT_MS);

        JSONArray daily = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/config.json")), StandardCharsets.UTF_8)).getJSONArray("daily");
        CrossStitchDao dao = CrossStitchApplication.getInstance().getDaoSession().getCrossStitchDao();
        // Each entry of the config's daily array becomes exactly one picture row.
        assertEquals(daily.length(), dao.count());
        List<?> shown = libraryData(main);
        // the weekly header, then the "new" batch (config positions 31-36), then the pictures before it
        assertTrue(shown.get(0) instanceof WeeklyBean);
        // The 37 entries are 1 weekly header and 36 pictures: index 1 holds config index 30, and
        // index 7 = 1 header + 6 new pictures, so config index 0 comes straight after the new
        // batch.
        assertEquals(37, shown.size());
        assertEquals(daily.getJSONObject(30).getString("Name"), ((CrossStitch) shown.get(1)).getName());
        assertEquals(daily.getJSONObject(0).getString("Name"), ((CrossStitch) shown.get(7)).getName());
        // The first start creates exactly one balance row of kind "coin".
        assertEquals(1, CrossStitchApplication.getInstance().getDaoSession().getCoinsDao().queryBuilder().where(CoinsDao.Properties.Kind.eq("coin")).count());

        // Locks one seeded row, so that a second start that rewrote rows from the config would
        // show up as a lost change.
        CrossStitch first = dao.queryBuilder().where(CrossStitchDao.Properties.Name.eq(daily.getJSONObject(0).getString("Name"))).unique();
        first.setIsLock(1);
        dao.update(first);
        AppHost again = new AppHost(null);
        again.launch();
        assertNotNull(again.runUntil(MainActivity.class, AppHost.WAIT_MS));
        assertEquals(daily.length(), dao.count());
        assertEquals(1, dao.load(first.getId()).getIsLock());
    }

    /**
     * Finds the LibraryFragment among the main screen's attached fragments and reads its private
     * mData list by reflection; fails the test when no library fragment is attached.
     */
    private static List<?> libraryData(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LibraryFragment) {
                return ReflectionHelpers.getField(fragment, "mData");
            }
        }
        throw new AssertionError("no library tab");
    }
}
