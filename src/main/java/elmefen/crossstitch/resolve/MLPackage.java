/*
 * Command-line entry that passes three arguments, the second parsed as an integer, to
 * ColorQuantizer.colorQuantize.
 */
package elmefen.crossstitch.resolve;

import java.io.FileNotFoundException;

public class MLPackage {
    public static void main(String[] args)  throws FileNotFoundException {
        ColorQuantizer.colorQuantize(args[0], Integer.parseInt(args[1]), args[2]);
    }
}
