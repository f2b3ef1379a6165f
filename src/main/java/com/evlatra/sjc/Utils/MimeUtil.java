/*
 * Classifies file paths as photo, video, audio or document and keeps a record of which file
 * extensions the app has seen. The photo, video and audio checks map the extension to a MIME type
 * through MimeTypeMapExt and test that type for a substring. The document check instead compares
 * the raw extension against a fixed list. recordFileExtension loads the extensions already
 * reported from AppPref as JSON, sends an analytics event for each new one and writes the merged
 * list back, so each extension is reported once as long as the stored list reads back intact.
 */
package com.evlatra.sjc.Utils;

import android.content.Context;

import com.evlatra.sjc.App.AppPref;
import com.evlatra.sjc.Common.FirebaseAnalysisEvent;
import com.evlatra.sjc.Common.FirebaseAnalysisFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MimeUtil {

    private static final String IMAGE = "image";
    private static final String VIDEO = "video";
    private static final String AUDIO = "audio";
    /**
     * isDocument matches these exactly and case-sensitively, so "pdf" is found but "PDF" is not.
     */
    private static final List<String> DOCUMENT =
            Arrays.asList(
                    "doc", "docx",
                    "xls", "xlsx",
                    "ppt", "pptx",
                    "html", "txt", "rtf", "pdf");

    public static boolean isPhoto(String path) {
        String mimeType = MimeUtil.getMimeType(path);
        return isPhotoByMime(mimeType);
    }

    public static boolean isPhotoByMime(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        // This is a substring test, not a prefix test, so "image/jpeg" matches, and so does any
        // type string containing "image" anywhere.
        return mimeType.contains(IMAGE);
    }

    public static boolean isVideo(String path) {
        String mimeType = MimeUtil.getMimeType(path);
        return isVideoByMime(mimeType);
    }

    public static boolean isVideoByMime(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        return mimeType.contains(VIDEO);
    }

    public static boolean isMusic(String path) {
        String mimeType = MimeUtil.getMimeType(path);
        return isMusicByMime(mimeType);
    }

    public static boolean isMusicByMime(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        return mimeType.contains(AUDIO);
    }

    public static boolean isDocument(String path) {
        // Unlike getMimeTypeByExtension, this does not lowercase the extension. A path with no dot
        // yields an empty extension, which is not in the list.
        String extension = FilenameUtils.getExtension(path);
        if (extension == null) {
            return false;
        }
        return DOCUMENT.contains(extension);
    }

    public static String getMimeType(String path) {
        String extension = FilenameUtils.getExtension(path);
        return getMimeTypeByExtension(extension);
    }

    public static String getMimeTypeByExtension(String extension) {
        String mimeType = null;
        if (extension != null) {
            // Lowercasing first makes "JPG" and "jpg" resolve to the same type. A null extension
            // skips the lookup and returns null.
            extension = extension.toLowerCase();
            MimeTypeMapExt mime = MimeTypeMapExt.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    //-- file extension
    public static void recordFileExtension(Context context, ArrayList<String> extensions) {
        ArrayList<String> cacheExtensions = getFileExtension(context);

        // Each new extension is added to the cache right after its event is sent, so a duplicate
        // later in the same input list sends no second event.
        for (String extension : extensions) {
            if (!cacheExtensions.contains(extension)) {
                FirebaseAnalysisFactory.getInstance(context).sendEvent(
                        FirebaseAnalysisEvent.FileExtension.rawValue,
                        FirebaseAnalysisEvent.FileExtension.key.extension,
                        extension
                );

                cacheExtensions.add(extension);
            }
        }
        // save json array to pref
        saveFileExtension(context, cacheExtensions);
    }

    private static void saveFileExtension(Context context, ArrayList<String> extensions) {
        JSONArray jsonArray = new JSONArray();

        for (String extension : extensions) {
            // Each entry is stored as an object with an "extension" key, which is the shape
            // getFileExtension reads back.
            JSONObject item = new JSONObject();
            try {
                item.put("extension", extension);
                jsonArray.put(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AppPref.setFileExtensionJsonString(context, jsonArray.toString());
    }

    private static ArrayList<String> getFileExtension(Context context) {
        String jsonString = AppPref.getFileExtensionJsonString(context);
        ArrayList<String> extensions = new ArrayList<>();

        // If parsing fails partway, the entries read before the failure are returned, possibly
        // none. Extensions lost this way are reported again by recordFileExtension.
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                extensions.add(jsonObject.getString("extension"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extensions;
    }

}
