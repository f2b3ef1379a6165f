package com.evlatra.sjc.Loader.browser;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Base of the loaders that work on local storage only (listing, new folder).
 */
public abstract class LocalAbstractLoader extends AsyncTaskLoader<Boolean> {

    public LocalAbstractLoader(Context context) {
        super(context);
    }

}
