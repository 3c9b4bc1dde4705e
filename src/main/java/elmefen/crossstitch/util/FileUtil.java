package elmefen.crossstitch.util;

import android.graphics.Bitmap;

import com.synotix.ui.BasePlatform;

import java.io.File;

/**
 * File helpers: PNG files of bitmaps, and the weekly JSON that a downloaded weekly zip leaves in
 * the unzip folder.
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * The text of <weeklyFileId>.json in Constant.DOWNLOAD_PATH_UNZIP, or null while that weekly
     * set has not been downloaded.
     */
    public static String isJsonFile(String weeklyFileId) {
        if (weeklyFileId == null) {
            return null;
        }
        File file = new File(Constant.DOWNLOAD_PATH_UNZIP, weeklyFileId + ".json");
        if (!file.isFile()) {
            return null;
        }
        return BasePlatform.readFileData(file.getPath());
    }

    /**
     * Writes the bitmap as PNG into Constant.SHARE_FILE_LOCATION, creating the folder; true when
     * the file was written.
     */
    public static boolean save(String fileName, Bitmap bitmap) {
        File dir = new File(Constant.SHARE_FILE_LOCATION);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        save(bitmap, file);
        return file.isFile() && file.length() > 0;
    }

    /**
     * Writes the bitmap as PNG to the file, replacing it; the folder must exist.
     */
    public static void save(Bitmap bitmap, File file) {
        BasePlatform.bitmap2File(bitmap, file.getPath());
    }
}
