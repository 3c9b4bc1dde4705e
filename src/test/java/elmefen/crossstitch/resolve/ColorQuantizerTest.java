/*
 * Runs the colour quantizer end to end on PNG files written to a JUnit temporary folder. It is
 * called through MLPackage.main, with input path, colour count and output path, or through
 * ColorQuantizer.colorQuantize directly. The checks read pixel arrays back with ImageIO and
 * compare colours by squared channel distance.
 */
package elmefen.crossstitch.resolve;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ColorQuantizerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void replacesEveryPixelByItsNearestCenter() throws Exception {
        // Three bands of noisy red, green and blue: many distinct colours in three groups.
        BufferedImage image = new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB);
        // A fixed seed makes the noise, and so the test, the same on every run.
        Random random = new Random(7);
        int[] bases = {0xc83232, 0x32c832, 0x3232c8};
        for (int y = 0; y < 30; ++y) {
            for (int x = 0; x < 30; ++x) {
                // Rows 0-9, 10-19 and 20-29 take their base from y / 10; the same 0-19 is added to
                // every channel with no carry. Example: noise 5 on the red band gives 0xc83232 +
                // 0x050505 = 0xcd3737.
                image.setRGB(x, y, bases[y / 10] + random.nextInt(20) * 0x010101);
            }
        }
        File input = folder.newFile("in.png");
        ImageIO.write(image, "png", input);
        File output = new File(folder.getRoot(), "out.png");

        MLPackage.main(new String[]{input.getPath(), "3", output.getPath()});

        BufferedImage result = ImageIO.read(output);
        int[] in = image.getRGB(0, 0, 30, 30, null, 0, 30);
        int[] out = result.getRGB(0, 0, 30, 30, null, 0, 30);
        Set<Integer> palette = new HashSet<>();
        for (int colour : out) {
            palette.add(colour);
        }
        // Asking for 3 colours gives exactly 3 distinct output colours.
        assertEquals(3, palette.size());
        for (int i = 0; i < in.length; ++i) {
            for (int colour : palette) {
                // Every output pixel must be at least as close to its input as any palette colour.
                assertTrue(distance(in[i], out[i]) <= distance(in[i], colour));
            }
            // Each band keeps a colour of its own.
            assertEquals(out[i / 300 * 300], out[i]);
        }
    }

    @Test
    public void keepsAnImageWithFewerColoursThanTheCount() throws Exception {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 16; ++i) {
            // Indices 0, 3, 6, 9, 12 and 15 take the first colour and the other ten the second:
            // two colours, fewer than the 8 asked for, so the output must equal the input.
            image.setRGB(i % 4, i / 4, i % 3 == 0 ? 0x123456 : 0xfedcba);
        }
        File input = folder.newFile("two.png");
        ImageIO.write(image, "png", input);
        File output = new File(folder.getRoot(), "two-out.png");

        ColorQuantizer.colorQuantize(input.getPath(), 8, output.getPath());

        assertArrayEquals(image.getRGB(0, 0, 4, 4, null, 0, 4),
                ImageIO.read(output).getRGB(0, 0, 4, 4, null, 0, 4));
    }

    @Test(expected = FileNotFoundException.class)
    public void missingInputIsNotFound() throws Exception {
        // An input path that does not exist must end in FileNotFoundException.
        MLPackage.main(new String[]{new File(folder.getRoot(), "absent.png").getPath(), "4",
                new File(folder.getRoot(), "out.png").getPath()});
    }

    /**
     * Sums the squared differences of all four bytes; getRGB gives alpha 0xff for both pixels
     * here, so alpha adds nothing.
     */
    private static int distance(int a, int b) {
        int sum = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int d = ((a >> shift) & 0xff) - ((b >> shift) & 0xff);
            sum += d * d;
        }
        return sum;
    }
}
