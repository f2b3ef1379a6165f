/*
 * A pager-based image viewer that shows the picture paths passed in the launching intent, starting
 * at the path the caller opened. onCreate reads the extras and keeps only the paths accepted as
 * photo or raw. It then wraps a FileActionManager in an ActionHelper, fills the pager and builds a
 * footer. For a remote source the footer offers download and info; otherwise it offers delete,
 * share and info. mPosition tracks the page in view, and every footer action reads it. Results
 * from DownloadLoader and DeleteLoader arrive in onLoadFinished. Every exit path that goes through
 * doFinish returns whether any delete succeeded.
 */
package com.evlatra.sjc.Viewer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.evlatra.browserframework.SingleView.ImageBaseActivity;
import com.evlatra.browserframework.Utils.UiHelper;
import com.evlatra.sjc.Action.AbstractActionManager;
import com.evlatra.sjc.Action.ActionHelper;
import com.evlatra.sjc.Action.FileActionManager;
import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.App.AppConst;
import com.evlatra.sjc.App.AppPref;
import com.evlatra.sjc.Common.FirebaseAnalysisEvent;
import com.evlatra.sjc.Common.FirebaseAnalysisFactory;
import com.evlatra.sjc.Loader.browser.DeleteLoader;
import com.evlatra.sjc.Loader.browser.DownloadLoader;
import com.evlatra.sjc.Permission.PermissionHandle;
import com.evlatra.sjc.Permission.SdPermission;
import com.evlatra.sjc.R;
import com.evlatra.sjc.Utils.DestUtil;
import com.evlatra.sjc.Utils.MimeUtil;
import com.evlatra.sjc.Utils.RawUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewerActivity extends ImageBaseActivity
        implements PhotoViewAttacher.OnPhotoTapListener, ViewPager.OnPageChangeListener, LoaderManager.LoaderCallbacks<Boolean> {

    public static final String TAG = "ViewerActivity";


    /**
     * Masking with 0xffff keeps the code within 0..65535, the range FragmentActivity accepts for
     * request codes.
     */
    public static final int REQUEST_CODE = ViewerActivity.class.hashCode() & 0xffff;

    protected ActionHelper mActionHelper;

    private String mPath;
    private ViewerPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private ArrayList<String> mList;
    private int mPosition;
    private FileActionManager mFileActionManager;

    private int mLoaderID = AppConst.NO_ID;

    /**
     * Read only once, in initParams, when the FileActionManager is built; changing it after
     * onCreate does not affect the existing manager.
     */
    protected FileActionManager.FileActionServiceType mDefaultType = FileActionManager.FileActionServiceType.SMB;

    /**
     * Becomes true after the first successful delete and is never reset; doFinish returns it to
     * the caller as the "delete" extra.
     */
    private boolean evenDelete = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setImageContentView();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_alpha_out);

        // The order matters: initViewPager needs mList and mPath from initParams, and the footer's
        // listeners use the action manager created there.
        initParams();
        initViewPager();
        initFooter();
    }

    /**
     * Returns true for every item, so all menu selections are consumed here; only the home item
     * ends the screen, through doFinish, so the result is still set.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            doFinish();
        }
        return true;
    }

    private void initParams() {
        Bundle bundle = super.getIntent().getExtras();
        mPath = bundle.getString("path");
        // When "path_list" is absent, mList stays null and the pager adapter receives null
        // content.
        mList = bundle.getStringArrayList("path_list");
        if (mList != null) {
            // filter changes this list in place, so the same instance is later handed to the pager
            // adapter.
            filter(mList);
        }

        mFileActionManager = new FileActionManager(this, mDefaultType, this);
        List<AbstractActionManager> list = new ArrayList<>();
        list.add(mFileActionManager);
        // ActionHelper receives only this one manager, so loader callbacks are delegated to it.
        mActionHelper = new ActionHelper(list);
    }

    private void initViewPager() {
        mViewPager = getViewPager();
        mPagerAdapter = new ViewerPagerAdapter(this);
        mPagerAdapter.setContent(mList);
        mPagerAdapter.setOnPhotoTapListener(this);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(this);

        if (mList != null) {
            // mPosition is the index of the opened path within the filtered list, not within the
            // list the caller sent.
            mPosition = mList.indexOf(mPath);
            mViewPager.setCurrentItem(mPosition);
            setToolbarTitle(getName(mList.get(mPosition)));
        }
    }

    private void initFooter() {
        // The source mode decides the footer: a remote source gets download and info, and any
        // other source gets delete, share and info.
        if (isRemote()) {
            final ImageView mDownload = new ImageView(this);
            mDownload.setImageResource(R.drawable.ic_drawer_download_white);
            mDownload.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // When requestReadPermission returns false, the permission is still being
                    // asked for. The wanted action is recorded so that onRequestPermissionsResult
                    // can resume it.
                    if (!PermissionHandle.requestReadPermission(ViewerActivity.this)) {
                        mActionAfterGettingPermission = PermissionHandle.ActionAfterGettingPermission.Download;
                    } else {
                        showDownloadDialog();
                    }
                }
            });
            // Swaps to the grey icon while pressed and back to white on release; returning false
            // leaves the event unconsumed so the click listener still fires.
            mDownload.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mDownload.setImageResource(R.drawable.ic_drawer_download_grey);
                            break;
                        case MotionEvent.ACTION_UP:
                            mDownload.setImageResource(R.drawable.ic_drawer_download_white);
                            break;
                    }
                    return false;
                }
            });
            addFooterItem(mDownload);

            final ImageView mInfo = new ImageView(this);
            mInfo.setImageResource(R.drawable.ic_tab_info_white);
            mInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    doInfo();
                }
            });
            mInfo.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mInfo.setImageResource(R.drawable.ic_tab_info_grey);
                            break;
                        case MotionEvent.ACTION_UP:
                            mInfo.setImageResource(R.drawable.ic_tab_info_white);
                            break;
                    }
                    return false;
                }
            });
            addFooterItem(mInfo);
        } else {
            final ImageView mShare = new ImageView(this);
            mShare.setImageResource(R.drawable.ic_tab_share_white);
            mShare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (!PermissionHandle.requestReadPermission(ViewerActivity.this)) {
                        mActionAfterGettingPermission = PermissionHandle.ActionAfterGettingPermission.Share;
                    } else {
                        doShare();
                    }
                }
            });
            mShare.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mShare.setImageResource(R.drawable.ic_tab_share_grey);
                            break;
                        case MotionEvent.ACTION_UP:
                            mShare.setImageResource(R.drawable.ic_tab_share_white);
                            break;
                    }
                    return false;
                }
            });

            final ImageView mDelete = new ImageView(this);
            mDelete.setImageResource(R.drawable.ic_tab_delete_white);
            mDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showDeleteDialog();
                }
            });
            mDelete.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mDelete.setImageResource(R.drawable.ic_tab_delete_grey);
                            break;
                        case MotionEvent.ACTION_UP:
                            mDelete.setImageResource(R.drawable.ic_tab_delete_white);
                            break;
                    }
                    return false;
                }
            });
            // Delete is added before share, so the local footer reads delete, share, info from the
            // first item added.
            addFooterItem(mDelete);
            addFooterItem(mShare);

            final ImageView mInfo = new ImageView(this);
            mInfo.setImageResource(R.drawable.ic_tab_info_white);
            mInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    doInfo();
                }
            });
            mInfo.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mInfo.setImageResource(R.drawable.ic_tab_info_grey);
                            break;
                        case MotionEvent.ACTION_UP:
                            mInfo.setImageResource(R.drawable.ic_tab_info_white);
                            break;
                    }
                    return false;
                }
            });
            addFooterItem(mInfo);
        }

        // The footer starts visible; toggleFullScreen later hides and restores it.
        setFooterVisibility(View.VISIBLE);
    }

    /**
     * Keeps, in their original order, the paths that either MimeUtil.isPhoto or RawUtil.isRaw
     * accepts. It refills the same list instance instead of returning a new one, so every holder
     * of that list sees the result. A path neither check accepts is dropped.
     */
    private void filter(ArrayList<String> list) {
        ArrayList<String> picList = new ArrayList<>();
        for (String path : list) {
            if (MimeUtil.isPhoto(path) || RawUtil.isRaw(path)) {
                picList.add(path);
            }
        }
        list.clear();
        list.addAll(picList);
    }

    private boolean isIntra() {
        boolean couldIntranet = DestUtil.isServer(AppApplication.getInstance().getSrcInfo().getType());
        boolean internetDisconnected = !AppApplication.getInstance().getNwkInfo().isInternet();
        return couldIntranet || internetDisconnected;
    }

    private boolean isRemote() {
        return DestUtil.isRemote(AppApplication.getInstance().getSrcInfo().getMode());
    }

    private boolean isEditable() {
        return SdPermission.isEditable(this, AppPref.getDownloadPath(this));
    }

    /**
     * The share call takes a list, so the current page's path is wrapped in a one-element list.
     */
    private void doShare() {
        ArrayList<String> list = new ArrayList<>();
        list.add(mList.get(mPosition));
        mFileActionManager.share(list, true);
    }

    /**
     * ViewerInfoActivity reads the path from this same "path" extra.
     */
    private void doInfo() {
        Intent intent = new Intent(this, ViewerInfoActivity.class);
        intent.putExtra("path", mList.get(mPosition));
        startActivity(intent);
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        toggleFullScreen();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The bounds check skips positions outside the list. Within range, it updates both the
        // title and mPosition, which the share, info, download and delete actions read.
        if (mList != null && position >= 0 && position < mList.size()) {
            setToolbarTitle(getName(mList.get(position)));
            mPosition = position;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        return mActionHelper.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean success) {
        // ActionHelper gets the first chance at every finished loader; when it reports the loader
        // as handled, neither branch below runs.
        if (mActionHelper.onLoadFinished(loader, success)) {

        } else if (loader instanceof DownloadLoader) {
            // Only a successful download is logged, and the logged value is the configured
            // download path rather than the file.
            if (success) {
                // sendEvent
                FirebaseAnalysisFactory.getInstance(ViewerActivity.this).sendEvent(FirebaseAnalysisEvent.DownloadPath.rawValue,
                        FirebaseAnalysisEvent.DownloadPath.key.path, AppPref.getDownloadPath(this));
            }
        } else if (loader instanceof DeleteLoader) {
            if (success) {
                Toast.makeText(this, R.string.delete_task_finish, Toast.LENGTH_SHORT).show();
                evenDelete = true;
                // This uses the pager's current item rather than mPosition. The size checks below
                // read mList, so they reflect the removal only if the adapter removed the entry
                // from the list it received in setContent.
                int position = mViewPager.getCurrentItem();
                mPagerAdapter.removeView(position);
                // Deleting the last remaining picture closes the viewer, and doFinish reports the
                // delete because evenDelete was set just above.
                if (mList.size() == 0) {
                    this.doFinish();
                } else {
                    // The position is clamped when the deleted page was the last one. Example:
                    // with three items, deleting index 2 leaves a size of 2, so position 2 becomes
                    // 1 and that name becomes the title.
                    position = position < mList.size() ? position : mList.size() - 1;
                    if (position >= 0 && position < mList.size()) {
                        setToolbarTitle(getName(mList.get(position)));
                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {

    }

    /**
     * The action bar's visibility serves as the full-screen flag. Hiding also hides the system
     * bars and the footer; INVISIBLE keeps the footer's layout space. Only entering full screen is
     * logged.
     */
    private void toggleFullScreen() {
        if (getSupportActionBar().isShowing()) {
            UiHelper.hideBothSystemBar(this);
            getSupportActionBar().hide();
            setFooterVisibility(View.INVISIBLE);
            // sendEvent
            FirebaseAnalysisFactory.getInstance(this).sendEvent(FirebaseAnalysisEvent.SingleView.rawValue,
                    FirebaseAnalysisEvent.SingleView.key.status, FirebaseAnalysisEvent.SingleView.value.full_screen);
        } else {
            UiHelper.showBothSystemBar(this);
            getSupportActionBar().show();
            setFooterVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts as Nothing; the download and share clicks set it when the read permission still has
     * to be requested.
     */
    PermissionHandle.ActionAfterGettingPermission mActionAfterGettingPermission = PermissionHandle.ActionAfterGettingPermission.Nothing;

    /**
     * The message shows the name of the file on screen when the dialog opens, while the confirm
     * handler reads mPosition again through getFilePath.
     */
    private void showDownloadDialog() {
        String filePath = mList.get(mPosition);
        new AlertDialog.Builder(this)
                .setTitle(R.string.download)
                .setMessage(getName(filePath))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.framework_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(ViewerActivity.this, R.string.download_task_start, Toast.LENGTH_SHORT).show();
                        mFileActionManager.download(getFilePath());
                    }
                })
                .show();

    }

    /**
     * There is no start toast here. The outcome is handled in onLoadFinished's DeleteLoader
     * branch, which removes the page and may close the viewer.
     */
    private void showDeleteDialog() {
        String filePath = mList.get(mPosition);
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete)
                .setMessage(getName(filePath))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.framework_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mFileActionManager.delete(getFilePath());
                    }
                })
                .show();
    }

    /**
     * The action manager methods take lists, so the current page's path is wrapped in a
     * one-element list.
     */
    private ArrayList<String> getFilePath() {
        ArrayList<String> list = new ArrayList<>();
        list.add(mList.get(mPosition));
        return list;
    }

    /**
     * Returns the last path segment, for example "/a/b/c.jpg" gives "c.jpg"; it is used for the
     * titles and dialog messages.
     */
    private String getName(String path) {
        File file = new File(path);
        return file.getName();
    }

    /**
     * The result is always RESULT_OK, and the "delete" extra carries evenDelete. The transition
     * runs after finish so the exit animation mirrors the one set in onCreate.
     */
    private void doFinish() {

        Bundle data = new Bundle();
        data.putBoolean("delete", evenDelete);
        Intent intent = new Intent();
        intent.putExtras(data);
        this.setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_alpha_in, R.anim.slide_out_right);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a change to landscape is logged; a return to portrait sends nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // sendEvent
            FirebaseAnalysisFactory.getInstance(this).sendEvent(FirebaseAnalysisEvent.SingleView.rawValue,
                    FirebaseAnalysisEvent.SingleView.key.status, FirebaseAnalysisEvent.SingleView.value.landscape);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as from an interrupted request, returns without acting, and the
        // recorded action stays as it was.
        if (grantResults.length == 0) return;

        switch (requestCode) {
            // Resumes the recorded action. A grant shares or opens the download dialog. A
            // denial where no rationale may be shown (the user chose not to be asked again) falls
            // back to the require-permission dialog.
            case PermissionHandle.REQUEST_READ_PERMISSION:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only Share is checked. Every other recorded value, Nothing included, leads
                    // to the download dialog.
                    if (mActionAfterGettingPermission == PermissionHandle.ActionAfterGettingPermission.Share)
                        doShare();
                    else
                        showDownloadDialog();
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    PermissionHandle.showRequirePermissionDialog(this);
                }
        }
    }
}
