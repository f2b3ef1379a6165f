/*
 * Keeps the browsing source as a mode (local or remote), a type (invalid, server or client) and a
 * DestInfo, and routes path reads and writes to one side by mode. Every connect or disconnect
 * builds a new DestInfo, so paths set earlier fall back to their defaults.
 */
package com.evlatra.sjc.Information;

import android.content.Context;

import com.evlatra.sjc.Enumeration.DestMode;
import com.evlatra.sjc.Enumeration.DestType;

public class SourceInfo {

    private Context context;

    private DestMode destMode;
    private DestType destType;
    private DestInfo destInfo;

    public SourceInfo(final Context context) {
        this.context = context;
        // Starts disconnected: local mode, invalid type and IP "-".
        disconnect();
    }

    // Action
    public void disconnect() {
        destInfo = new DestInfo(context);
        destMode = DestMode.LOCAL;
        destType = DestType.INVALID;
    }

    public void connectToServer(final String ip) {
        destInfo = new DestInfo(context, ip);
        destMode = DestMode.REMOTE;
        destType = DestType.SERVER;
    }

    public void connectToClient(final String ip) {
        destInfo = new DestInfo(context, ip);
        destMode = DestMode.REMOTE;
        destType = DestType.CLIENT;
    }

    public void setPath(final String path) {
        if (destMode.isLocal()) {
            destInfo.setLocal(path);
        } else {
            destInfo.setRemote(path);
        }
    }

    // Getter
    public String getPath() {
        return destMode.isLocal() ? destInfo.getLocal() : destInfo.getRemote();
    }

    public String getParent() {
        return destMode.isLocal() ? destInfo.getLocalParent() : destInfo.getRemoteParent();
    }

    // Setter
    public void setMode(final DestMode destMode) {
        // While disconnected the mode cannot change, so a disconnected source stays in local mode.
        if (isDisconnect()) {
            return;
        }
        this.destMode = destMode;
    }

    // Status
    public String getMode() {
        return destMode.name();
    }

    public boolean isLocal() {
        return destMode.isLocal();
    }

    public String getType() {
        return destType.name();
    }

    public String getIp() {
        return destInfo.getIp();
    }

    public boolean isOnTop() {
        // True at the top of the current side, where the parent is "-": the storage root locally
        // or "/mnt/sd" remotely.
        return getParent().equals("-");
    }

    public boolean isDisconnect() {
        return destInfo.isDisconnect();
    }

}
