/*
 * Browses files on a remote source under the fixed root /mnt/sd, opening at /mnt/sd/DCIM in a
 * single tab of the shared browser framework. Load requests go through
 * BrowserFragmentStartLoadingFiles, which restarts one loader with the path in a Bundle.
 * onCreateLoader returns a RemoteFileListLoader, or a NullLoader while the application's source
 * reports a disconnect, and onLoadFinished shows the resulting list. setIsConnected either reloads
 * the current path or clears the view. mPath holds the current path, and the loaded list decides
 * whether the select-mode menu item is visible.
 */
package com.evlatra.sjc.Browser;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.evlatra.browserframework.Browser.BrowserFragment;
import com.evlatra.browserframework.Browser.TabInfo;
import com.evlatra.browserframework.Utils.FileInfo;
import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.App.AppConst;
import com.evlatra.sjc.App.AppLoaderID;
import com.evlatra.sjc.Loader.NullLoader;
import com.evlatra.sjc.Loader.browser.RemoteFileListLoader;
import com.evlatra.sjc.R;

import java.io.File;
import java.util.ArrayList;

public class RemoteBrowserFragment extends BrowserFragment implements BrowserFragment.BrowserFragmentListener, LoaderManager.LoaderCallbacks<Boolean> {
    private final static String TAG = RemoteBrowserFragment.class.getSimpleName();

    private final static int REMOTE_FILE_LIST_LOADER = AppLoaderID.REMOTE_FILE_LIST;
    private Context mContext;
    private Menu mMenu;

    private int mLoaderID = AppConst.NO_ID;
    private String mPath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The root is set first, then the tab, then the first load of /mnt/sd/DCIM. mContext is
        // already set because onAttach runs before onCreate.
        setRootPath("/mnt/sd");
        addTab(0, R.drawable.ic_browser_lable_music, false, mContext);

        setBrowserFragmentListener(this);

        doLoad("/mnt/sd/DCIM");

        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so that BrowserFragmentStartLoadingFiles and setIsConnected stop acting once the
        // fragment is detached.
        mContext = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        mMenu = menu;

        // Checked here too, because the menu can be created after the list has already loaded.
        checkMediaFilesForSelect();
    }


    private void addTab(int tabID, int iconResourceID, boolean showSubFilesCountButton, Context context) {
        addTab(new TabInfo(tabID, iconResourceID, showSubFilesCountButton, context));
    }

    /**
     * Stops at /mnt/sd. From /mnt/sd/DCIM/100 this loads /mnt/sd/DCIM, then /mnt/sd, and after
     * that nothing.
     */
    public void doLoadParent() {

        if (!getPath().equals("/mnt/sd")) {
            File file = new File(getPath());
            String parent = file.getParent();
            doLoad(parent);
        }
    }

    @Override
    public void BrowserFragmentStartLoadingFiles(int tabID, String path, int skip) {

        if (mContext != null) {// null once the fragment is detached
            mPath = path;
            Bundle bundle = new Bundle();
            bundle.putString("path", path);

            // Replaces any earlier loader with this id and starts loading at once. The tab id and
            // skip arguments are not read.
            getLoaderManager().restartLoader(REMOTE_FILE_LIST_LOADER, bundle, this).forceLoad();
        }
    }

    @Override
    public void BrowserFragmentRecyclerViewScrollStateChanged(RecyclerView parent, int state) {

    }

    @Override
    public void BrowserFragmentRecyclerViewScrolledBottom(int position) {

    }

    @Override
    public void BrowserFragmentViewPagerChanged(int tabID, int page) {

    }



    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {

        // While disconnected, a NullLoader is returned before the progress indicator is shown.
        // onLoadFinished ignores it, so the list stays as it was.
        if (AppApplication.getInstance().getSrcInfo().isDisconnect()) {
            return new NullLoader(mContext);
        }

        if (getCurrentTab() != null) {
            setLoadingProgressVisibility(View.VISIBLE);
        }


        // Not updated when the disconnect NullLoader is returned above, so it keeps the last id
        // that reached this point.
        mLoaderID = id;

        switch (id) {

            case REMOTE_FILE_LIST_LOADER:
                String strPath = args.getString("path");

                return new RemoteFileListLoader(mContext, strPath);

            default:
                return new NullLoader(mContext);
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
    }


    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean success) {

        if (loader instanceof RemoteFileListLoader) {

            // Progress is hidden and mode 1 is set for every remote result, whether it succeeded
            // or not.
            setLoadingProgressVisibility(View.GONE);

            setViewMode(1);

            ArrayList<FileInfo> list = new ArrayList<>();
            if (success) {
                list = ((RemoteFileListLoader) loader).getFileList();
            } else {
                String msg = ((RemoteFileListLoader) loader).getErrorMsg();
                if (msg != null && msg.equals(getString(R.string.msg_illegal_character))) {
                    Toast.makeText(mContext, R.string.msg_illegal_character, Toast.LENGTH_SHORT).show();
                }
            }
            updateData(list);

            checkMediaFilesForSelect();
        }
    }


    /**
     * Reconnecting reloads the current path with tab id 0. Disconnecting, once a tab exists, hides
     * progress, empties the list and destroys the last loader built, so its result is no longer
     * delivered.
     */
    public void setIsConnected(boolean isConnected) {

        if (mContext == null) {
            return;
        }
        if (isConnected) {
            BrowserFragmentStartLoadingFiles(0, getPath(), 0);
        } else {
            if (getCurrentTab() != null) {
                setLoadingProgressVisibility(View.GONE);
                updateData(new ArrayList<FileInfo>());
                LoaderManager.getInstance(this).destroyLoader(mLoaderID);
            }
        }

    }

    /**
     * The same reload as reconnecting, but with tab id 1, which BrowserFragmentStartLoadingFiles
     * ignores.
     */
    public void doReLoad() {
        BrowserFragmentStartLoadingFiles(1, mPath, 0);
    }

    /**
     * The select-mode item is visible when the list holds at least one video or image. For
     * example, 0 videos and 2 photos show it, while 0 and 0 hide it; a null list counts as 0.
     */
    private void checkMediaFilesForSelect() {
        int videoCount = 0;
        int photoCount = 0;
        if (mMenu != null && mMenu.findItem(R.id.action_select_mode) != null) {
            ArrayList<FileInfo> videos = getFileListWithType(AppConst.Type_Video);
            ArrayList<FileInfo> photos = getFileListWithType(AppConst.Type_Image);
            videoCount = videos != null ? videos.size() : 0;
            photoCount = photos != null ? photos.size() : 0;
            if ((videoCount + photoCount) < 1) {
                mMenu.findItem(R.id.action_select_mode).setVisible(false);
            } else {
                mMenu.findItem(R.id.action_select_mode).setVisible(true);
            }
        }
    }
}
