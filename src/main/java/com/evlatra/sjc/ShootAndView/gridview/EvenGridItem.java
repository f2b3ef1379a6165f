/*
 * A square grid cell with a thumbnail, an overlay icon and a progress bar, inflated from
 * item_even_grid. The adapter sets its position and path on each bind. It then calls setup for the
 * static look, or setDelete and setDownload, which also animate the icon and the thumbnail's
 * alpha. Deleted cells show a delete icon, downloaded cells a download icon, and plain cells hide
 * the icon.
 */
package com.evlatra.sjc.ShootAndView.gridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.R;
import com.evlatra.sjc.Utils.AlfaUtil;
import com.evlatra.sjc.Utils.AnimUtil;
import com.evlatra.sjc.Utils.BitmapUtil;

public class EvenGridItem extends RelativeLayout {

    /**
     * Computed once when the class loads, from the application's window info: a quarter of the
     * shorter screen side, so four cells span that side. The AppApplication instance must exist
     * before this class is first used.
     */
    public static final int SIZE = AppApplication.getInstance().getWinInfo().getMinSide() / 4;

    private ImageView imgView;
    private ImageView iconView;
    private ProgressBar progressBar;

    private int position;
    private String mPath;

    public EvenGridItem(Context context, String path) {
        super(context);
        initChildren();
        mPath = path;
    }

    private void initChildren() {
        inflate(getContext(), R.layout.item_even_grid, this);
        imgView = (ImageView) findViewById(R.id.grid_thumbnail);
        iconView = (ImageView) findViewById(R.id.grid_even);
        progressBar = (ProgressBar) findViewById(R.id.grid_progressBar);
        progressBar.setMax(100);
        progressBar.setMax(100);
    }

    public ImageView getImgView() {
        return imgView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    /**
     * Builds a new placeholder bitmap on each call; the loader shows it while the real thumbnail
     * loads.
     */
    public Bitmap getImgIcon() {
        return BitmapUtil.create(getContext(), R.drawable.ic_filelist_pic_grey, -1, -1);
    }

    public int getUniqueId() {
        return position;
    }

    public void setUniqueId(int i) {
        position = i;
    }

    /**
     * Delete takes priority over download. Only the plain branch resets alpha and hides the icon,
     * so a delete or download cell keeps whatever alpha it had before.
     */
    public void setup(boolean isDelete, boolean isDownload) {
        if (isDelete)
            showDelete();
        else if (isDownload)
            showDownload();
        else {
            showContent();
            hideDeleteDownload();
        }
    }

    public void setDelete() {
        animDelete();
        showDelete();
    }

    public void setDownload() {
        animDownload();
        showDownload();
    }

    /**
     * Dims the thumbnail to a third and shrinks the icon from 1.5x to normal size over 500 ms.
     */
    private void animDelete() {
        setAniView(true);
        AnimUtil.setScale(iconView, 1.5F, 1F, 500L);
    }

    private void animDownload() {
        // Download leaves the thumbnail at full alpha and only pops the icon.
        setAniView(false);
        AnimUtil.setScale(iconView, 1.5F, 1F, 500L);
    }

    public void setAniView(boolean isEnabled) {
        if (isEnabled)
            AnimUtil.setAlpha(imgView, 1F, 0.33F, 100L);
        else
            AnimUtil.setAlpha(imgView, 0.33F, 1F, 100L);
    }

    /**
     * Only the delete path clears the icon's color filter.
     */
    private void showDelete() {
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageBitmap(BitmapUtil.create(getContext(), R.drawable.ic_tab_delete_white, -1, -1));
        iconView.clearColorFilter();
    }

    private void showDownload() {
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageBitmap(BitmapUtil.create(getContext(), R.drawable.ic_drawer_download_white, -1, -1));
    }

    private void hideDeleteDownload() {
        iconView.setVisibility(View.GONE);
    }

    private void showContent() {
        AlfaUtil.setAlpha(1F, imgView);
    }

    private void fadeContent() {
        AlfaUtil.setAlpha(0.33F, imgView);
    }
}
