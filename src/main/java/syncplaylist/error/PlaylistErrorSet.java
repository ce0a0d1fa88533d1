/*
 * A public, mutable pair of a file and the error text shown beside it.
 */
package syncplaylist.error;

import java.io.File;

public class PlaylistErrorSet {
    public File file;
    public String error;
    public PlaylistErrorSet(File file, String error) {
        this.file = file;
        this.error = error;
    }
}
