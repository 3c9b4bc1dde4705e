/*
 * Orders double arrays by the coordinate at one fixed axis index, so points can be sorted along a
 * single dimension.
 */
package elmefen.crossstitch.resolve;

import java.util.Comparator;

public class ArrayComparator implements Comparator<double[]> {

    int axis;

    public ArrayComparator(int axis) {
        this.axis = axis;
    }

    @Override
    public int compare(double[] a, double[] b) {
        // NaN coordinates compare as equal to anything, since both tests fail.
        if (a[axis] < b[axis]) {
            return -1;
        } else if (a[axis] > b[axis]) {
            return 1;
        } else {
            return 0;
        }
    }

}
