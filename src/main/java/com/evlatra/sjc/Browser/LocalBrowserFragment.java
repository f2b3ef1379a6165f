/*
 * Browses local storage in a single tab of the shared browser framework, starting from a root, a
 * path and a display mode passed as fragment arguments. This fragment registers itself as the base
 * class's listener, and BrowserFragmentStartLoadingFiles restarts one loader with the requested
 * path in a Bundle. onCreateLoader builds a LocalFileListLoader for that path, and onLoadFinished
 * pushes the resulting list into the view. When the loaded path is the storage root, the list
 * instead holds one entry per storage device. mPath is the shared current path, and it also
 * decides whether the new-folder menu item is shown.
 */
package com.evlatra.sjc.Browser;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.evlatra.browserframework.Browser.BrowserFragment;
import com.evlatra.browserframework.Browser.TabInfo;
import com.evlatra.browserframework.Utils.FileInfo;
import com.evlatra.sjc.App.AppConst;
import com.evlatra.sjc.App.AppLoaderID;
import com.evlatra.sjc.App.AppPref;
import com.evlatra.sjc.Loader.NullLoader;
import com.evlatra.sjc.Loader.browser.LocalFileListLoader;
import com.evlatra.sjc.R;
import com.evlatra.sjc.Settings.FileActionLocateActivity;
import com.evlatra.sjc.Utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalBrowserFragment extends BrowserFragment implements BrowserFragment.BrowserFragmentListener, LoaderManager.LoaderCallbacks<Boolean> {
    private final static String TAG = LocalBrowserFragment.class.getSimpleName();


    /**
     * Passed unchanged to LocalFileListLoader each time a loader is built; the field default is
     * ImageAndVideo.
     */
    public enum DisplayMode {
        All,
        DirectoryOnly,
        ImageAndVideo
    }

    private final static int LOCAL_FILE_LIST_LOADER = AppLoaderID.LOCAL_FILE_LIST;
    private Context mContext;
    private Menu mMenu;

    /**
     * Set to the id of the last loader built in onCreateLoader, and AppConst.NO_ID until then.
     */
    private int mLoaderID = AppConst.NO_ID;
    /**
     * Each instance has its own three fields. newInstance puts them in the arguments, which outlive
     * a recreation, and onCreate reads them.
     */
    private String mPath = "";
    private String mRoot = AppConst.ROOT_LOCAL;
    /**
     * Maps each device title listed at the storage root to its absolute path; buildDevicesList
     * adds or overwrites entries and nothing here removes them.
     */
    private Map<String, String> mDeviceMap = new HashMap<>();
    private DisplayMode mDisplayMode = DisplayMode.ImageAndVideo;


    /**
     * Root and path are both the download path, so doLoadParent has nowhere higher to go at first.
     */
    public static LocalBrowserFragment newInstance(Context context) {
        return newInstance(AppPref.getDownloadPath(context), AppPref.getDownloadPath(context), DisplayMode.ImageAndVideo);
    }

    /**
     * The enum is stored as a Serializable, and onCreate casts it back to DisplayMode.
     */
    public static LocalBrowserFragment newInstance(String root, String path, DisplayMode mode) {
        LocalBrowserFragment browserFragment = new LocalBrowserFragment();
        Bundle args = new Bundle();
        args.putString("root", root);
        args.putString("path", path);
        args.putSerializable("mode", mode);
        browserFragment.setArguments(args);
        return browserFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRoot = getArguments().getString("root");
        mPath = getArguments().getString("path");
        mDisplayMode = (DisplayMode) getArguments().getSerializable("mode");

        // mContext is already set here because onAttach runs before onCreate. This fragment uses
        // tab id 1, the same id doReLoad passes.
        addTab(1, R.drawable.ic_browser_lable_music, false, mContext);



        // Inside FileActionLocateActivity the view starts in mode 0, and onLoadFinished picks the
        // mode again after every load.
        if (mContext != null && mContext instanceof FileActionLocateActivity) {
            setViewMode(0);
        }

        setBrowserFragmentListener(this);

        setRootPath(mRoot);

        // This is the first load. Its path comes from the arguments written by newInstance.
        doLoad(mPath);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Kept so that checkPathForNewFolder can toggle the item again after each load.
        mMenu = menu;

        // The menu may be created after the first load has already finished, so the item's
        // visibility is set here as well as in onLoadFinished.
        checkPathForNewFolder();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }


    private void addTab(int tabID, int iconResourceID, boolean showSubFilesCountButton, Context context) {
        addTab(new TabInfo(tabID, iconResourceID, showSubFilesCountButton, context));
    }

    /**
     * Does nothing at the root. Example: with root /a and current path /a/b/c, this loads /a/b; a
     * second call loads /a, and a third does nothing.
     */
    public void doLoadParent() {

        if (!getPath().equals(mRoot)) {
            File file = new File(getPath());
            String parent = file.getParent();
            doLoad(parent);
        }
    }

    @Override
    public void BrowserFragmentStartLoadingFiles(int tabID, String path, int skip) {

        // Skipped while mContext is null, which can only happen before onAttach. The tab id and
        // skip arguments are not read.
        if (mContext != null) {
            // Updated before the list arrives, so getPath and doLoadParent already see the
            // requested path; onLoadFinished later overwrites it with the loader's own path.
            mPath = path;
            Bundle bundle = new Bundle();
            bundle.putString("path", path);

            // restartLoader replaces any earlier loader with this id, and forceLoad starts the
            // load at once.
            getLoaderManager().restartLoader(LOCAL_FILE_LIST_LOADER, bundle, this).forceLoad();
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

        if (getCurrentTab() != null) {
            setLoadingProgressVisibility(View.VISIBLE);
        }


        mLoaderID = id;

        switch (id) {

            case LOCAL_FILE_LIST_LOADER:
                String strPath = args.getString("path");

                // The display mode is read when the loader is built, so a later setDisplayMode
                // affects only the next load.
                return new LocalFileListLoader(mContext, strPath, mDisplayMode);

            default:
                return new NullLoader(mContext);
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
    }


    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean success) {

        // Results from a NullLoader are ignored, and the list keeps its current contents.
        if (loader instanceof LocalFileListLoader) {

            if (getCurrentTab() != null) {
                setLoadingProgressVisibility(View.GONE);
            }

            // Mode 0 inside FileActionLocateActivity and mode 1 everywhere else, chosen again on
            // every load.
            if (mContext != null && mContext instanceof FileActionLocateActivity) {
                setViewMode(0);
            } else {
                setViewMode(1);
            }

            ArrayList<FileInfo> list = new ArrayList<>();
            LocalFileListLoader localFileListLoader = (LocalFileListLoader) loader;
            // The loader's own path becomes current, so mPath always matches the list being shown.
            mPath = localFileListLoader.getPath();
            // At the storage root, the device list replaces the loader's list whatever success is.
            // Elsewhere a failed load gives an empty list, and updateData still runs, which clears
            // the old entries.
            if (mPath != null && mPath.equals(AppConst.Storage_Root_Path)) {
                list = buildDevicesList();
            } else if (success) {
                list = localFileListLoader.getFileList();
            }
            updateData(list);

            // Rechecked because mPath may have just changed to or from the storage root.
            checkPathForNewFolder();
        }
    }


    @Override
    public void doLoad(String path) {

        // Progress is shown before the base class starts the load.
        if (getCurrentTab() != null) {
            setLoadingProgressVisibility(View.VISIBLE);
        }
        super.doLoad(path);
    }


    // Builds one entry per storage: the phone itself and, if mounted, the SD card
    private ArrayList<FileInfo> buildDevicesList() {
        ArrayList<FileInfo> list = new ArrayList<>();


        List<File> storage_list = StorageUtil.getStorageList(mContext);
        List<String> device_list = new ArrayList<>();
        for (int i = 0; i < storage_list.size(); ++i) {
            String key = null;
            int res = FileInfo.getFolderDefaultResourceId();
            // Index 0 is always treated as the phone. A later entry is listed only if its path
            // equals the SD card path, and all others are skipped. Example: three storages where
            // only the third matches the SD path give two entries, the phone and the SD card.
            if (i == 0) {//phone storage
                key = StorageUtil.getDeviceName();
                res = R.drawable.ic_drawer_myphone_grey;
            } else {//sdcard
                final String sdPath = StorageUtil.getSdCardPath(mContext);
                if (sdPath != null && sdPath.equals(storage_list.get(i).getAbsolutePath())) {
                    key = getString(R.string.sdcard);
                    res = R.drawable.ic_drawer_microsd_grey;
                }
            }

            if (key != null) {
                device_list.add(key);
                Log.d(TAG, "device: " + key);

                // The title is the key, so the same title on a later call overwrites the stored
                // path.
                mDeviceMap.put(key, storage_list.get(i).getAbsolutePath());

                FileInfo fileInfo = new FileInfo();
                fileInfo.title = key;
                fileInfo.path = mDeviceMap.get(key);
                fileInfo.defaultIconResourceId = res;
                fileInfo.type = AppConst.Type_Directory;
                fileInfo.showTitleLayout = true;

                list.add(fileInfo);
            }

        }


        return list;
    }

    /**
     * Reloads the current path through the same loader, using tab id 1.
     */
    public void doReLoad() {
        BrowserFragmentStartLoadingFiles(1, mPath, 0);
    }

    public String getPath() {
        return mPath;
    }

    /**
     * Re-reads the download path from preferences, makes it the new root and loads it.
     */
    public void checkDownloadPath() {
        mRoot = AppPref.getDownloadPath(mContext);
        setRootPath(mRoot);
        doLoad(AppPref.getDownloadPath(mContext));
    }

    /**
     * The arguments are not changed, so a recreated fragment gets the argument mode back in
     * onCreate.
     */
    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
    }

    /**
     * The item is hidden at the storage root, where the list holds devices rather than a folder,
     * and shown at every other path. Nothing happens until the menu exists and contains the item.
     */
    private void checkPathForNewFolder() {
        if (mMenu != null && mMenu.findItem(R.id.file_locate_action_new_folder) != null) {
            if (mPath.equals(AppConst.Storage_Root_Path)) {
                mMenu.findItem(R.id.file_locate_action_new_folder).setVisible(false);
            } else {
                mMenu.findItem(R.id.file_locate_action_new_folder).setVisible(true);
            }
        }
    }

}
