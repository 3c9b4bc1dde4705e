/*
 * Runs ImageJiami under Robolectric with legacy graphics. One test reads a PNG copied from the
 * app's assets fifty times and checks that the count of open file descriptors barely grows. The
 * other starts encryption of the external folder and waits for two log lines under the tag
 * "test2".
 */
package elmefen.crossstitch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.management.UnixOperatingSystemMXBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;

import elmefen.crossstitch.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ImageJiamiTest {

    /**
     * Reads the JVM's open descriptor count. The cast works only on a Unix JVM that provides
     * com.sun.management, and throws ClassCastException elsewhere.
     */
    private static long openFiles() {
        return ((UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getOpenFileDescriptorCount();
    }

    /** A plain picture file is read without keeping the file open. */
    @Test
    public void plainPictureIsReadWithoutKeepingItsFileOpen() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plain.png");
        // Files.copy throws if plain.png already exists. The source path is relative, so the test
        // must run from the module folder.
        Files.copy(new File("src/main/assets/encrypt_images/easy_circle01_20x20.png").toPath(), png.toPath());
        long before = openFiles();
        for (int i = 0; i < 50; i++) {
            assertNotNull(ImageJiami.getImageFromFile(RuntimeEnvironment.getApplication(), png.getPath()));
        }
        // Fifty reads that each left a file open would raise the count by about fifty. The margin
        // of ten allows for descriptors the runtime opens in the meantime.
        assertTrue(openFiles() - before < 10);
    }

    /** Encrypting the external "jiami" folder ends even where the folder is not there. */
    @Test
    public void encryptingAMissingFolderEnds() {
        ImageJiami.jiami();
        // The log lines may come after jiami returns, so the test polls until two appear or
        // AppHost.WAIT_MS passes. The assertion then fails if they never came.
        new AppHost(null).waitFor(() -> ShadowLog.getLogsForTag("test2").size() == 2, AppHost.WAIT_MS);
        assertEquals(2, ShadowLog.getLogsForTag("test2").size());
    }
}
