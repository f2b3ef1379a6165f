/*
 * Fetches one thumbnail image for a remote path from the device at mIP and keeps it as a Bitmap.
 * loadInBackground builds a thumbNail request, or a thumbNail_video one when AppUtil reports a
 * video type, and returns true only for a 200 reply. getBitmap then returns the decoded image.
 */
package com.evlatra.sjc.Loader.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.evlatra.sjc.App.AppConst;
import com.evlatra.sjc.Loader.connection.HttpAbstractLoader_v4;
import com.evlatra.sjc.Loader.connection.HttpManager;
import com.evlatra.sjc.Utils.AppUtil;
import com.evlatra.sjc.Utils.FreeUtil;
import com.evlatra.sjc.Utils.PathUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class GetThumbnailLoader extends HttpAbstractLoader_v4 {
    private static final String TAG = "GetThumbnailLoader";
    private String mPath;
    /**
     * Stays null until a 200 reply is decoded; BitmapFactory.decodeStream can itself return null
     * for data it cannot decode, so a true result does not guarantee a bitmap.
     */
    private Bitmap mBitmap = null;

    public GetThumbnailLoader(Context context, String path) {
        super(context);
        mPath = path;
    }

    @Override
    public Boolean loadInBackground() {
        return getPhotoThumbByHttp(mIP, mPath);
    }

    protected boolean getPhotoThumbByHttp(String ip, String path) {
        // An ip of "-" ends the load with false before any request is made.
        if (ip.equals("-")) return false;

        String url = PathUtil.getUrl(path.replace("/mnt", ""));
        String urlPhoto = "http://" + ip + "/cgi-bin/thumbNail?fn=/www" + url;
        // type 2 is video
        if (AppUtil.getType(path) == AppConst.Type_Video) {
            urlPhoto = "http://" + ip + "/cgi-bin/thumbNail_video?fn=/www" + url;
        }
        Log.d(TAG, urlPhoto);

        HttpGet req = new HttpGet(urlPhoto);
        HttpEntity entity = null;
        InputStream is = null;

        try {
            HttpResponse rsp = HttpManager.execute(req);
            // A null response means false and no bitmap.
            if (rsp == null) return false;

            if (rsp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                entity = rsp.getEntity();
                is = entity.getContent();
                mBitmap = BitmapFactory.decodeStream(is);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream, request and entity are freed on every exit, including after a successful
            // decode.
            FreeUtil.free(is);
            FreeUtil.free(req, entity);
        }

        return false;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
