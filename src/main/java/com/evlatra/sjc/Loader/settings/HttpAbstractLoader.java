/*
 * Base class for the card settings loaders. It captures the card address once at construction,
 * sends a GET through HttpManager, reads a 200 reply body as UTF-8 text and judges success from
 * that text. Subclasses build their tscmd URLs from mIP, call httpRoutine, and pass the result to
 * isSuccess before parsing it.
 */
package com.evlatra.sjc.Loader.settings;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.Loader.connection.HttpManager;
import com.evlatra.sjc.Utils.FreeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.ByteArrayBuffer;

public abstract class HttpAbstractLoader extends AsyncTaskLoader<Boolean> {

    private static final String TAG = HttpAbstractLoader.class.getSimpleName();

    /**
     * The card address when this loader was built; "-" while disconnected.
     */
    protected String mIP;

    public HttpAbstractLoader(Context context) {
        super(context);
        mIP = AppApplication.getInstance().getSrcInfo().getIp();
    }

    protected String httpRoutine(String path) throws IOException {
        String result = null;
        // Returns null without any network call while disconnected. Null also comes back for a
        // null response or a non-200 status, and isSuccess treats every one of these as failure.
        if (mIP.equals("-")) {
            return result;
        }
        HttpGet request = new HttpGet(path);
        Log.d(TAG, mIP);
        HttpResponse response = HttpManager.execute(request);
        if (response == null) {
            return result;
        }

        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            HttpEntity entity = response.getEntity();
            InputStream in = entity.getContent();
            result = readStream(in);

        } else {
            FreeUtil.free(request, null);
            FreeUtil.free((InputStream) null);
        }

        return result;
    }

    protected String readStream(InputStream in) {
        final int BUFFER = 1024;
        // Copies the stream in 1024-byte chunks until read returns -1. It then decodes the whole
        // buffer at once, so multi-byte UTF-8 characters that fall across chunk boundaries still
        // decode correctly.
        ByteArrayBuffer out = new ByteArrayBuffer(BUFFER);
        byte[] bytes = new byte[BUFFER];
        int length;

        String data = null;
        try {
            while ((length = in.read(bytes)) != -1) {
                out.append(bytes, 0, length);
            }
            data = new String(out.toByteArray(), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    protected boolean isSuccess(String result) {
        if (result == null)
            return false;
        // A body containing "Success" anywhere counts as success, and the match is case-sensitive.
        return result.contains("Success");
    }
}
