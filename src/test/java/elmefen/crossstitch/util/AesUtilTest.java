package elmefen.crossstitch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
}
