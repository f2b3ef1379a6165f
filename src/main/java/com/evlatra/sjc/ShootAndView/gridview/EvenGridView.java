/*
 * A two-way grid that turns taps and long presses into path-based callbacks for subclasses,
 * ignoring entries flagged deleted. traverseViews lets the adapter restyle the attached
 * EvenGridItem children without rebinding them. setSlide disables the grid while it plays the
 * collapse animation and enables it again with the expand animation.
 */
package com.evlatra.sjc.ShootAndView.gridview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.App.AppTime;
import com.evlatra.sjc.Information.ThumbInfo;
import com.evlatra.sjc.ShootAndView.AnimationFactory;

import java.util.ArrayList;
import java.util.List;

public abstract class EvenGridView extends TwoWayGridView {

    private List<EvenGridItem> visibles;
    private Animation expanding, collapsing;

    public EvenGridView(Context context) {
        super(context);
        initChildren();
        initListener();
        initAnimation();
    }

    private void initChildren() {
        visibles = new ArrayList<>();
        // A transparent selector hides the press highlight; the spacing between columns is 3 px.
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setHorizontalSpacing(3);
    }

    private void initListener() {
        setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                onClickItem(view, position);
            }
        });
        setOnItemLongClickListener(new TwoWayAdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                onLongClickItem(view, position);
                // Returning true consumes the long press, so no click callback follows it.
                return true;
            }
        });
    }

    private void initAnimation() {
        collapsing = AnimationFactory.newBotCollapse(AppTime.SLIDE);
        expanding = AnimationFactory.newBotExpand(AppTime.SLIDE);
    }

    private void onClickItem(View view, int position) {
        ThumbInfo info = (ThumbInfo) getAdapter().getItem(position);
        if (!info.isDelete())
            onClick(info.path);
        Log.e("TwoWayGridView", "onItemClick:" + info.path);
    }

    /**
     * An item not yet downloaded triggers onDownload. A downloaded item triggers onShare only when
     * the network reports internet access. A deleted item triggers nothing.
     */
    private void onLongClickItem(View view, int position) {
        ThumbInfo info = (ThumbInfo) getAdapter().getItem(position);
        if (!info.isDelete())
            if (!info.isDownload())
                onDownload(info.path);
            else if (isInternet())
                onShare(info.path);
        Log.e("TwoWayGridView", "onLongClickItem:" + info.path);
    }

    private boolean isInternet() {
        return AppApplication.getInstance().getNwkInfo().isInternet();
    }

    public abstract void onClick(String path);

    public abstract void onShare(String path);

    public abstract void onDownload(String path);

    /**
     * The same list is cleared and refilled on each call, so a returned list changes on the next
     * call and should not be kept.
     */
    public List<EvenGridItem> traverseViews() {
        visibles.clear();
        int size = getChildCount();
        for (int i = 0; i < size; i++)
            if (getChildAt(i) instanceof EvenGridItem)
                visibles.add((EvenGridItem) getChildAt(i));
        return visibles;
    }

    /**
     * Touch is disabled while collapsed (isSlide true) and enabled again when expanded, each with
     * the matching animation timed by AppTime.SLIDE.
     */
    public void setSlide(boolean isSlide) {
        setEnabled(!isSlide);
        if (isSlide) startAnimation(collapsing);
        else startAnimation(expanding);
    }
}
