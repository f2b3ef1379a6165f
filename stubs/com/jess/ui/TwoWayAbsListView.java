/*
 * A small stand-in for the two-way-gridview library (com.jess.ui), written from this app's calls
 * (ShootAndView/gridview); it is not the library's code. This part holds the ListAdapter and
 * follows its changes, hands scrolled-out item views back to the adapter for reuse, scrolls the
 * strip sideways by drag and fling, and turns a tap or long press on a cell into an item click or
 * long click. Where the cells go is TwoWayGridView's part.
 */
package com.jess.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public abstract class TwoWayAbsListView extends TwoWayAdapterView<ListAdapter> {

    private static final int INVALID_POSITION = -1;

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    /**
     * Adapter position of child 0; the children show the positions that follow it in order.
     */
    protected int mFirstPosition;

    private ListAdapter mAdapter;
    private boolean mDataChanged, mInLayout;
    /**
     * A single scrap list serves every view type, so a view scrapped at one position can be handed
     * to getView for a position of another type; the library's recycler, taken over from
     * AbsListView, keeps scrap apart per type as the adapter's getViewTypeCount gives.
     */
    private final List<View> mScrap = new ArrayList<>();
    private Drawable mSelector;

    private final OverScroller mScroller;
    private final int mTouchSlop, mMinFling, mMaxFling;
    private VelocityTracker mVelocityTracker;
    private float mDownX, mLastX;
    private boolean mDragging, mLongPressed;
    private int mMotionPosition = INVALID_POSITION;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            View child = getChildAt(mMotionPosition - mFirstPosition);
            if (child != null)
                mLongPressed = performItemLongClick(child, mMotionPosition, mAdapter.getItemId(mMotionPosition));
            invalidate();
        }
    };

    private final Runnable mFling = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(clampScroll(mScroller.getCurrX()), 0);
                postOnAnimation(this);
            }
        }
    };

    public TwoWayAbsListView(Context context) {
        super(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        mMinFling = config.getScaledMinimumFlingVelocity();
        mMaxFling = config.getScaledMaximumFlingVelocity();
        mScroller = new OverScroller(context);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Cells of the former adapter are dropped, and the strip goes back to its start.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null)
            mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        if (mAdapter != null)
            mAdapter.registerDataSetObserver(mObserver);
        removeAllViewsInLayout();
        mScrap.clear();
        mFirstPosition = 0;
        mInLayout = true;
        scrollTo(0, 0);
        mInLayout = false;
        requestLayout();
        invalidate();
    }

    /**
     * Drawn behind the cell under the finger while it is pressed.
     */
    public void setSelector(Drawable selector) {
        mSelector = selector;
        invalidate();
    }

    /**
     * Adds, drops and places the children for the positions visible at the current scroll.
     */
    protected abstract void layoutChildren();

    /**
     * The adapter's view for position, given a scrapped view to fill when there is one.
     */
    protected View obtainView(int position) {
        View scrap = mScrap.isEmpty() ? null : mScrap.remove(mScrap.size() - 1);
        View child = mAdapter.getView(position, scrap, this);
        if (scrap != null && child != scrap)
            mScrap.add(scrap);
        return child;
    }

    protected void addChild(View child, int index) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        addViewInLayout(child, index, params != null ? params : generateDefaultLayoutParams(), true);
    }

    protected void recycleChild(int index) {
        View child = getChildAt(index);
        removeViewInLayout(child);
        mScrap.add(child);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mInLayout = true;
        if (mDataChanged) {
            // Each child is bound again to the position it stands at; those past the end go.
            mDataChanged = false;
            int count = mAdapter == null ? 0 : mAdapter.getCount();
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (mFirstPosition + i >= count) {
                    recycleChild(i);
                    continue;
                }
                View bound = mAdapter.getView(mFirstPosition + i, child, this);
                if (bound != child) {
                    recycleChild(i);
                    addChild(bound, i);
                }
            }
        }
        if (getScrollX() != clampScroll(getScrollX()))
            scrollTo(clampScroll(getScrollX()), 0);
        layoutChildren();
        mInLayout = false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!mInLayout)
            layoutChildren();
    }

    private int clampScroll(int x) {
        return Math.max(0, Math.min(x, computeHorizontalScrollRange() - getWidth()));
    }

    private int pointToPosition(int x, int y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom())
                return mFirstPosition + i;
        }
        return INVALID_POSITION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A disabled strip (slid away) lets touches through to the views behind it.
        if (!isEnabled() || mAdapter == null)
            return false;
        if (mVelocityTracker == null)
            mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mDownX = mLastX = x;
                mDragging = mLongPressed = false;
                mMotionPosition = pointToPosition((int) x + getScrollX(), (int) ev.getY());
                if (mMotionPosition != INVALID_POSITION)
                    postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the sideways distance is checked and only the horizontal scroll moves; the
                // library can also be set to scroll vertically, which this stub cannot.
                if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
                    mDragging = true;
                    removeCallbacks(mLongPress);
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging)
                    scrollTo(clampScroll(getScrollX() + (int) (mLastX - x)), 0);
                mLastX = x;
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
                    int velocity = (int) mVelocityTracker.getXVelocity();
                    if (Math.abs(velocity) > mMinFling) {
                        // The fling keeps to the row's horizontal bounds, from zero up to the last
                        // cell, and gives no overscroll past either end.
                        mScroller.fling(getScrollX(), 0, -velocity, 0, 0, clampScroll(Integer.MAX_VALUE), 0, 0);
                        postOnAnimation(mFling);
                    }
                } else if (!mLongPressed) {
                    View child = getChildAt(mMotionPosition - mFirstPosition);
                    if (child != null)
                        performItemClick(child, mMotionPosition, mAdapter.getItemId(mMotionPosition));
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPress);
                mMotionPosition = INVALID_POSITION;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        View pressed = mDragging || mLongPressed ? null : getChildAt(mMotionPosition - mFirstPosition);
        if (mSelector != null && pressed != null) {
            mSelector.setBounds(pressed.getLeft(), pressed.getTop(), pressed.getRight(), pressed.getBottom());
            mSelector.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mLongPress);
        removeCallbacks(mFling);
        super.onDetachedFromWindow();
    }
}
