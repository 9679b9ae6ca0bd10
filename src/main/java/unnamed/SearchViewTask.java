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
        // Action 0 calls r() on the view. Any other action clears the source, but only when the
        // adapter is a SearchSuggestionAdapter.
        switch (action) {
            case 0:
                view.r();
                return;
            default:
                {
                    SearchAdapter adapter = view.V;
                    if (adapter instanceof SearchSuggestionAdapter) {
                        adapter.setSource(null);
                    }
                    return;
                }
        }
    }
}
