/*
 * Tracks one transfer destination: a local folder, a remote folder on the card and the peer IP,
 * where an IP of "-" means disconnected. Each side's parent is "-" at its root (device storage
 * locally, "/mnt/sd" remotely), which stops upward navigation in SourceInfo.
 */
package com.evlatra.sjc.Information;

import android.content.Context;

import com.evlatra.sjc.App.AppPref;
import com.evlatra.sjc.File.HttpFile;
import com.evlatra.sjc.File.HttpFileUtil;
import com.evlatra.sjc.Utils.DiskUtil;

import java.io.File;

public class DestInfo {

    private Context context;
    private File local;
    private HttpFile remote;
    private String ip;

    public DestInfo(final Context context) {
        this(context, "-");
    }

    public DestInfo(final Context context, final String ip) {
        this.context = context;

        // Kept for its side effect: when the saved download folder no longer exists, the app
        // folder path is written back to preferences.
        local = getDownloadFolder();
        local = DiskUtil.getDeviceStorageDir(context);
        // The remote side starts in "/mnt/sd/DCIM", one level below the remote root.
        remote = HttpFileUtil.newFolder("/mnt/sd/DCIM");
        this.ip = ip;
    }

    // Getter
    public String getIp() {
        return ip;
    }

    // Modify
    public void setLocal(final String absolutelyPath) {
        local = new File(absolutelyPath);
    }

    public void setRemote(final String absolutelyPath) {
        remote = HttpFileUtil.newFolder(absolutelyPath);
    }

    // Content
    public String getLocal() {
        // The folder last set by setLocal, or the storage root it starts at.
        return local.getAbsolutePath();
    }

    public String getRemote() {
        return remote.getAbsolutePath();
    }

    public String getLocalParent() {
        final String root = DiskUtil.getDeviceStorageDir(context).getAbsolutePath();
        final boolean equalRoot = getLocal().equals(root);
        final boolean toAboveLocal = equalRoot;
        // Below the root, File.getParent is used, so moving up from "<storage>/DCIM" yields the
        // storage path itself.
        return !toAboveLocal ? local.getParent() : "-";
    }

    public String getRemoteParent() {
        final boolean equalRoot = getRemote().equals("/mnt/sd");
        final boolean toAboveRemote = equalRoot;
        return !toAboveRemote ? remote.getParent() : "-";
    }

    // Status
    public boolean isDisconnect() {
        return ip.equals("-");
    }

    private File getDownloadFolder() {
        File downloadFolder = new File(AppPref.getDownloadPath(context));
        if (!downloadFolder.exists()) {
            downloadFolder = DiskUtil.getDeviceAppDir(context);
            AppPref.setDownloadPath(context, downloadFolder.getAbsolutePath());
        }
        return downloadFolder;
    }

}
