/*
 * Holds one int index and defines no equals or hashCode of its own.
 */
package unnamed;

/**
 * Key of a context element; keys compare by identity, the index tells them apart in text.
 */
public final class IndexedKey {
    public final int index;

    public IndexedKey(int index) {
        this.index = index;
    }
}
