/*
 * Lets the user browse to a folder and return its path to the caller. A LocalBrowserFragment
 * rooted at AppConst.Storage_Root_Path and showing directories only holds the current path, and
 * the back key, the choose action and the new-folder dialog all read it through getPath(). New
 * folders are made by a restarted loader whose Boolean result either reloads the fragment or shows
 * a failure toast. Every callback here relies on mFragment, which onCreate sets.
 */
package com.evlatra.sjc.Settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evlatra.browserframework.Browser.ToolbarController;
import com.evlatra.browserframework.FrameworkBuilder;
import com.evlatra.browserframework.ToolbarActivity;
import com.evlatra.sjc.App.AppConst;
import com.evlatra.sjc.App.AppLoaderID;
import com.evlatra.sjc.Browser.LocalBrowserFragment;
import com.evlatra.sjc.Browser.LocalFolderCreateLoader;
import com.evlatra.sjc.Loader.NullLoader;
import com.evlatra.sjc.R;
import com.evlatra.sjc.Utils.StorageUtil;

import java.io.File;

/**
 * Picks the download folder. It starts in the folder passed in "path", shows folders only, and
 * returns the folder shown under "path" with RESULT_OK. Above the storages it lists the devices.
 */
public class FileActionLocateActivity extends ToolbarActivity implements LoaderManager.LoaderCallbacks<Boolean> {
    private static final String TAG = FileActionLocateActivity.class.getSimpleName();

    /**
     * Masked to the low 16 bits, the range androidx activities accept for request codes. It is
     * computed once per process from the class object's hash.
     */
    public static final int REQUEST_CODE = FileActionLocateActivity.class.hashCode() & 0xFFFF;

    /**
     * The only record of the folder being shown; the activity keeps no path of its own.
     */
    private LocalBrowserFragment mFragment;

    @Override
    protected FrameworkBuilder onCreateBuilder() {
        return new FrameworkBuilder()
                .setLayoutID(R.layout.activity_main)
                .setTitle(getString(R.string.pref_title_download_location))
                .setToolbarMode(ToolbarController.ToolbarMode.BACK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String path = getIntent().getStringExtra("path");
        // The extra gives the starting folder and is null when the caller did not set it; the root
        // argument is where back ends up.
        mFragment = LocalBrowserFragment.newInstance(AppConst.Storage_Root_Path, path, LocalBrowserFragment.DisplayMode.DirectoryOnly);
        // Runs on every onCreate, recreation included, so a fresh fragment replaces any restored
        // one and browsing restarts from the extra's path.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mFragment).commit();
    }

    /**
     * The fragment hides the new-folder item over the device list.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_file_locate, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items not handled here, such as the toolbar's back arrow, fall through to the framework.
        switch (item.getItemId()) {
            case R.id.file_locate_action_new_folder:
                showNewFolderDialog();
                return true;
            case R.id.file_locate_action_choose:
                doChoose();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back walks up the folders to the storage, then to the device list, then out.
     */
    @Override
    public void onBackPressed() {
        // Storage roots go straight to the device list rather than through doLoadParent, so back
        // from a card's root never shows the folder above it.
        String path = mFragment.getPath();
        if (path.equals(AppConst.Storage_Root_Path)) {
            super.onBackPressed();
        } else if (isStorage(path)) {
            mFragment.doLoad(AppConst.Storage_Root_Path);
        } else {
            mFragment.doLoadParent();
        }
    }

    /**
     * The phone's storage and each mounted storage the device list shows.
     */
    private boolean isStorage(String path) {
        for (File storage : StorageUtil.getStorageList(this)) {
            if (storage.getAbsolutePath().equals(path)) return true;
        }
        // Tested after the list, so the phone's storage counts even when getStorageList does not
        // return it.
        return path.equals(AppConst.ROOT_LOCAL);
    }

    /**
     * The device list is no folder, so nothing is returned from it.
     */
    private void doChoose() {
        String path = mFragment.getPath();
        if (path.equals(AppConst.Storage_Root_Path)) return;

        // The result uses the same "path" key as the incoming extra, so a caller can pass it back
        // unchanged next time.
        Intent intent = new Intent();
        intent.putExtra("path", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showNewFolderDialog() {
        final EditText name = new EditText(this);
        // Single line, so Enter cannot put a line break into the folder name.
        name.setSingleLine(true);
        name.setHint(R.string.folder_name);
        new AlertDialog.Builder(this)
                .setTitle(R.string.new_folder)
                .setView(name)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.framework_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty name names the folder shown, which exists, so the loader
                        // refuses it.
                        Bundle bundle = new Bundle();
                        bundle.putString("path", new File(mFragment.getPath(), name.getText().toString()).getPath());
                        // restartLoader drops any earlier loader with this ID, so each confirm
                        // runs with its own path. forceLoad then starts it at once instead of
                        // waiting for the loader to start itself.
                        LoaderManager.getInstance(FileActionLocateActivity.this)
                                .restartLoader(AppLoaderID.LOCAL_NEW_FOLDER, bundle, FileActionLocateActivity.this).forceLoad();
                    }
                })
                .show();
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        // Only the new-folder ID gets a real loader; any other ID gets a NullLoader, so this never
        // returns null.
        switch (id) {
            case AppLoaderID.LOCAL_NEW_FOLDER:
                return new LocalFolderCreateLoader(this, args.getString("path"));
            default:
                return new NullLoader(this);
        }
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean success) {
        // The type check ignores results from the NullLoader.
        if (loader instanceof LocalFolderCreateLoader) {
            if (success) {
                // Reloads the current folder so the new one appears in the list.
                mFragment.doReLoad();
            } else {
                Toast.makeText(this, R.string.msg_new_folder_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * No loader data is held here, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<Boolean> loader) {

    }
}
