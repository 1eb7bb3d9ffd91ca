/*
 * Spaces the cells of a grid with spanCount columns, splitting each gap between neighbours so
 * every column loses the same width. The column comes from the adapter position modulo spanCount.
 */
package vintage.dream.fullscreenvideocallerid.app.Caller_Id.my_utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacing extends RecyclerView.ItemDecoration {
    private boolean includeEdge;
    private int spacing;
    private int spanCount;

    public GridSpacing(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int childAdapterPosition = parent.getChildAdapterPosition(view);
        int column = childAdapterPosition % this.spanCount;

        if (this.includeEdge) {
            // For spanCount 3 and spacing 30, the left/right offsets are 30/10, 20/20 and 10/30.
            // Each cell loses 40, and each inner gap is 30.
            outRect.left = this.spacing - this.spacing * column / this.spanCount;
            outRect.right = (column + 1) * this.spacing / this.spanCount;
            if (childAdapterPosition < this.spanCount) {
                outRect.top = this.spacing;
            }
            outRect.bottom = this.spacing;
        } else {
            // For spanCount 3 and spacing 30, the left/right offsets are 0/20, 10/10 and 20/0.
            // Each cell loses 20, and the outer edges stay flush.
            outRect.left = this.spacing * column / this.spanCount;
            outRect.right = this.spacing - (column + 1) * this.spacing / this.spanCount;
            // Only rows after the first get a top gap, so nothing sits above the first row.
            if (childAdapterPosition >= this.spanCount) {
                outRect.top = this.spacing;
            }
        }
    }
}
