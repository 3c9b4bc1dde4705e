package elmefen.crossstitch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elmefen.crossstitch.AppHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesMainScreen() {
        AppHost host = new AppHost(null);
        host.launch();
        assertEquals(SplashActivity.class, host.front.getClass());
        MainActivity main = host.runUntil(MainActivity.class, 30000);
        assertNotNull(main);
    }
}
