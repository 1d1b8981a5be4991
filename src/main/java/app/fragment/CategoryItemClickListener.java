package app.fragment;

import app.feed.CategoryListAdapter;

/**
 * The listener MyStatusFragment gives its category strip; the tap itself is handled in
 * CategoryListAdapter.
 */
public class CategoryItemClickListener extends CategorySelectionHandler implements CategoryListAdapter.CategorySelectionListener {
    public CategoryItemClickListener(MyStatusFragment.CategoryResponseListener host) {
        super(host);
    }
}
