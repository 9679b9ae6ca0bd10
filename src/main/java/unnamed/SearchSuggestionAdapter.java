package unnamed;

/**
 * The adapter of a search view's suggestion list.
 */
public class SearchSuggestionAdapter extends SearchAdapter {
}
