/*
 * Coordinates the thumbnail grid, an auto executor and one listener for the shoot-and-view screen.
 * Path lists arrive through onInsert, onRemove, onDownload and onProgress and are applied to the
 * grid adapter and the executor. A selected path becomes the current target and is pushed to the
 * listener as thumb and image. While no listener is set, every listener callback is skipped.
 * Full-screen state is flipped by onFullScreen and reset by clear.
 */
package com.evlatra.sjc.ShootAndView;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.view.View;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.App.AppPref;
import com.evlatra.sjc.ShootAndView.auto.AutoExecutor;
import com.evlatra.sjc.ShootAndView.gridview.EvenGridItem;
import com.evlatra.sjc.ShootAndView.gridview.EvenGridLoader;
import com.evlatra.sjc.ShootAndView.gridview.EvenGridView;
import com.evlatra.sjc.Utils.BitmapUtil;

import java.io.File;

public class ShootAndViewEvent {

    private EvenGridLoader gridAdapter;
    private EvenGridView gridView;
    private AutoExecutor autoExecutor;

    private Context mContext;
    private OnShootAndViewEventListener mListener = null;
    private boolean isFS;

    private String target;

    public interface OnShootAndViewEventListener{
        void setEmpty();
        void setBottomView(EvenGridView view);
        void setThumb(String target);
        void setImage(String target);
        void loadingProgress(float value);
    }

    public ShootAndViewEvent(Context context) {
        this.mContext = context;
        initChildren();
        initExecutor();
    }

    /**
     * The listener must be non-null, because it is called at once to attach the grid view.
     */
    public void setOnShootAndViewEventListener(OnShootAndViewEventListener listener){
        mListener = listener;
        mListener.setBottomView(gridView);
    }

    private void initExecutor(){
        autoExecutor = new AutoExecutor(this);
    }

    private void initChildren(){
        gridAdapter = new EvenGridLoader(mContext);
        // Tapping the thumbnail that is already the target does nothing, so the same image is not
        // loaded again.
        gridView = new EvenGridView(mContext) {
            @Override public void onClick(String item) {
                if(!item.equals(target))
                    onRefresh(item);
            }
            @Override public void onDownload(String item) {
                download(item);
            }
            @Override public void onShare(String item) {
                share(item);
            }
        };
        gridView.setAdapter(gridAdapter);
    }

    /**
     * The same paths go to both the adapter and the executor, so their lists stay in step.
     */
    public void onInsert(String... path) {
        gridAdapter.setItemsInsert(path);
        autoExecutor.setTasksInsert(path);
    }

    public void onRemove(String... path){
        gridAdapter.setItemsRemove(path);
        autoExecutor.setTasksRemove(path);
        // Removing the last item returns the listener to its empty placeholder.
        checkIfAllGone();
    }

    public void onDownload(String... path){
        // With auto download on, the paths are marked in the adapter. Either way the first path
        // becomes the shown image, so at least one path must be passed.
        if(AppPref.getAutoDownload(mContext))
            gridAdapter.setItemsDownload(path);
        onRefresh(path[0]);
    }

    /**
     * params[1] is a percentage parsed as a float, and params[2] is a file name matched against
     * the last segment of each thumbnail's path. For {"x", "42.7", "a.jpg"}, the a.jpg thumbnail
     * shows 42 and stays visible, while "100" hides it. A missing percentage reports 0, and a
     * non-numeric one throws NumberFormatException.
     */
    public void onProgress(PointF position, String... params) {
        if(params.length > 0) {
            String target = params[0];
            float total = 0;

            if(params.length > 1)
                total = Float.parseFloat(params[1]);

            // third parameter is the file name whose grid thumbnail shows the progress
            if(params.length > 2) {
                String file = params[2];

                for(EvenGridItem thumb : gridView.traverseViews()) {
                    String name = new File(thumb.getPath()).getName();
                    if (name.equals(file)) {
                        thumb.getProgressBar().setProgress((int) total);
                        thumb.getProgressBar().setVisibility(View.VISIBLE);
                        if (total >= 100)
                            thumb.getProgressBar().setVisibility(View.GONE);
                    }
                }
            }

            // The overall value reaches the listener whether or not any thumbnail name matched.
            if(mListener!=null)
                mListener.loadingProgress(total);
        }
    }

    public void onFailure(String ... params){

    }

    public void onShutDown(){
        autoExecutor.shutdown();
    }

    public void onConnect() {
        autoExecutor.enable();
    }

    public void onDisconnect() {
        autoExecutor.disable();
    }

    private void onRefresh(String target) {
        this.target = target;
        if(mListener!=null) {
            mListener.setThumb(target);
            mListener.setImage(target);
        }
    }

    public void onFullScreen() {
        switch (getContext().getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                break;
        }

        // Each call flips the state, then the grid slides according to the new value and redraws
        // its items.
        isFS = !isFS;
        gridView.setSlide(isFS);
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * The listener and the executor stay in place; only the full-screen flag, the placeholder and
     * the adapter are reset.
     */
    public void clear(){
        isFS = false;
        if(mListener!=null)
            mListener.setEmpty();
        gridAdapter.reset();
    }

    private void checkIfAllGone(){
        if(gridAdapter.areItemsAllGone()) {
            if (mListener != null)
                mListener.setEmpty();
        }
    }

    private void download(String item){

    }

    private void share(String item){

    }

    private Bitmap getThumb(String srcName){
        // Falls back to the application icon when the RAM cache has no valid bitmap for the name.
        Bitmap bitmap = AppApplication.getInstance().getImageCache().getFromRam(srcName);

        if(!BitmapUtil.isValid(bitmap))
            bitmap = getAppIcon();

        return bitmap;
    }

    private Bitmap getAppIcon(){
        int iconId = mContext.getApplicationInfo().icon;
        return BitmapFactory.decodeResource(mContext.getResources(), iconId);
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isFullScreen() {
        return isFS;
    }

    /**
     * Redraws the grid items; the activity calls this on each configuration change.
     */
    public void updateAdapterView(){
        if(gridAdapter!=null) {
            gridAdapter.notifyDataSetChanged();
        }
    }
}
