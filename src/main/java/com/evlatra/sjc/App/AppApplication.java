/*
 * A custom Application that, once the process starts, records itself as a process-wide singleton.
 * It then builds one of each helper object, passing itself to each constructor, and finally stores
 * the application context in a static field. Other code reaches the helpers through getInstance()
 * followed by a getter, so they exist only after onCreate has run. Most getters hand back the
 * stored object, but getWinInfo and getPkgInfo return the result of a call on it.
 */
package com.evlatra.sjc.App;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.evlatra.sjc.Cache.ImageCache;
import com.evlatra.sjc.Information.ActInfo;
import com.evlatra.sjc.Information.AppInfo;
import com.evlatra.sjc.Information.LoginInfo;
import com.evlatra.sjc.Information.NwkInfo;
import com.evlatra.sjc.Information.PkgInfo;
import com.evlatra.sjc.Information.SourceInfo;
import com.evlatra.sjc.Information.WindowInfo;
import com.evlatra.sjc.ShootAndView.ShootAndViewEvent;

public class AppApplication extends Application {
//==================================================================================================
                public static final String                  TAG = Application.class.getSimpleName();
//==================================================================================================
    
    private ImageCache                          imageCache;
    private SourceInfo                          sourceInfo;
    private WindowInfo                          windowInfo;
    private NwkInfo                             nwkInfo;
    private PkgInfo                             pkgInfo;
    private AppInfo                             appInfo;
    private ActInfo                             actInfo;
    private LoginInfo                           loginInfo;


    private ShootAndViewEvent                   shootAndViewEvent;

    /**
     * Assigned in onCreate, so getInstance() returns null until the framework has created the
     * application.
     */
    private static AppApplication               sInstance;
    public static synchronized AppApplication   getInstance()   { return sInstance; }
//==================================================================================================

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before initApplication, so the instance is already reachable through
        // getInstance() while the helpers are being constructed.
        sInstance = this;
        initApplication();

        // Set only after initApplication returns, so getContext() still returns null for any code
        // that runs inside the helper constructors.
        mContext = getApplicationContext();
    }
    
    @Override
    public void onTerminate() {
        super.onTerminate();
    }
// INIT =============================================================================================

    public void initApplication() { initChildren(); }
    
    public void preActivities() { }
    /**
     * Each helper receives this application object; the order here is the order in which their
     * constructors run.
     */
    private void initChildren() {
        windowInfo = new WindowInfo(this);
        sourceInfo = new SourceInfo(this);

        nwkInfo = new NwkInfo(this);
        pkgInfo = new PkgInfo(this);
        appInfo = new AppInfo(this);
        actInfo = new ActInfo(this);
        imageCache = new ImageCache(this);
        loginInfo = new LoginInfo(this);

        shootAndViewEvent = new ShootAndViewEvent(this);
    }
    public void postActivities() { }

// GETTER ===========================================================================================

    public ImageCache   getImageCache() { return imageCache; }
    public SourceInfo   getSrcInfo() { return sourceInfo; }
    /**
     * Calls refresh() on every access and returns its result, rather than the stored field itself.
     */
    public WindowInfo   getWinInfo() { return windowInfo.refresh(); }
    public NwkInfo      getNwkInfo() { return nwkInfo; }
    /**
     * Returns the framework PackageInfo obtained from the helper, not the helper object.
     */
    public PackageInfo  getPkgInfo() { return pkgInfo.getInstance(); }
    public AppInfo      getAppInfo() { return appInfo; }
    public ActInfo      getActInfo() { return actInfo; }
    public LoginInfo      getLoginInfo() { return loginInfo; }


    public ShootAndViewEvent getShootAndViewEvent() { return shootAndViewEvent; }
//==================================================================================================
    private static Context mContext;
    /**
     * Static, so callers need no instance, but the value is null before onCreate finishes.
     */
    public static Context getContext() { return mContext; }


}
