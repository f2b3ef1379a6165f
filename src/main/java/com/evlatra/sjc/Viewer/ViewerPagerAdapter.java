package com.evlatra.sjc.Viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.Data.AsyncDrawable;
import com.evlatra.sjc.R;
import com.evlatra.sjc.Task.BitmapTask;
import com.evlatra.sjc.Task.ViewerLocalTask;
import com.evlatra.sjc.Task.ViewerRemoteTask;
import com.evlatra.sjc.Utils.DestUtil;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One zoomable photo page per path. Card photos load with ViewerRemoteTask (with the page's
 * progress bar), the phone's files with ViewerLocalTask, as the source's mode says.
 */
public class ViewerPagerAdapter extends PagerAdapter {

    private static final String TAG = ViewerPagerAdapter.class.getSimpleName();

    private Context mContext;
    private ArrayList<String> mList;
    private PhotoViewAttacher.OnPhotoTapListener mOnPhotoTapListener;

    public ViewerPagerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list itself, not a copy: removeView removes from it, and the caller reads
     * it afterwards.
     */
    public void setContent(ArrayList<String> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        mOnPhotoTapListener = listener;
    }

    public void removeView(int position) {
        mList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (mList == null) ? 0 : mList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * A page keeps its place while its path is still listed; a removed one is dropped.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        int position = (mList == null) ? -1 : mList.indexOf(((View) object).getTag());
        return (position < 0) ? POSITION_NONE : position;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        String path = mList.get(position);
        View page = LayoutInflater.from(mContext).inflate(R.layout.item_viewer_page, container, false);
        page.setTag(path);

        PhotoView photoView = (PhotoView) page.findViewById(R.id.viewer_photo);
        ProgressBar progressBar = (ProgressBar) page.findViewById(R.id.viewer_page_progress);
        photoView.setOnPhotoTapListener(mOnPhotoTapListener);

        load(path, photoView, progressBar);

        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View page = (View) object;
        PhotoView photoView = (PhotoView) page.findViewById(R.id.viewer_photo);

        // Stops a load still running for the page and releases its image.
        BitmapTask task = BitmapTask.getTask(photoView);
        if (task != null) {
            task.cancel(true);
        }
        AppApplication.getInstance().getImageCache().dereferenceFromRam(photoView);

        container.removeView(page);
    }

    private boolean isRemote() {
        return DestUtil.isRemote(AppApplication.getInstance().getSrcInfo().getMode());
    }

    private void load(String path, PhotoView photoView, final ProgressBar progressBar) {
        final BitmapTask task;
        if (isRemote()) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            task = new ViewerRemoteTask(mContext, photoView, progressBar) {
                @Override
                public void onDoneExecute(String input, Bitmap output, ImageView imgView, String errorMsg) {
                    progressBar.setVisibility(View.GONE);
                    // On error only a toast is shown, and the page stays empty.
                    if (errorMsg == null)
                        loaded(output, imgView);
                    else
                        Toast.makeText(ViewerPagerAdapter.this.mContext, errorMsg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCanceled() {
                    progressBar.setVisibility(View.GONE);
                }
            };
        } else {
            progressBar.setVisibility(View.GONE);
            task = new ViewerLocalTask(mContext, photoView) {
                @Override
                public void onDoneExecute(String input, Bitmap output, ImageView imgView) {
                    loaded(output, imgView);
                }
            };
        }

        try {
            // The view holds its task through the drawable, so a later load or destroyItem finds it.
            photoView.setImageDrawable(new AsyncDrawable(mContext.getResources(), task));
            task.execute(path);
        } catch (RejectedExecutionException e) {
            // executor is saturated; the page stays empty
        }
    }

    private void loaded(Bitmap bitmap, ImageView target) {
        AppApplication.getInstance().getImageCache().referenceToRam(target, bitmap);
        target.setImageBitmap(bitmap);
    }
}
