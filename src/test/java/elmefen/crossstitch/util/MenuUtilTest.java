/*
 * Checks that MenuUtil.refreshDerectory, given a main-looper Handler, a saved file and the app,
 * sends a media-scanner broadcast whose data is the file's Uri.
 */
package elmefen.crossstitch.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MenuUtilTest {

    /** A saved file goes to the media scanner as a file Uri. */
    @Test
    public void refreshingASavedFileScansItsFileUri() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File saved = new File(app.getFilesDir(), "saved.png");
        saved.createNewFile();
        // A real, existing file is passed, since it is created just above.
        MenuUtil.refreshDerectory(new Handler(Looper.getMainLooper()), saved, app);
        // idle() runs whatever the handler posted to the main looper, so the broadcast has been
        // sent before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        // get(0) assumes the scan is the first broadcast the app sent during this test.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
    }
}
