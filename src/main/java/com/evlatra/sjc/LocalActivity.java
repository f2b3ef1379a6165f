package com.evlatra.sjc;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.evlatra.browserframework.Browser.BrowserFragment;
import com.evlatra.browserframework.Browser.ToolbarController;
import com.evlatra.browserframework.FrameworkBuilder;
import com.evlatra.browserframework.Utils.FileInfo;
import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.App.AppConst;
import com.evlatra.sjc.Browser.LocalBrowserFragment;
import com.evlatra.sjc.Common.MediaFactory;
import com.evlatra.sjc.Enumeration.DestMode;
import com.evlatra.sjc.Viewer.ViewerActivity;

import java.util.ArrayList;

/**
 * The photos and videos downloaded to the phone. Photos open in the viewer, where they can be
 * deleted and shared; videos open in another app.
 */
public class LocalActivity extends DrawerMenuActivity implements BrowserFragment.OnBrowserFileClickListener {
    private static final String TAG = LocalActivity.class.getSimpleName();

    private LocalBrowserFragment mFragment;

    @Override
    protected FrameworkBuilder onCreateBuilder() {
        return new FrameworkBuilder()
                .setToolbarMode(ToolbarController.ToolbarMode.NORMAL)
                .setLayoutID(R.layout.activity_main)
                .setTitle(getString(R.string.download));
    }

    @Override
    public void onConnect() {

    }

    @Override
    public void onDisconnect() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFragment = LocalBrowserFragment.newInstance(this);
        startFragment();

        // The download notification opens this screen without naming its drawer item.
        toggleDrawerCheckedItem(R.id.nav_downloads);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        toggleDrawerCheckedItem(R.id.nav_downloads);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The viewer reads the mode to show the phone's files with delete and share.
        AppApplication.getInstance().getSrcInfo().setMode(DestMode.LOCAL);

        // The mode is set back, and Settings may have moved the download folder, so both are set
        // before the list is loaded again.
        mFragment.setDisplayMode(LocalBrowserFragment.DisplayMode.ImageAndVideo);
        mFragment.checkDownloadPath();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The viewer may have deleted files even when it reports no result.
        if (requestCode == ViewerActivity.REQUEST_CODE) {
            mFragment.doReLoad();
        }
    }

    private void startFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, mFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * A photo opens the viewer over the photos listed; a video opens in another app.
     */
    @Override
    public void BrowserFragmentFileClick(FileInfo info) {
        if (info.type == AppConst.Type_Image) {
            ArrayList<String> list = new ArrayList<>();
            for (FileInfo photo : mFragment.getFileListWithType(AppConst.Type_Image)) {
                list.add(photo.path);
            }
            Intent intent = new Intent(this, ViewerActivity.class);
            intent.putExtra("path", info.path);
            intent.putStringArrayListExtra("path_list", list);
            startActivityForResult(intent, ViewerActivity.REQUEST_CODE);
        } else {
            MediaFactory.open(this, info.path, false);
        }
    }

    /**
     * The download folder may be on the SD card.
     */
    @Override
    public void notifyMounted() {
        mFragment.checkDownloadPath();
    }

    @Override
    public void notifyUnmounted() {
        mFragment.checkDownloadPath();
    }
}
