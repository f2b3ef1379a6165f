/*
 * Deletes a list of paths on a loader thread and reports true unless an IOException escapes. Paths
 * that contain the SD card location are collected and deleted afterwards through DocumentFile
 * objects found under the parent of the first such path. Every other non-directory path is removed
 * with File.delete and, when that succeeds, dropped from the media store through MediaScanUtil.
 */
package com.evlatra.sjc.Loader.browser;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import com.evlatra.sjc.SDCard.ExternalStorageLollipop;
import com.evlatra.sjc.Utils.MediaScanUtil;
import com.evlatra.sjc.Utils.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class DeleteLoader extends FileAbstractLoader {
    private static final String TAG = "DeleteLoader";
    private ArrayList<String> mPaths;

    public DeleteLoader(Context context, ArrayList<String> paths) {
        super(context);
        this.mPaths = paths;
    }

    @Override
    public Boolean loadInBackground() {
        try {
            return delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean delete() throws IOException {
        List<String> sdPaths = new ArrayList<>();
        boolean isAny = false;
        for (String path : mPaths) {
            String sdLocation = StorageUtil.getSDLocation(getContext());
            if (sdLocation != null && path.contains(sdLocation)) {
                sdPaths.add(path);
                continue;
            }

            File file = new File(path);
            if (!file.isDirectory()) {
                isAny = file.delete();
                if (isAny) MediaScanUtil.remove(getContext(), path);
            } else if (!isAny) {
                throw new IOException();
            }
        }

        if (sdPaths.size() != 0) deleteSDCardFiles(sdPaths);

        return true;
    }

    private void deleteSDCardFiles(List<String> paths) {
        // Every SD path is looked up by name under the parent of the first one.
        String root = new File(paths.get(0)).getParent();
        List<DocumentFile> docFiles = getSelectedDocumentFiles(getContext(), root, paths);
        for (DocumentFile file : docFiles) {
            file.delete();
        }

    }

    private ArrayList<DocumentFile> getSelectedDocumentFiles(Context context, String root, List<String> paths) {
        ArrayList<DocumentFile> docFiles = new ArrayList<>();
        ExternalStorageLollipop ESL = new ExternalStorageLollipop(context);
        DocumentFile sdFile = ESL.getSDFileLocation(root);
        for (String path : paths) {
            DocumentFile docFile = sdFile.findFile(FilenameUtils.getName(path));
            // A name not found under the root is skipped.
            if (docFile != null) docFiles.add(docFile);
        }
        return docFiles;
    }
}
