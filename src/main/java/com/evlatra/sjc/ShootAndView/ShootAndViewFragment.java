/*
 * Shows the selected image above a thumbnail grid and reports loading progress. On creation it
 * derives decode limits from minSide, builds a Handler, shows the placeholder and registers itself
 * with the shared ShootAndViewEvent. From then on, the event drives it through setEmpty,
 * setBottomView, setImage and loadingProgress. Images are decoded from the disk cache on
 * background threads, and the Handler then puts the bitmap and file name into the views. Tapping
 * the photo toggles full screen through the same event object.
 */
package com.evlatra.sjc.ShootAndView;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.R;
import com.evlatra.sjc.ShootAndView.gridview.EvenGridItem;
import com.evlatra.sjc.ShootAndView.gridview.EvenGridView;
import com.evlatra.sjc.Task.BitmapTask;
import com.evlatra.sjc.Utils.BitmapUtil;
import com.evlatra.sjc.Utils.ExifInfoUtil;
import com.evlatra.sjc.Utils.LayoutUtil;
import com.evlatra.sjc.Utils.PathUtil;

import java.util.HashMap;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ShootAndViewFragment extends Fragment implements ShootAndViewEvent.OnShootAndViewEventListener {
    /**
     * These message codes pass results from the decode thread to the handler.
     */
    private static final int MSG_BITMAP = 0x0001, MSG_TEXT = 0x0002;

    private RelativeLayout containerLayout;
    private Handler handler;
    private PhotoView photoView;
    private TextView message;
    private ProgressBar progressBar;

    private HashMap<ImageView, BitmapTask> tasks = new HashMap<>();
    /**
     * maxPixels is minSide squared, so a minSide of 1080 gives 1,166,400 pixels; both limits are
     * passed to every decode.
     */
    private int minSide, maxPixels;
    /**
     * volatile so that a decode thread reads the latest target assigned on the UI thread.
     */
    private volatile String mTarget;
    private Bitmap default_pic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shoot_and_view, null);

        containerLayout = (RelativeLayout) view.findViewById(R.id.container);
        photoView = (PhotoView) view.findViewById(R.id.shoot_image);
        message = (TextView) view.findViewById(R.id.pls_take_pic);

        progressBar = (ProgressBar) view.findViewById(R.id.viewer_progress);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        minSide = AppApplication.getInstance().getWinInfo().getMinSide();
        maxPixels = minSide * minSide;
        // The placeholder is built after the limits, because it is decoded with them.
        default_pic = BitmapUtil.create(getContext(), R.drawable.img_please_camera, minSide, maxPixels);

        // The handler and placeholder are set up before registering. Registration calls
        // setBottomView immediately, which needs containerLayout, and later setImage calls post to
        // the handler.
        initListener();
        initHandler();
        setEmpty();
        AppApplication.getInstance().getShootAndViewEvent().setOnShootAndViewEventListener(this);

        return view;
    }

    private void initListener() {
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override public void onPhotoTap(View view, float x, float y) {
                AppApplication.getInstance().getShootAndViewEvent().onFullScreen();
                boolean isFS = AppApplication.getInstance().getShootAndViewEvent().isFullScreen();
                // The message is hidden in full screen. The toolbar is toggled only in portrait,
                // since the activity already hides it in landscape.
                message.setVisibility(isFS ? View.GONE : View.VISIBLE);

                ShootAndViewActivity activity = (ShootAndViewActivity) getActivity();
                if(activity != null) {
                    if(activity.getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_PORTRAIT) {

                        activity.setToolbarVisibility(isFS ? View.GONE : View.VISIBLE);
                    }
                }
            }
        });
    }

    private void initHandler() {
        // Created in onCreateView, this Handler uses that thread's looper, so handleMessage runs
        // on the UI thread where views may be changed.
        handler = new Handler() {
            @SuppressWarnings("deprecation")
            @Override
            public void handleMessage(Message msg) {
                if (MSG_BITMAP == msg.what) {
                    Bitmap bitmap = (Bitmap)msg.obj;
                    photoView.setImageBitmap(bitmap);
                    // A delivered bitmap also hides the progress bar that setImage made visible.
                    progressBar.setVisibility(View.INVISIBLE);
                }

                if (MSG_TEXT == msg.what) {
                    String txt = (String) msg.obj;
                    message.setText(txt);
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public void setEmpty(){
        photoView.setImageBitmap(default_pic);
        message.setText(R.string.msg_please_camera);
    }

    @Override
    public void setBottomView(EvenGridView view) {
        LayoutUtil.addBottom(containerLayout, view, EvenGridItem.SIZE);
    }

    @Override
    public void loadingProgress(float value) {
        progressBar.setVisibility(View.VISIBLE);
        // The float percentage is truncated, so 99.9 shows as 99.
        progressBar.setProgress((int)value);
    }

    @Override
    public void setThumb(final String target) {
        BitmapUtil.isValid(AppApplication.getInstance().getImageCache().getFromRam(target));
        ExifInfoUtil.get("").toString();
        PathUtil.getName(target);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setImage(final String target) {
        progressBar.setVisibility(View.VISIBLE);

        // Decoding runs off the UI thread. Each call starts its own thread, and earlier ones are
        // not cancelled, but only the latest target's result is shown.
        mTarget = target;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // When the bytes are null or empty, nothing is posted: the progress bar stays
                // visible and the old image remains.
                byte[] data = AppApplication.getInstance().getImageCache().getBytesFromDisk(target);
                if(data != null && data.length != 0) {
                    Bitmap sampled = BitmapUtil.create(data, minSide, maxPixels);
                    // A result whose target has since been replaced is dropped, though only after
                    // the decode has finished.
                    if(sampled != null && target.equals(mTarget)) {
                        int degree = ExifInfoUtil.getDegree(data);
                        // The sampled bitmap is rotated by the EXIF angle before it is posted.
                        sampled = BitmapUtil.rotate(sampled, degree);
                        // The bitmap is posted before the file name, and the handler processes the
                        // two messages in that order.
                        handler.sendMessage(handler.obtainMessage(MSG_BITMAP, sampled));

                        String txt = PathUtil.getName(target);
                        handler.sendMessage(handler.obtainMessage(MSG_TEXT, txt));
                    }
                }
            }
        }).start();
    }
}
