/*
 * Small helpers on points held as double arrays.
 */
package elmefen.crossstitch.resolve;

import java.util.Arrays;
import java.util.List;

/**
 * Point helpers shared by the clustering classes.
 */
public class Utilities {

    /**
     * Compares by contents with Arrays.equals, not by reference; an empty list gives false.
     */
    public static boolean listContainsPoint(List<double[]> points, double[] point) {
        for (double[] p : points) {
            if (Arrays.equals(p, point)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One point per line, each line ending in a newline; an empty list gives an empty string.
     */
    public static String getPointsAsString(List<double[]> points) {
        StringBuilder builder = new StringBuilder();
        for (double[] p : points) {
            builder.append(Arrays.toString(p)).append('\n');
        }
        return builder.toString();
    }

    /**
     * No square root, which keeps the order for nearest-point comparisons; b must be at least as
     * long as a.
     */
    public static double squaredDistance(double[] a, double[] b) {
        double sum = 0;
        for (int i = 0; i < a.length; ++i) {
            double d = a[i] - b[i];
            sum += d * d;
        }
        return sum;
    }

}
