/*
 * Tracks an axis-aligned bounding box as per-axis min and max arrays, widens it in place as points
 * are considered, and reports its centre.
 */
package elmefen.crossstitch.resolve;

import java.util.Arrays;

public class Cell {

    private double[] min, max;

    public Cell(double[] min, double[] max) {
        if (min.length != max.length) {
            throw new RuntimeException("Cannot create cell: min max dimensions do not match");
        }
        // Copying keeps the caller's arrays unchanged when considerPoint later widens the bounds.
        this.min = Arrays.copyOf(min, min.length);
        this.max = Arrays.copyOf(max, max.length);
    }

    public void considerPoint(double[] point) {
        // A point with a different dimension count is rejected before any bound changes.
        if (point.length != min.length) {
            throw new RuntimeException("Cannot create cell: min max dimensions do not match");
        }

        // Expand the cell if point is outside cell
        for (int i = 0; i < point.length; ++i) {
            if (min[i] > point[i]) {
                min[i] = point[i];
            }

            if (max[i] < point[i]) {
                max[i] = point[i];
            }
        }
    }

    /**
     * Returns the internal array itself, so caller edits change this cell.
     */
    public double[] getMax() {
        return max;
    }

    public double[] getMidPoint() {
        double[] midPoint = new double[min.length];

        for (int i = 0; i < midPoint.length; ++i) {
            // Example: min 2 and max 6 on an axis give a midpoint of 4.
            midPoint[i] = (max[i] + min[i]) / 2.0;
        }

        return midPoint;
    }

    public double[] getMin() {
        return min;
    }

}
