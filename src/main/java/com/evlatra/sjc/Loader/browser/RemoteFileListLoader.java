/*
 * Fetches a directory listing from the device over HTTP and turns it into a sorted FileInfo list.
 * loadInBackground calls execute, which builds a tslist CGI URL from the path and the inherited
 * mIP. The response then passes through three collectHttpFile overloads: the first fetches it, the
 * second splits off the listed-path header, and the third parses the name/type pairs. Directories
 * land in mFileList ahead of images and videos, and the file extensions seen are recorded through
 * MimeUtil. The Boolean result is false when the request fails or the response lacks the expected
 * markers.
 */
package com.evlatra.sjc.Loader.browser;

import android.content.Context;

import com.evlatra.browserframework.Utils.FileInfo;
import com.evlatra.sjc.App.AppConst;
import com.evlatra.sjc.App.AppPref;
import com.evlatra.sjc.App.AppTime;
import com.evlatra.sjc.Loader.connection.HttpAbstractLoader_v4;
import com.evlatra.sjc.R;
import com.evlatra.sjc.Utils.AppUtil;
import com.evlatra.sjc.Utils.MimeUtil;
import com.evlatra.sjc.Utils.PathUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

public class RemoteFileListLoader extends HttpAbstractLoader_v4 {

    /* Variable */
    private String mPath;
    private ArrayList<FileInfo> mFileList = new ArrayList<FileInfo>();


    /********************************************
     *                CORE METHOD
     ********************************************/

    public RemoteFileListLoader(Context context, String path) {
        super(context);
        mPath = path;
    }

    @Override
    public Boolean loadInBackground() {
        return execute();
    }


    /********************************************
     *               COLLECTION
     ********************************************/
    public boolean execute() {
        return collectHttpFile(mPath, mIP);
    }

    private boolean collectHttpFile(String path, String ip) {
        String urlStr = "http://" + ip + "/cgi-bin/tslist?";
        urlStr += PathUtil.getUrl(path);
        // httpRoutine returns null on a network error or an illegal URL character, and that ends
        // the load with false.
        String rspStr = httpRoutine(urlStr);

        if (rspStr == null) {
            return false;
        } else {
            return collectHttpFile(rspStr);
        }
    }

    private boolean collectHttpFile(String rspStr) {
        // Get list path and format
        int str_h = rspStr.indexOf("List Files = ");
        int str_t = rspStr.indexOf("FileName0=");
        // Both markers must be present with the header first. For example "List Files =
        // /DCIM\nFileName0=a.jpg&FileType0=Directory&FileCount=1" gives listPath "/DCIM" once the
        // newline is removed, and the rest splits into three parts.
        if (str_h > -1 && str_t > -1 && str_h < str_t) {
            String listPath = rspStr.substring((str_h) + "List Files = ".length(), str_t);
            listPath = listPath.replaceAll("\n", "");
            return collectHttpFile(rspStr.substring(str_t).split("&"), listPath);
        } else {
            return false;
        }
    }

