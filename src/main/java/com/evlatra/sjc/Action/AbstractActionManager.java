package com.evlatra.sjc.Action;

import android.os.Bundle;

import androidx.loader.content.Loader;

/**
 * One kind of action a screen offers. The screen's loader callbacks pass every loader through
 * ActionHelper to its managers.
 */
public abstract class AbstractActionManager {

    /**
     * The loader for one of this manager's ids, or null when the id is not its own.
     */
    public abstract Loader<Boolean> onCreateLoader(int id, Bundle args);

    /**
     * Returns true only when the manager has fully handled the result, so the screen skips its own
     * handling.
     */
    public abstract boolean onLoadFinished(Loader<Boolean> loader, Boolean success);
}
