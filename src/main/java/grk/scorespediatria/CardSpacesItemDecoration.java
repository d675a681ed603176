/*
 * Adds spacing around each RecyclerView item, with the configured space above and below and twice
 * that on the left and right.
 */
package grk.scorespediatria;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CardSpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    CardSpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // With space 8, each side gets 16 and top and bottom get 8. Stacked items end up 16 apart
        // because one item's bottom and the next item's top add up.
        outRect.left = space * 2;
        outRect.right = space * 2;
        outRect.bottom = space;
        outRect.top = space;
    }
}
