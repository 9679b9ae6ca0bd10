/*
 * The walk is eager: the whole tree is listed onto a stack at construction, and next only pops
 * from it.
 */
package unnamed;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks a FileWalk bottom up: a folder's children come before the folder, so they can be deleted
 * in order. A root that does not exist yields nothing.
 */
public final class FileWalkIterator implements Iterator {
    public final ArrayDeque<File> pending = new ArrayDeque<>();

    public FileWalkIterator(FileWalk walk) {
        if (walk.root.exists()) {
            add(walk.root);
        }
    }

    /**
     * The folder is pushed before its children, so they pop first: a root R holding file a and
     * folder b, which holds c, pops as c, b, a, R.
     */
    private void add(File file) {
        pending.push(file);
        // listFiles returns null for a plain file or an unreadable folder, which is then treated
        // as a leaf.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                add(child);
            }
        }
    }

    @Override
    public boolean hasNext() {
        return !pending.isEmpty();
    }

    @Override
    public Object next() {
        if (pending.isEmpty()) {
            throw new NoSuchElementException();
        }
        return pending.pop();
    }
}
