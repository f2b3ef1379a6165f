/*
 * Fetches one camera file over HTTP into memory and stores it in the app's image cache. When the
 * auto-download preference is on and its folder is editable, it also saves a copy there, scans it
 * into the media store and posts a notification. execute wraps the private download, turns every
 * failure into a plain Exception and releases streams and request in finally. During the read
 * loop, subclasses get byte progress through onProgress, and cancel sets a flag checked after each
 * chunk. count and the streams are instance fields that are never reset, so a second execute on
 * one instance would keep adding to the previous byte count.
 */
package com.evlatra.sjc.ShootAndView.auto;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.App.AppConst;
import com.evlatra.sjc.App.AppPref;
import com.evlatra.sjc.Cache.ImageCache;
import com.evlatra.sjc.Data.CancelException;
import com.evlatra.sjc.Loader.connection.HttpManager;
import com.evlatra.sjc.LocalActivity;
import com.evlatra.sjc.Permission.SdPermission;
import com.evlatra.sjc.R;
import com.evlatra.sjc.Utils.BitmapUtil;
import com.evlatra.sjc.Utils.DiskUtil;
import com.evlatra.sjc.Utils.FileUtil;
import com.evlatra.sjc.Utils.FreeUtil;
import com.evlatra.sjc.Utils.MediaScanUtil;
import com.evlatra.sjc.Utils.MimeTypeMapExt;
import com.evlatra.sjc.Utils.NtfUtil;
import com.evlatra.sjc.Utils.PathUtil;
import com.evlatra.sjc.Utils.RawUtil;
import com.evlatra.sjc.Utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public abstract class DownloadRoutine {

    /**
     * Subclasses overwrite TAG in their constructor, so the log line in download carries their
     * name.
     */
    protected String TAG = DownloadRoutine.class.getSimpleName();

    private Context context;

    private ImageCache imageCache;

    /**
     * count adds up bytes read so far. total is the reported content length, -1 when unknown.
     */
    private int count, total;

    private boolean cancel;

    private HttpGet httpReq;

    private HttpEntity httpEntity;

    private InputStream is;

    private FileOutputStream fos;

    private ByteArrayOutputStream baos;

    protected static int mNotificationID = 1;

    public DownloadRoutine(Context context) {
        this.context = context;
        imageCache = AppApplication.getInstance().getImageCache();
    }

    public abstract void onProgress(String path, int count, int total);

    public void cancel() {
        cancel = true;
    }

    /**
     * Streams and the request are released whether download succeeds or not. Any failure throws,
     * without its cause: an exception escaping download, a null response, a non-200 status, an
     * IOException or a cancel.
     */
    public void execute(String path, String address) throws Exception {
        try {
            if (!download(path, address)) throw new Exception();
        } catch (Exception e) {
            throw new Exception();
        } finally {
            FreeUtil.free(fos);
            FreeUtil.free(baos);
            FreeUtil.free(is);
            FreeUtil.free(httpReq, httpEntity);
        }
    }

    private boolean download(String path, String address) {
        Log.w(TAG, path);
        String title = PathUtil.getName(path);
        String dir = PathUtil.getDirectory(path).replace("/mnt", "");

        // Raw files use the thumbNail endpoint with the full path in fn. Other files use
        // wifi_download with the name in fn and the directory in fd. Both parts are encoded
        // through PathUtil.getUrl.
        String url = RawUtil.isRaw(path) ?
                "http://" + address + "/cgi-bin/thumbNail?fn=/www" + PathUtil.getUrl(dir + File.separator + title) :
                "http://" + address + "/cgi-bin/wifi_download?fn=" + PathUtil.getUrl(title) + "&fd=/www" + PathUtil.getUrl(dir);
        httpReq = new HttpGet(url);
        HttpResponse respones = HttpManager.execute(httpReq);

        // A null response returns false without any toast.
        if (respones == null) {
            return false;
        }

        int responeCode = respones.getStatusLine().getStatusCode();
        if (responeCode == HttpStatus.SC_OK) {
            try {
                httpEntity = respones.getEntity();
                is = httpEntity.getContent();
                // With an unknown length, total is -1 and onProgress receives that negative total.
                total = (int) httpEntity.getContentLength();
                // The whole body is held in memory. The buffer is presized from the reported
                // content length, which is -1 when unknown.
                baos = new ByteArrayOutputStream(Math.max(total, 0));
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    // Cancel takes effect only after a read returns. The CancelException is caught
                    // below, so download returns false and execute throws.
                    if (cancel) {
                        throw new CancelException(path);
                    }
                    baos.write(buffer, 0, len);
                    // After three full 1024-byte reads, count is 3072. It is passed to onProgress
                    // after every chunk.
                    count += len;
                    onProgress(title, count, total);
                }

                // The cache always gets the bytes before any folder copy is attempted.
                imageCache.putToDisk(path, baos.toByteArray());

                if (isAutoDownload()) {
                    doAutoDownload(path, baos);
                }
                // true is returned even if the folder copy failed, because doAutoDownload reports
                // nothing back.
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (CancelException e) {
                e.printStackTrace();
            }
        } else {
            // Any non-200 status shows a toast such as "HTTP 404" and the call returns false.
            toastHttpStatus(responeCode);
        }
        return false;
    }

    private boolean isAutoDownload() {
        if (AppPref.getAutoDownload(context)) {
            String path = AppPref.getDownloadPath(context);
            if (SdPermission.isEditable(context, path)) {
                return true;
            } else {
                // The preference is switched off when its folder is no longer editable, so later
                // downloads skip the folder copy.
                AppPref.setAutoDownload(context, false);
            }
        }

        return false;
    }

    private void doAutoDownload(String path, ByteArrayOutputStream baos) {
        String target = AppPref.getDownloadPath(context);

        // Space is checked against the full in-memory size. When it is short, only a toast is
        // shown and nothing is written.
        if (DiskUtil.isAvailableSpace(target, baos.size())) {
            // When SdPermission.isApplied holds, the folder is reached through DocumentFile and
            // the content resolver; otherwise through a plain File.
            if (SdPermission.isApplied(context, target)) {
                DocumentFile dft = SdPermission.toDocumentFile(context, target);
                // Without a document tree, nothing is written and no notification is sent.
                if (dft == null) {
                    return;
                }

                String fmt = PathUtil.getExtension(path).toLowerCase();

                String mime = MimeTypeMapExt.getSingleton().getMimeTypeFromExtension(fmt);
                // temporary name, renamed to a unique one once written
                String name = hashCode() + "_" + PathUtil.getTitle(path);

                DocumentFile dfc = dft.createFile(mime, name);

                try {
                    OutputStream outStream = context.getContentResolver().openOutputStream(dfc.getUri());
                    baos.writeTo(outStream);
                    outStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The rename picks a name unique in the target folder. The File built from that
                // name serves only as the path for the media scan and the notification.
                if (dfc.exists()) {
                    name = PathUtil.getUniqueName(target, PathUtil.getName(path));
                    dfc.renameTo(name);

                    File file = new File(target, name);
                    MediaScanUtil.add(context, file.getAbsolutePath());

                    sendDownloadNotification(file.getAbsolutePath());
                }
            } else {
                File file = generateFile(path);
                try {
                    // fos is kept in a field and not closed here, so execute's finally releases
                    // it.
                    fos = new FileOutputStream(file);
                    baos.writeTo(fos);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only a file that FileUtil.isValid accepts is scanned and announced.
                if (FileUtil.isValid(file)) {
                    MediaScanUtil.add(context, file.getAbsolutePath());

                    sendDownloadNotification(file.getAbsolutePath());
                }
            }
        } else {
            toastInsufficientSpace();
        }
    }

    private File generateFile(String path) {
        String dir = AppPref.getDownloadPath(context);
        String name = PathUtil.getName(path);
        // The unique name starts from the original file name inside the download folder.
        name = PathUtil.getUniqueName(dir, name);
        return new File(dir, name);
    }

    private void toastInsufficientSpace() {
        ToastUtil.show(context, R.string.msg_insufficient);
    }

    private void toastHttpStatus(int responeCode) {
        String msg = String.format("HTTP %d", responeCode);
        ToastUtil.show(context, msg);
    }

    /**
     * With one path, the notification shows that file's thumbnail and name. With several, it shows
     * a generic icon and a title built from R.string.conj_files and the count. Either way, the tap
     * intent gets the first path, and empty input returns without posting anything.
     */
    public void sendDownloadNotification(String... paths) {
        if (paths.length == 0) return;

        Bitmap bitmap;
        if (1 == paths.length) {
            bitmap = BitmapUtil.create(paths[0], 128, -1);
        } else {
            bitmap = BitmapUtil.create(context, R.drawable.ic_drawer_download_grey, 128, -1);
        }

        String title = 1 == paths.length ?
                PathUtil.getName(paths[0]) :
                String.format(context.getString(R.string.conj_files), paths.length);
        Intent resultIntent = NtfUtil.newData(context, LocalActivity.class, paths[0], bitmap);
        String caption = context.getString(R.string.download);
        String content = title + " - " + context.getString(R.string.msg_tap_to_view);
        NtfUtil.execute(context, AppConst.REQ_NOTIFY, resultIntent, caption, content);

        // The bitmap is recycled only after NtfUtil.execute returns, and a null from BitmapUtil is
        // skipped.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
