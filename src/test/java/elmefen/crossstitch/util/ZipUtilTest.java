/*
 * Tests ZipUtil.UnZipWithoutCompare against zips built in a temporary folder. Entries, including
 * those inside a folder entry, must come out byte for byte, whether or not the output path ends in
 * "/". Existing files must be overwritten, and a missing zip must throw IOException.
 */
package elmefen.crossstitch.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a zip with one entry per name, in order. A null content writes an empty entry, which
     * is used here for folder names ending in "/".
     */
    private File zip(String name, String[] entries, byte[][] contents) throws IOException {
        File file = new File(folder.getRoot(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i++) {
                out.putNextEntry(new ZipEntry(entries[i]));
                if (contents[i] != null) {
                    out.write(contents[i]);
                }
                out.closeEntry();
            }
        }
        return file;
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void extractsEveryEntryInsideAFolderNamedWithoutTrailingSlash() throws Exception {
        // Binary bytes that begin like a PNG header, so any text conversion during extraction
        // would change them and fail the comparison.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3};
        File zip = zip("daily_001.zip",
                new String[]{"daily_001.json", "sun.png", "thumbs/", "thumbs/sun.jpg"},
                new byte[][]{bytes("{\"daily\":[]}"), png, null, bytes("jpg")});
        // As DailyUpdateManager passes it: a folder that does not exist yet, no trailing "/".
        File out = new File(folder.getRoot(), ".unzip");

        ZipUtil.UnZipWithoutCompare(zip.getPath(), out.getPath());

        assertArrayEquals(bytes("{\"daily\":[]}"), Files.readAllBytes(new File(out, "daily_001.json").toPath()));
        assertArrayEquals(png, Files.readAllBytes(new File(out, "sun.png").toPath()));
        assertArrayEquals(bytes("jpg"), Files.readAllBytes(new File(out, "thumbs/sun.jpg").toPath()));
        // A file named ".unzipdaily_001.json" would show that entry names were appended to the
        // folder path without a separator.
        assertFalse(new File(folder.getRoot(), ".unzipdaily_001.json").exists());
    }

    @Test
    public void replacesFilesLeftByAnEarlierPack() throws Exception {
        File out = folder.newFolder("unzip");
        // The old content is longer than the new, so a write that did not truncate would leave
        // trailing bytes and fail the comparison below.
        Files.write(new File(out, "weekly_001.json").toPath(), bytes("an older and longer weekly list"));
        File zip = zip("weekly_001.zip", new String[]{"weekly_001.json"}, new byte[][]{bytes("{\"weekly\":[]}")});

        // Here the output path ends in "/", the other form that callers pass.
        ZipUtil.UnZipWithoutCompare(zip.getPath(), out.getPath() + "/");

        assertArrayEquals(bytes("{\"weekly\":[]}"), Files.readAllBytes(new File(out, "weekly_001.json").toPath()));
    }

    /**
     * The test passes only if the exception reaches the caller rather than being swallowed inside
     * ZipUtil.
     */
    @Test(expected = IOException.class)
    public void missingZipThrowsSoTheDownloadCountsAsFailed() throws Exception {
        ZipUtil.UnZipWithoutCompare(new File(folder.getRoot(), "absent.zip").getPath(),
                new File(folder.getRoot(), "unzip").getPath());
    }
}
