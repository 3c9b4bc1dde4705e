/*
 * Groups points around a center, built from either a raw point or an existing ClusterCenter, and
 * prints both for inspection.
 */
package elmefen.crossstitch.resolve;

import java.util.ArrayList;
import java.util.List;

public class Cluster {

    private List<double[]> points;
    private ClusterCenter center;

    public Cluster(double[] centerPoint) {
        // Wraps the raw point in a fresh ClusterCenter.
        center = new ClusterCenter();
        center.setPoint(centerPoint);
        points = new ArrayList<>();
    }

    public Cluster(ClusterCenter center) {
        this.center = center;
        points = new ArrayList<>();
    }

    public void addPoint(double[] point) {
        // Duplicates are not checked here, so the same point can be added twice unless callers
        // test contains first.
        points.add(point);
    }

    public boolean contains(double[] point) {
        return Utilities.listContainsPoint(points, point);
    }

    @Override
    public String toString() {
        return "".concat("Center: " + center).concat("\nPoints: " + Utilities.getPointsAsString(points));
    }

}
