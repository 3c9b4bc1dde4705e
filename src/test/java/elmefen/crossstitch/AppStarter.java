package elmefen.crossstitch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import elmefen.crossstitch.activity.MainActivity;
import server.StandInServer;

/**
 * The README's start command (not a test: Surefire runs it only when named with -Dtest=AppStarter).
 * Starts the stand-in server, points the app at it, starts the app from its launcher intent and runs
 * it until the main screen is in front, writing a picture of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStarter {

    private int port;

    @Test
    public void start() throws Exception {
        port = StandInServer.start(0, new File("stubs/server/data"));
        System.setProperty("server.url", "http://127.0.0.1:" + port);
        AppHost host = new AppHost(new File("target/screens"));
        host.launch();
        host.runUntil(MainActivity.class, 60000);
        for (int i = 0; i < 30; i++) {
            host.step(100);
        }
        host.shoot();
        System.out.println("In front: " + host.front.getClass().getName());
    }

    @After
    public void stop() {
        StandInServer.stop(port);
    }
}
