package elmefen.crossstitch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AesUtilTest {

    @Test
    public void decryptGivesBackWhatEncryptMade() throws Exception {
        String clear = "{\"coins\":120,\"name\":\"easy_cat_16x16\"}";

        String hex = AesUtil.encrypt("cross_stitch", clear);

        assertTrue(hex.matches("[0-9A-F]+"));
        assertNotEquals(clear, hex);
        // The key is derived again for each call, so this holds only if the derivation is
        // deterministic.
        assertEquals(hex, AesUtil.encrypt("cross_stitch", clear));
        assertEquals(clear, AesUtil.decrypt("cross_stitch", hex));
    }

    /** Each seed has its own key, and text encrypted below API 26 still decrypts on a later API. */
    @Test
    public void eachSeedKeepsItsOwnKeyAcrossApiLevels() throws Exception {
        int api = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        String hex = AesUtil.encrypt("album_7", "coins=120");
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", api);
        assertEquals("coins=120", AesUtil.decrypt("album_7", hex));
        assertNotEquals(hex, AesUtil.encrypt("cross_stitch", "coins=120"));
    }
}
