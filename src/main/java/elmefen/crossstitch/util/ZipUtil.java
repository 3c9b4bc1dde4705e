/*
 * Unpacks a zip file into a folder in one pass. Entries are read in archive order from a buffered
 * ZipInputStream, and each non-directory entry is copied through one reused 8 KB buffer into a
 * file under the target folder.
 */
package elmefen.crossstitch.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    /**
     * Only the static method is used, so no instance is ever made.
     */
    private ZipUtil() {
    }

    /**
     * Extracts every entry of the zip into outDir (with or without a trailing "/"), keeping the
     * entries' folders and overwriting files of the same name without comparing them.
     */
    public static void UnZipWithoutCompare(String zipPath, String outDir) throws IOException {
        File root = new File(outDir);
        // The result is ignored, so a folder that already exists is fine.
        root.mkdirs();
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Entries may come without their own directory entries, so the parent folders are
                // made before each file is written.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int len;
                    // This read returns -1 at the end of the current entry, not of the archive, so
                    // the loop copies exactly one entry.
                    while ((len = zis.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    // Closing in finally releases each output file even when a read or write
                    // fails.
                    out.close();
                }
            }
        } finally {
            zis.close();
        }
    }
}
