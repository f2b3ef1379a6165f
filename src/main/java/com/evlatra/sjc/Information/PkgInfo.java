package com.evlatra.sjc.Information;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Looks up this application's own PackageInfo.
 */
public class PkgInfo {

    private Context context;

    public PkgInfo(final Context context) {
        this.context = context;
    }

    /**
     * Null when the package manager does not know this package.
     */
    public PackageInfo getInstance() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

}
