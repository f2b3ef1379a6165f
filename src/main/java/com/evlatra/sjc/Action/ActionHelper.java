package com.evlatra.sjc.Action;

import android.os.Bundle;

import androidx.loader.content.Loader;

import java.util.List;

/**
 * Hands a screen's loader creation and results to its action managers, in list order.
 */
public class ActionHelper {

    private static final String TAG = ActionHelper.class.getSimpleName();

    private List<AbstractActionManager> mManagers;

    public ActionHelper(List<AbstractActionManager> managers) {
        mManagers = managers;
    }

    /**
     * The first manager's loader for the id, or null when no manager owns it; the screen then
     * creates its own loaders.
     */
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        for (AbstractActionManager manager : mManagers) {
            Loader<Boolean> loader = manager.onCreateLoader(id, args);
            if (loader != null) {
                return loader;
            }
        }
        return null;
    }

    /**
     * True when a manager handled the result. Download and delete results are left to the screen.
     */
    public boolean onLoadFinished(Loader<Boolean> loader, Boolean success) {
        for (AbstractActionManager manager : mManagers) {
            if (manager.onLoadFinished(loader, success)) {
                return true;
            }
        }
        return false;
    }
}
