package unnamed;

import android.database.Cursor;

/**
 * Holds the cursor that a search view's list shows.
 */
public class SearchAdapter {
    public Cursor source;

    /** Takes the new source and closes the one it replaces. */
    public void setSource(Cursor source) {
        Cursor old = this.source;
        this.source = source;
        if (old != null && old != source) {
            old.close();
        }
    }
}
