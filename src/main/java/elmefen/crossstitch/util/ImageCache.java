package elmefen.crossstitch.util;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide cache of the decoded pattern bitmaps, keyed by picture name. A null bitmap (a
 * picture that could not be decoded) is kept as well, and get then answers null as for a miss.
 */
public class ImageCache {

    private static final ImageCache INSTANCE = new ImageCache();

    private final Map<String, Bitmap> mCache = new HashMap<>();

    private ImageCache() {
    }

    public static ImageCache getInstance() {
        return INSTANCE;
    }

    /**
     * A recycled bitmap counts as absent, so the caller decodes the picture again.
     */
    public synchronized Bitmap get(String name) {
        Bitmap bitmap = mCache.get(name);
        if (bitmap != null && bitmap.isRecycled()) {
            mCache.remove(name);
            return null;
        }
        return bitmap;
    }

    public synchronized void put(String name, Bitmap bitmap) {
        mCache.put(name, bitmap);
    }
}
