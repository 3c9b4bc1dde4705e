/*
 * Checked exception with a fixed message for a dimension mismatch in a KD tree.
 */
package elmefen.crossstitch.resolve;

public class DimensionMismatchException extends Exception {

    public DimensionMismatchException() {
        super("Dimension mismatch in KDTree");
    }
}
