package com.evlatra.sjc.Loader.connection;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.R;
import com.evlatra.sjc.Utils.FreeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.ByteArrayBuffer;

public abstract class HttpAbstractLoader_v4 extends AsyncTaskLoader<Boolean> {
    private static final String TAG = "HttpAbstractLoader_v4";

    /**
     * Static and read once, when the class is first used. All loaders share it, and later changes
     * to the source IP are not seen.
     */
    protected static final String mIP = AppApplication.getInstance().getSrcInfo().getIp();
    private String mErrorMsg;
    public String Illegal_character;

    public HttpAbstractLoader_v4(Context context) {
        super(context);
        Illegal_character = context.getString(R.string.msg_illegal_character);
    }

    protected String httpRoutine(String urlStr) {
        // Disconnected from SD card?
        if (mIP.equals("-")) {
            return null;
        }

        try {
            // 連接到指定的WEB
            final HttpGet httpGet = new HttpGet(urlStr);

            // 取得HttpResponse對象
            HttpResponse httpResp = HttpManager.execute(httpGet);

            // A null response from HttpManager is treated like a failed request.
            if (httpResp == null) {
                return null;
            }

            // 判斷是否回應成功
            if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // 取得Response內容
                InputStream inputStream = httpResp.getEntity().getContent();
                return readStream(inputStream);

            } else {
                FreeUtil.free(httpGet, null);
                FreeUtil.free((InputStream)null);
            }

        } catch (IllegalArgumentException iae) {
            // 網址含非法字元
            mErrorMsg = Illegal_character;

        } catch (IOException ioe) {
            // 發生網路異常
            ioe.printStackTrace();
        }

        return null;
    }

    // Convert stream to string and trans to UTF-8
    protected String readStream(InputStream is) {
        // Reads in 1024-byte chunks to end of stream, holding the whole body in memory, then
        // decodes it as UTF-8.
        final ByteArrayBuffer baf = new ByteArrayBuffer(1024);
        int current = 0;
        byte[] buf = new byte[1024];

        try {
            while ((current = is.read(buf)) != -1) {
                baf.append(buf, 0, current);
            }

            return new String(baf.toByteArray(), "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return null;
    }

    protected boolean isSuccess(String rspStr) {
        // Case-sensitive substring match anywhere in the reply.
        if (rspStr.contains("Success")) {
            return true;
        }
        return false;
    }


    public String getErrorMsg() {
        return mErrorMsg;
    }

}
