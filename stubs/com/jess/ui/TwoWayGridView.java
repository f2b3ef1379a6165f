/*
 * A small stand-in for the two-way-gridview library (com.jess.ui), written from this app's calls
 * (ShootAndView/gridview); it is not the library's code. This part lays the adapter's views out as
 * one horizontal row of equal cells, the horizontal spacing apart, and creates only the cells in
 * view.
 */
package com.jess.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public class TwoWayGridView extends TwoWayAbsListView {

    private int mHorizontalSpacing;
    private int mColumnWidth;

    public TwoWayGridView(Context context) {
        super(context);
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        if (mHorizontalSpacing != horizontalSpacing) {
            mHorizontalSpacing = horizontalSpacing;
            requestLayout();
        }
    }

    /**
     * Width of the whole row, so the strip scrolls up to its last cell.
     */
    @Override
    protected int computeHorizontalScrollRange() {
        ListAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int row = count == 0 ? 0 : count * (mColumnWidth + mHorizontalSpacing) - mHorizontalSpacing;
        return getPaddingLeft() + row + getPaddingRight();
    }

    @Override
    protected void layoutChildren() {
        ListAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            while (getChildCount() > 0)
                recycleChild(0);
            return;
        }
        // The first cell gives the column width.
        if (mColumnWidth == 0 && getChildCount() == 0) {
            mFirstPosition = 0;
            addCell(0, 0);
        }
        int stride = mColumnWidth + mHorizontalSpacing;
        int first = Math.max(0, Math.min(count - 1, (getScrollX() - getPaddingLeft()) / stride));
        int last = Math.max(first, Math.min(count - 1, (getScrollX() + getWidth() - getPaddingLeft()) / stride));

        while (getChildCount() > 0 && mFirstPosition < first) {
            recycleChild(0);
            mFirstPosition++;
        }
        while (getChildCount() > 0 && mFirstPosition + getChildCount() - 1 > last)
            recycleChild(getChildCount() - 1);
        if (getChildCount() == 0)
            mFirstPosition = first;
        while (mFirstPosition > first)
            addCell(--mFirstPosition, 0);
        while (mFirstPosition + getChildCount() - 1 < last)
            addCell(mFirstPosition + getChildCount(), getChildCount());

        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureCell(child);
            int left = getPaddingLeft() + (mFirstPosition + i) * stride;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        invalidate();
    }

    private void addCell(int position, int index) {
        View child = obtainView(position);
        addChild(child, index);
        measureCell(child);
    }

    /**
     * A cell takes the size its layout params give; without one, the strip's height, square.
     */
    private void measureCell(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        int height = params.height > 0 ? params.height : getHeight() - getPaddingTop() - getPaddingBottom();
        int width = params.width > 0 ? params.width : height;
        child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        mColumnWidth = width;
    }
}
