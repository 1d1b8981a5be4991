package app.fragment;

/**
 * Carries the category response listener, whose fragment (host.fragment) CategoryListAdapter opens
 * the tapped category from.
 */
public class CategorySelectionHandler {
    public final MyStatusFragment.CategoryResponseListener host;

    public CategorySelectionHandler(MyStatusFragment.CategoryResponseListener host) {
        this.host = host;
    }
}
