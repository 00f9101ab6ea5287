/*
 * Sets each grid cell's offsets from its column so that every column ends up the same width and
 * every gap is the same size. With includeEdge the outer edges also get a full gap; without it,
 * only the gaps between cells are set.
 */
package com.valletix.jalrorix.nativepage;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spacing, int spanCount, boolean includeEdge) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;

        if (includeEdge) {
            // With spacing 10 and spanCount 4, column 0 gets left 10 and right 2, and column 1
            // gets left 8 and right 5. Each inner gap therefore sums to 10 under integer division.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Only rows after the first get a top gap, so no spacing sits above the first row.
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
