/*
 * Checked exception whose message is always the same fixed text, whatever message is passed.
 */
package elmefen.crossstitch.listener;

public class NullBitmapException extends Exception {
    public NullBitmapException() {
        this("");
    }

    public NullBitmapException(String message) {
        super("No bitmap parameters were passed in");
    }
}
