/*
 * Downloads a list of remote paths over HTTP from the device at mIP into the download folder taken
 * from AppPref, on a loader thread. loadInBackground runs execute for each path and counts the
 * successes. execute resets the current output, calls download, deletes partial output if an
 * exception escapes, and always frees the stream and request fields. download builds a CGI request
 * and checks the reply status and free space. It then streams the body into a temporary .wifisdtmp
 * file, through a DocumentFile when SdPermission applies to the destination or a FileOutputStream
 * otherwise, and renames it only when the byte count matches the content length.
 */
package com.evlatra.sjc.Loader.browser;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.App.AppPref;
import com.evlatra.sjc.Common.FirebaseAnalysisEvent;
import com.evlatra.sjc.Common.FirebaseAnalysisFactory;
import com.evlatra.sjc.Loader.connection.HttpManager;
import com.evlatra.sjc.Permission.SdPermission;
import com.evlatra.sjc.R;
import com.evlatra.sjc.Utils.DiskUtil;
import com.evlatra.sjc.Utils.FileUtil;
import com.evlatra.sjc.Utils.FreeUtil;
import com.evlatra.sjc.Utils.MediaScanUtil;
import com.evlatra.sjc.Utils.MimeTypeMapExt;
import com.evlatra.sjc.Utils.PathUtil;
import com.evlatra.sjc.Utils.StorageUtil;
import com.evlatra.sjc.Utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class DownloadLoader extends FileAbstractLoader {
    private static final String TAG = "DownloadLoader";

    private Context mContext;
    private int success_count = 0;
    private boolean isInsufficientSpace = false;
    /**
     * Picks which output cleanup deletes: file when true, docFile when false; it is set once, from
     * whether mDest is an SD card path.
     */
    private boolean isLocal = true;
    private ArrayList<String> mPathList;
    private DocumentFile docFile;
    private String mDest;

    /**
     * The current path's output, stream, request and entity live in fields so that execute's catch
     * and finally blocks can reach whatever download left behind.
     */
    private File file;
    private FileOutputStream fos;
    private InputStream is;
    private HttpGet httpReq;
    private HttpEntity httpEntity;

    public DownloadLoader(Context context, ArrayList<String> pathList) {
        super(context);
        mContext = context;
        mPathList = pathList;
        mDest = AppPref.getDownloadPath(mContext);
        File dir = new File(mDest);

        if (!dir.exists()) dir.mkdirs();
        isLocal = !StorageUtil.isSDCardPath(context, mDest);
        success_count = 0;
        mIP = AppApplication.getInstance().getSrcInfo().getIp();
    }

    @Override
    public Boolean loadInBackground() {
        // An empty list returns at once, without calling updateResult or sending any event.
        if (mPathList.size() == 0) return true;

        for (String path : mPathList) {
            try {
                if (execute(path)) success_count++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // One success is enough for the done message: with three paths and one success the done
        // result is reported, and with none the error result is. The loader result is true either
        // way.
        if (success_count > 0) {
            updateResult(getContext().getString(R.string.framework_done), mDest);
            FirebaseAnalysisFactory
                    .getInstance(mContext)
                    .sendEvent(FirebaseAnalysisEvent.DownloadPath.rawValue,
                            FirebaseAnalysisEvent.DownloadPath.key.path,
                            AppPref.getDownloadPath(mContext));

        } else {
            updateResult(getContext().getString(R.string.framework_error), mDest);
        }

        return true;
    }

    /**
     * Returns download's result; any exception becomes false after the partly written output is
     * deleted.
     */
    public boolean execute(String path) {
        // Each path starts without a file, so no cleanup reaches an earlier path's download.
        file = null;
        docFile = null;
        try {
            return download(path);

        } catch (Exception e) {
            if (isLocal) {
                if (file != null && file.exists()) FileUtil.delete(file);
            } else {
                if (docFile != null && docFile.exists()) docFile.delete();
            }
        } finally {
            FreeUtil.free(fos);
            FreeUtil.free(is);
            FreeUtil.free(httpReq, httpEntity);
        }
        return false;
    }

    /**
     * Downloads one file into mDest after checking the free space there.
     */
    private boolean download(String path) {
        // An mIP of "-" makes the download fail without any request.
        if (mIP.equals("-")) return false;

        String filename = PathUtil.getName(path);
        // Every "/mnt" is stripped from the directory, so a directory of /mnt/sd/DCIM is sent as
        // /www plus the encoded form of /sd/DCIM.
        String fd = PathUtil.getDirectory(path).replace("/mnt", "");
        String fn = PathUtil.getUrl(filename);
        String url = "http://" + mIP + "/cgi-bin/wifi_download?fn=" + fn + "&fd=/www" + PathUtil.getUrl(fd);

        Log.w(TAG, path);
        httpReq = new HttpGet(url);
        HttpResponse httpRsp = HttpManager.execute(httpReq);
        // A null response returns false with no toast and nothing to clean up.
        if (httpRsp == null) return false;

        int resCode = httpRsp.getStatusLine().getStatusCode();
        if (resCode == HttpStatus.SC_OK) {
            try {
                httpEntity = httpRsp.getEntity();
                is = httpEntity.getContent();

                // HttpEntity reports a negative length when the server gives none, so a non-empty
                // body can then never match len and ends in toastSize.
                long fileSize = httpEntity.getContentLength();

                // Free space is checked against the announced size before any output exists; on
                // failure the code falls through to the final cleanup and returns false.
                if (!DiskUtil.isAvailableSpace(mDest, fileSize)) {
                    toastInsufficientSpace();

                } else if (SdPermission.isApplied(mContext, mDest)) {
                    DocumentFile sdFile = SdPermission.toDocumentFile(mContext, mDest);
                    if (sdFile == null) return false;

                    String extension = PathUtil.getExtension(path).toLowerCase();
                    String mimeType = MimeTypeMapExt.getSingleton()
                            .getMimeTypeFromExtension(extension);

                    // The temporary name joins this loader's hashCode, an underscore,
                    // PathUtil.getTitle(path) and .wifisdtmp, e.g. 12345_a.wifisdtmp for hashCode
                    // 12345 and title a.
                    String tempFilename = hashCode() + "_" + PathUtil.getTitle(path);
                    docFile = sdFile.createFile(mimeType, tempFilename + ".wifisdtmp");

                    ContentResolver cr = mContext.getContentResolver();
                    OutputStream out = cr.openOutputStream(docFile.getUri());
                    byte[] buffer = new byte[1024];
                    int bytesRead = 0;
                    long len = 0;

                    while ((bytesRead = is.read(buffer)) != -1) {
                        out.write(buffer, 0, bytesRead);
                        len += bytesRead;
                        // Cancellation is checked after each 1024-byte chunk is written and
                        // returns false at once.
                        if (isLoadInBackgroundCanceled()) return false;
                        updateProgressPerSecond(filename, len, fileSize);
                    }

                    out.close();

                    // Only a byte count equal to the content length is kept: e.g. 500 of 1000
                    // bytes shows ERROR [500, 1000] and falls through to deleting the temporary
                    // file.
                    if (len == 0) toastSize(len, fileSize);
                    else if (len == fileSize) {
                        // The final name comes from PathUtil.getUniqueName against mDest, and file
                        // is set to it so the media scan gets a plain path.
                        filename = PathUtil.getUniqueName(mDest, filename);
                        docFile.renameTo(filename);
                        file = new File(mDest, filename);
                        MediaScanUtil.add(mContext, file.getAbsolutePath());
                        return true;

                    } else toastSize(len, fileSize);

                } else {
                    String extension = PathUtil.getExtension(path).toLowerCase();
                    String tempFilename = hashCode() + "_" + PathUtil.getTitle(path) + ".wifisdtmp";
                    file = new File(mDest, tempFilename);
                    // The stream goes into fos so that execute's finally frees it on every exit.
                    fos = new FileOutputStream((file));

                    byte[] buffer = new byte[1024];
                    int bytesRead = 0;
                    long len = 0;

                    while ((bytesRead = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, bytesRead);
                        len += bytesRead;
                        if (isLoadInBackgroundCanceled()) return false;
                        updateProgressPerSecond(filename, len, fileSize);
                    }

                    if (len == 0) toastSize(len, fileSize);
                    else if (len == fileSize) {
                        // rename() points file at the unique name it used
                        rename(mDest, tempFilename, filename);
                        MediaScanUtil.add(mContext, file.getAbsolutePath());
                        return true;

                    } else toastSize(len, fileSize);
                }

            } catch (IOException e) {
                e.printStackTrace();
                if (isLocal && file != null && file.exists()) {
                    FileUtil.delete(file);
                } else if (!isLocal && docFile != null && docFile.exists()) {
                    docFile.delete();
                }
            }
        } else {
            // A non-200 reply shows a message such as HTTP 404 and sends it as an analytics status
            // event.
            toastHttpStatus(resCode);
        }

        // Reached after insufficient space, an empty or short body, a non-200 reply or a caught
        // IOException; any current output is deleted here.
        if (isLocal) if (file != null && file.exists()) FileUtil.delete(file);
        if (!isLocal) if (docFile != null && docFile.exists()) docFile.delete();

        return false;
    }

    /**
     * file is moved to the final name only when FileUtil.rename returns true; otherwise it keeps
     * pointing at the temporary file.
     */
    private void rename(String path, String tempFilename, String filename) {
        filename = PathUtil.getUniqueName(path, filename);
        if (FileUtil.rename(path, tempFilename, filename)) {
            file = new File(path, filename);
        }
    }

    private void toastSize(long len, long size) {
        String msg = String.format("ERROR [%d, %d]", len, size);
        ToastUtil.show(mContext, msg);
        FirebaseAnalysisFactory
                .getInstance(getContext())
                .sendEvent(FirebaseAnalysisEvent.HttpEvent.rawValue,
                        FirebaseAnalysisEvent.HttpEvent.key.data,
                        msg);
    }

    private void toastInsufficientSpace() {
        ToastUtil.show(mContext, R.string.msg_insufficient);
        isInsufficientSpace = true;
        updateResult(getContext().getResources().getString(R.string.msg_insufficient), mDest);
    }

    private void toastHttpStatus(int status) {
        String msg = String.format("HTTP %d", status);
        ToastUtil.show(mContext, msg);
        FirebaseAnalysisFactory
                .getInstance(getContext())
                .sendEvent(FirebaseAnalysisEvent.HttpEvent.rawValue,
                        FirebaseAnalysisEvent.HttpEvent.key.status,
                        msg);
    }
}
