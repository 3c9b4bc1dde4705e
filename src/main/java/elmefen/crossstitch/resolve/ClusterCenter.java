package elmefen.crossstitch.resolve;

import java.util.Arrays;

/**
 * The center point of one cluster; k-means moves it to the mean of the cluster's points.
 */
public class ClusterCenter {

    private double[] point;

    public double[] getPoint() {
        return point;
    }

    public void setPoint(double[] point) {
        this.point = point;
    }

    @Override
    public String toString() {
        return Arrays.toString(point);
    }

}
