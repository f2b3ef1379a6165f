/*
 * Background work does nothing, and the loader always delivers true as its result.
 */
package com.evlatra.sjc.Loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

public class NullLoader extends AsyncTaskLoader<Boolean> {
    public NullLoader(Context context) {
        super(context);
    }

    @Override
    public Boolean loadInBackground() {
        return true;
    }
}
