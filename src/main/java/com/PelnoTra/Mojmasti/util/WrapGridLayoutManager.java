package com.PelnoTra.Mojmasti.util;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A plain GridLayoutManager subclass that adds no behaviour beyond the vertical grid constructor.
 */
public class WrapGridLayoutManager extends GridLayoutManager {

    /**
     * Creates a vertical GridLayoutManager
     *
     * @param context   Current context, will be used to access resources.
     * @param spanCount The number of columns in the grid
     */
    public WrapGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
