package unnamed;

import androidx.appcompat.widget.SearchView;

public final class SearchViewTask implements Runnable {
    public final int action;
    public final SearchView view;

    public SearchViewTask(SearchView view, int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public final void run() {
        int action = this.action;
        SearchView view = this.view;
        // Action 0 updates the view's focused state. Any other action clears the source, but only when the
        // adapter is a SearchSuggestionAdapter.
        switch (action) {
            case 0:
                view.updateFocusedState();
                return;
            default:
                {
                    SearchAdapter adapter = view.mSuggestionsAdapter;
                    if (adapter instanceof SearchSuggestionAdapter) {
                        adapter.setSource(null);
                    }
                    return;
                }
        }
    }
}
