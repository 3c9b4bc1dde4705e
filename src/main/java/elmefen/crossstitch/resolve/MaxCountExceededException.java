/*
 * Checked exception with a fixed message for exceeding a KD tree's maximum count.
 */
package elmefen.crossstitch.resolve;

public class MaxCountExceededException extends Exception {

    public MaxCountExceededException() {
        super("Maximum count exceeded for KD Tree");
    }
}
