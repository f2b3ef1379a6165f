/*
 * Backs a two-way thumbnail grid with an EvenGridStack and shows the newest entry first by mapping
 * grid position i to stack key count-1-i. Inserting calls notifyDataSetChanged. Removing or
 * downloading only flags entries in the stack, then restyles the attached EvenGridItem children in
 * place through the grid captured in getView. Subclasses supply the thumbnail through onGetThumb.
 * reset swaps in a fresh stack and rebinds.
 */
package com.evlatra.sjc.ShootAndView.gridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jess.ui.TwoWayAbsListView;
import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.Information.ThumbInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class EvenGridAdapter extends BaseAdapter {

    private Context context;
    private EvenGridView parent;
    private EvenGridStack stack;

    public EvenGridAdapter(Context context) {
        this.context = context;
        this.stack = new EvenGridStack();
    }

    public void setItemsInsert(String... paths) {
        for (String path : paths)
            stack.setValueInsert(path);
        notifyDataSetChanged();
    }

    public void setItemsRemove(String... paths) {
        // Positions only decide whether any refresh happens; updateItems restyles every attached
        // child, not just these positions.
        List<Integer> positions = new ArrayList<>();
        for (String path : paths)
            removeItem(positions, path);
        if (!positions.isEmpty())
            updateItems(positions);
    }

    public void setItemsDownload(String... paths) {
        List<Integer> positions = new ArrayList<>();
        for (String path : paths)
            downloadItem(positions, path);
        if (!positions.isEmpty())
            updateItems(positions);
    }

    /**
     * True when every entry is flagged deleted, and also on an empty stack, since 0 equals 0.
     */
    public boolean areItemsAllGone() {
        return stack.size() == stack.getCountRemove();
    }

    public void reset() {
        stack = new EvenGridStack();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stack.size();
    }

    @Override
    public Object getItem(int i) {
        // Reverses order so the highest key shows first: with 5 entries, position 0 reads key 4
        // and position 4 reads key 0. This assumes the keys run from 0 to count-1.
        return stack.getValue(reverseToIndex(i));
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The grid is kept so updateItems can reach its visible children; until a getView call
        // comes from an EvenGridView, flag updates change no views.
        if (viewGroup instanceof EvenGridView)
            parent = (EvenGridView) viewGroup;
        ThumbInfo info = (ThumbInfo) getItem(i);
        EvenGridItem item = reuseView(i, view, info.path);
        // Hidden on every bind, so a recycled cell never keeps a progress bar from a previous use.
        item.getProgressBar().setVisibility(View.GONE);
        // updateItem runs the delete or download animation first, then setView applies the static
        // icon for the same flags.
        updateItem(item);
        return setView(info, item);
    }

    public abstract void onGetThumb(String path, Bitmap plug, ImageView target);

    private View setView(ThumbInfo info, EvenGridItem item) {
        item.setup(info.isDelete(), info.isDownload());
        onGetThumb(info.path, item.getImgIcon(), item.getImgView());
        return item;
    }

    private EvenGridItem reuseView(int i, View view, String path) {
        EvenGridItem item;
        if (view instanceof EvenGridItem)
            item = (EvenGridItem) view;
        else
            item = newView(context, path);
        // The position is stored on the view so updateItem can later look its ThumbInfo back up
        // through getItem.
        item.setUniqueId(i);
        item.setPath(path);
        return item;
    }

    private EvenGridItem newView(Context context, String path) {
        TwoWayAbsListView.LayoutParams params = new TwoWayAbsListView.LayoutParams(EvenGridItem.SIZE, EvenGridItem.SIZE);
        EvenGridItem item = new EvenGridItem(context, path);
        item.setLayoutParams(params);
        item.setBackgroundColor(0x66cccccc);
        return item;
    }

    /**
     * Rejects the -1 that the stack returns for an unmatched path: with 3 entries,
     * transferToPosition(-1) gives 3, which is not below getCount.
     */
    private boolean within(int i) {
        return -1 < i && i < getCount();
    }

    private void removeItem(List<Integer> positions, String path) {
        int index = stack.setValueRemove(path);
        int position = transferToPosition(index);
        if (within(position))
            positions.add(position);
    }

    private void downloadItem(List<Integer> positions, String path) {
        int index = stack.setValueDownload(path);
        int position = transferToPosition(index);
        if (within(position))
            positions.add(position);
    }

    private void updateItems(List<Integer> positions) {
        if (parent != null) {
            List<EvenGridItem> items = parent.traverseViews();
            if (!items.isEmpty())
                for (EvenGridItem item : items)
                    updateItem(item);
        }
    }

    /**
     * A deleted entry also has its path dropped from the app image cache.
     */
    private void updateItem(EvenGridItem item) {
        ThumbInfo info = (ThumbInfo) getItem(item.getUniqueId());
        if (info.isDelete()) {
            item.setDelete();
            AppApplication.getInstance().getImageCache().delete(info.path);
        } else if (info.isDownload())
            item.setDownload();
        else
            item.setAniView(false);
    }

    private int reverseToIndex(int i) {
        return getCount() - i - 1;
    }

    private int transferToPosition(int i) {
        return getCount() - 1 - i;
    }
}
