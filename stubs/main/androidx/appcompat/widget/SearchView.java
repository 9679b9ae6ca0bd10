/*
 * Unlike appcompat's SearchView, which reads its query field's focus and sets its inner
 * backgrounds, updateFocusedState here records only whole-view focus.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.LinearLayout;

import unnamed.SearchAdapter;

/**
 * A stand-in for androidx.appcompat's SearchView, which is not available here. It has only the two
 * members the project uses: updateFocusedState() and the suggestion adapter.
 */
public class SearchView extends LinearLayout {
    /** The adapter of the suggestion list, or null. */
    public SearchAdapter mSuggestionsAdapter;
    /** Whether the view held focus when updateFocusedState() last ran. */
    public boolean focusedState;

    public SearchView(Context context) {
        super(context);
    }

    /** Refreshes the view's focused state and its drawable state to match. */
    public void updateFocusedState() {
        focusedState = hasFocus();
        refreshDrawableState();
    }
}