    private boolean collectHttpFile(String[] fileArr, String path) {

        // Declare file list and extension list
        ArrayList<FileInfo> dirList = new ArrayList<FileInfo>();
        ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
        ArrayList<String> extensionList = new ArrayList<String>();

        // Check if there is "FileCount=" at the end of array
        int len = fileArr.length - 1;
        // The last part must carry FileCount=, and len leaves it out, so the loop reads the parts
        // in pairs, name at i and type at i+1; three parts give len 2 and a single pass with i =
        // 0.
        if (fileArr[len].contains("FileCount=")) {

            // Parsing array to path, type and extension
            for (int i = 0; i < len; i += 2) {
                // The numbered prefixes are stripped with a regex, so "FileName0=a.jpg" becomes
                // "a.jpg".
                String fileName = fileArr[i].replaceAll("(FileName\\d+=)|(FileType\\d+=)", "");
                String fileType = fileArr[i+1].replaceAll("(FileName\\d+=)|(FileType\\d+=)", "");

                int type;
                String filePath;
                // Names starting with a dot are skipped entirely: they are neither listed nor
                // recorded as extensions.
                if (!fileName.startsWith(".")) {
                    // A slash is inserted only when listPath lacks a trailing one, so "/DCIM" and
                    // "a.jpg" give "/DCIM/a.jpg".
                    if (path.endsWith("/")) {
                        filePath = path + fileName;
                    } else {
                        filePath = path + "/" + fileName;
                    }
                    // Only the exact, case-sensitive type string "Directory" marks a folder; any
                    // other value is typed from the file name, and its extension is collected
                    // once.
                    if (!isDirectory(fileType)) {
                        type = AppUtil.getType(fileName);
                        String ext = PathUtil.getExtension(filePath);
                        if (!extensionList.contains(ext)) {
                            extensionList.add(ext);
                        }
                    } else {
                        // Directory paths get a trailing slash, e.g. "/DCIM/100" becomes
                        // "/DCIM/100/".
                        filePath += "/";
                        type = AppConst.Type_Directory;
                    }

                    FileInfo fileObj = new FileInfo();
                    fileObj.path = filePath;
                    fileObj.title = fileName;
                    fileObj.type = type;

                    // Set icon's resourceId (0: directory, 1: photo, 2: video)
                    switch (type) {
                        case AppConst.Type_Directory:
                            fileObj.defaultIconResourceId = FileInfo.getFolderDefaultResourceId();
                            break;
                        case AppConst.Type_Image:
                            fileObj.defaultIconResourceId = R.drawable.ic_filelist_pic_grey;
                            fileObj.showTitleLayout = AppPref.getShowFilename(getContext());
                            if (fileObj.showTitleLayout)
                                fileObj.mediaIconResourceId = FileInfo.mediaTypeTitleWithoutIcon;
                            break;
                        case AppConst.Type_Video:
                            fileObj.defaultIconResourceId = R.drawable.ic_filelist_video_grey;
                            fileObj.mediaIconResourceId = R.drawable.ic_cameraroll_video;
                            break;
                        default:
                            // Other types still get an icon, but the insertion step below keeps
                            // only directories, images and videos, so these entries show up only
                            // in the extension record.
                            fileObj.defaultIconResourceId = R.drawable.ic_filelist_others_grey;
                            break;
                    }

                    // Insert dir/file object to dirList/fileList
                    if (fileObj.type == AppConst.Type_Directory) {
                        dirList.add(fileObj);
                    } else if (fileObj.type == AppConst.Type_Image || fileObj.type == AppConst.Type_Video){
                        fileList.add(fileObj);
                    }
                }
            }

            // Delay if without any file
            if (dirList.isEmpty() && fileList.isEmpty()) {
                delayForEmpty();
            }

            // Sort
            sort(dirList, fileList);

            // Record file extensions
            MimeUtil.recordFileExtension(getContext(), extensionList);

            return true;
        }

        return false;
    }

    /**
     * Directories sort ascending by title and images and videos descending; both are then appended
     * to mFileList with directories first, so files "a.jpg" and "b.jpg" appear as b.jpg, a.jpg.
     */
    private void sort(ArrayList<FileInfo> dirList, ArrayList<FileInfo> fileList) {
        if (dirList.size() == 0 && fileList.size() == 0)
            return;

        Collections.sort(dirList, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo o1, FileInfo o2) {
                return o1.title.compareTo(o2.title);
            }
        });

        Collections.sort(fileList, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo o1, FileInfo o2) {
                return o2.title.compareTo(o1.title);
            }
        });

        mFileList.addAll(dirList);
        mFileList.addAll(fileList);
    }

    private void delayForEmpty() {
        try {
            // An interrupt ends the wait early, and the exception is only printed.
            TimeUnit.MILLISECONDS.sleep(AppTime.AWAIT);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void delayForShort(int share) {
        try {
            TimeUnit.MILLISECONDS.sleep(AppTime.AWAIT / share);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private boolean isDirectory(String fileType) {
        if (fileType.equals("Directory"))
            return true;
        return false;
    }


    /********************************************
     *                  GETTER
     ********************************************/
    public ArrayList<FileInfo> getFileList() {
        return mFileList;
    }


}
