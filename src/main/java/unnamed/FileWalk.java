/*
 * Holds only the root; FileWalkIterator does the walking.
 */
package unnamed;

import java.io.File;

/**
 * Every file and folder under a root, the root included.
 */
public final class FileWalk {
    public final File root;

    public FileWalk(File root) {
        this.root = root;
    }
}
