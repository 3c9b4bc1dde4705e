/*
 * Checks that Cache, on first use, fills its import list from the string set that SpUtil stores
 * under Constant.CACHE_INP.
 */
package elmefen.crossstitch.util;

import static org.junit.Assert.assertEquals;

import com.synotix.ui.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    /** Imports saved by an earlier run are read into the fresh, empty list. */
    @Test
    public void savedImportsAreLoadedAfterARestart() {
        Set<String> saved = new HashSet<>(Arrays.asList("easy_cat_16x16", "easy_dog_20x20"));
        SpUtil.putStringSet(Constant.CACHE_INP, saved);
        // The list is compared as a set, so only its members are checked, not their order or any
        // duplicates.
        assertEquals(saved, new HashSet<>(Cache.getInstance().getImportList()));
    }
}
