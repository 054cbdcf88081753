/*
 * Returns the four offsets given at construction for every child, regardless of position, so
 * neighbouring items add their gaps together; for example, left 8 and right 8 leave 16 pixels
 * between two columns.
 */
package my.photo.lab.app.free;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds the same offsets around every item.
 */
public class RecyclerViewItemDecorator extends RecyclerView.ItemDecoration {

    private int mLeft;
    private int mTop;
    private int mRight;
    private int mBottom;

    public RecyclerViewItemDecorator(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mLeft, mTop, mRight, mBottom);
    }
}
