/*
 * Reads an image, counts the pixels of each ARGB colour, and, when there are more distinct colours
 * than asked for, clusters them with weighted k-means as four-channel points. The centers are
 * rounded to colours, each distinct colour is mapped to its nearest rounded center, and the pixels
 * are rewritten through that map before write saves them in the format the output extension names.
 */
package elmefen.crossstitch.resolve;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Reduces an image to at most colourCount colours: the pixel colours are grouped by k-means, and every
 * pixel is written as the center of its cluster. An image with no more distinct colours than that is
 * written unchanged.
 */
public class ColorQuantizer {

    /**
     * Caps Lloyd's loop, which stops earlier once no colour changes cluster.
     */
    private static final int MAX_ITERATIONS = 100;

    /**
     * A missing input file is the only checked exception; other read or write failures come back
     * as UncheckedIOException or IllegalArgumentException.
     */
    public static void colorQuantize(String input, int colourCount, String output) throws FileNotFoundException {
        BufferedImage image = read(input);
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);

        // The distinct colours with their pixel counts: the clustering runs on these, weighted by count.
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (int pixel : pixels) {
            // Insertion order is first-seen order, so among equally common colours kMeans seeds
            // with the one met first.
            counts.merge(pixel, 1, Integer::sum);
        }
        // With more distinct colours than centers, every seed in kMeans is a different colour.
        if (counts.size() > colourCount) {
            int[] colours = new int[counts.size()];
            double[][] points = new double[colours.length][];
            int[] weights = new int[colours.length];
            int i = 0;
            for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {
                colours[i] = entry.getKey();
                points[i] = toPoint(entry.getKey());
                weights[i] = entry.getValue();
                ++i;
            }
            ClusterCenter[] centers = kMeans(points, weights, colourCount);

            // The centers rounded to colours; each colour goes to the nearest of them.
            double[][] palette = new double[centers.length][];
            int[] paletteColours = new int[centers.length];
            for (int c = 0; c < centers.length; ++c) {
                // Rounding moves a center, e.g. {255, 18.4, 52.5, 86} becomes 0xFF123556, so
                // colours are matched again against the rounded palette; centers that round alike
                // yield one colour.
                paletteColours[c] = toColour(centers[c].getPoint());
                palette[c] = toPoint(paletteColours[c]);
            }
            Map<Integer, Integer> replacement = new HashMap<>();
            for (int p = 0; p < colours.length; ++p) {
                replacement.put(colours[p], paletteColours[nearest(palette, points[p])]);
            }
            for (int p = 0; p < pixels.length; ++p) {
                // Every pixel colour is a key of replacement, so get never returns null.
                pixels[p] = replacement.get(pixels[p]);
            }
        }

        // An alpha channel only where a pixel is see-through, so that an opaque result can be written as jpg too.
        boolean translucent = false;
        for (int pixel : pixels) {
            // Alpha is the top byte; any value but 255 makes the result keep an alpha channel.
            translucent |= pixel >>> 24 != 0xff;
        }
        BufferedImage result = new BufferedImage(width, height,
                translucent ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        result.setRGB(0, 0, width, height, pixels, 0, width);
        write(result, output);
    }

    /**
     * Lloyd's k-means; the first centers are the most common colour, then each time the colour farthest
     * from the centers chosen so far.
     */
    private static ClusterCenter[] kMeans(double[][] points, int[] weights, int k) {
        ClusterCenter[] centers = new ClusterCenter[k];
        double[] distances = new double[points.length];
        // Each point's squared distance to its nearest chosen seed, MAX_VALUE before the first
        // seed.
        Arrays.fill(distances, Double.MAX_VALUE);
        int next = 0;
        for (int i = 1; i < points.length; ++i) {
            if (weights[i] > weights[next]) {
                next = i;
            }
        }
        for (int c = 0; c < k; ++c) {
            centers[c] = new ClusterCenter();
            centers[c].setPoint(points[next].clone());
            int farthest = 0;
            for (int i = 0; i < points.length; ++i) {
                // A chosen seed falls to distance 0, so it is not picked again while unchosen
                // colours remain.
                distances[i] = Math.min(distances[i], Utilities.squaredDistance(points[i], points[next]));
                if (distances[i] > distances[farthest]) {
                    farthest = i;
                }
            }
            next = farthest;
        }

        int[] assignment = new int[points.length];
        // -1 matches no cluster, so the first pass always counts as changed and the centers move
        // at least once.
        Arrays.fill(assignment, -1);
        int dimensions = points[0].length;
        for (int iteration = 0; iteration < MAX_ITERATIONS; ++iteration) {
            double[][] sums = new double[k][dimensions];
            long[] totals = new long[k];
            double[][] centerPoints = new double[k][];
            for (int c = 0; c < k; ++c) {
                centerPoints[c] = centers[c].getPoint();
            }
            boolean changed = false;
            for (int i = 0; i < points.length; ++i) {
                int c = nearest(centerPoints, points[i]);
                if (c != assignment[i]) {
                    assignment[i] = c;
                    changed = true;
                }
                for (int d = 0; d < dimensions; ++d) {
                    // Weighted by pixel count, e.g. a colour of 30 pixels pulls the mean 30 times
                    // as hard as a colour of 1.
                    sums[c][d] += points[i][d] * weights[i];
                }
                totals[c] += weights[i];
            }
            // No colour changed cluster, so the centers already are their clusters' weighted
            // means.
            if (!changed) {
                break;
            }
            for (int c = 0; c < k; ++c) {
                // A cluster left without points keeps its center.
                if (totals[c] > 0) {
                    for (int d = 0; d < dimensions; ++d) {
                        sums[c][d] /= totals[c];
                    }
                    centers[c].setPoint(sums[c]);
                }
            }
        }
        return centers;
    }

    /**
     * Squared distances order points the same way distances do; strict < keeps the lowest index on
     * ties.
     */
    private static int nearest(double[][] centers, double[] point) {
        int best = 0;
        double bestDistance = Double.MAX_VALUE;
        for (int c = 0; c < centers.length; ++c) {
            double distance = Utilities.squaredDistance(centers[c], point);
            if (distance < bestDistance) {
                best = c;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * An ARGB colour as the point {alpha, red, green, blue}.
     */
    private static double[] toPoint(int colour) {
        // >>> keeps alpha at 0 to 255, where >> would make opaque colours negative.
        return new double[]{colour >>> 24, (colour >> 16) & 0xff, (colour >> 8) & 0xff, colour & 0xff};
    }

    private static int toColour(double[] point) {
        int colour = 0;
        for (double channel : point) {
            // Channels go alpha first, each rounded, clamped to 0..255 and shifted in by 8 bits,
            // so four channels fill the int as ARGB.
            colour = (colour << 8) | (int) Math.max(0, Math.min(255, Math.round(channel)));
        }
        return colour;
    }

    private static BufferedImage read(String input) throws FileNotFoundException {
        InputStream in = new FileInputStream(input);
        try {
            BufferedImage image = ImageIO.read(in);
            // ImageIO.read gives null when no reader knows the format.
            if (image == null) {
                throw new IllegalArgumentException("Not a readable image: " + input);
            }
            return image;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The format is the output file's extension, png when it has none.
     */
    private static void write(BufferedImage image, String output) {
        String name = new File(output).getName();
        // Only the file name is searched, e.g. out/Pattern.JPG gives jpg and out/pattern gives
        // png.
        String format = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "png";
        try {
            // False means no writer takes this format and image type.
            if (!ImageIO.write(image, format, new File(output))) {
                throw new IllegalArgumentException("No " + format + " writer for this image");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

}
