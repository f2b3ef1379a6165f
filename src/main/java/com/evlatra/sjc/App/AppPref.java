/*
 * Static getters and setters for saved user settings, each reading or writing through PrefUtil
 * under a fixed key with a typed accessor string. Every method checks the context first: with
 * null, setters do nothing and getters return a fallback. In every getter except getDownloadPath,
 * that fallback matches the default used when nothing is stored. Setting the RAW thumbnail option
 * also reports the new state as an analytics event.
 */
package com.evlatra.sjc.App;

import android.content.Context;

import com.evlatra.sjc.Common.FirebaseAnalysisEvent;
import com.evlatra.sjc.Common.FirebaseAnalysisFactory;
import com.evlatra.sjc.R;
import com.evlatra.sjc.Utils.DiskUtil;
import com.evlatra.sjc.Utils.PrefUtil;

public class AppPref {

    /**
     * These are the PrefUtil keys; renaming one leaves values saved under the old key unread, so
     * readers fall back to defaults.
     */
    public static final String AUTO_DOWNLOAD               = "BOOLEAN auto download";
    public static final String LOGIN_USERNAME              = "STRING login username";
    public static final String LOGIN_PASSWORD              = "STRING login password";
    public static final String AUTO_LOGIN                  = "STRING auto login";
    public static final String BROWSE_MEDIA                = "BOOLEAN browse media (folder, photo, video)";
    public static final String DOWNLOAD_PATH               = "STRING download path ";
    public static final String ACCESS_POINT                = "STRING access point";
    public static final String FIRMWARE_NOTICE             = "STRING firmware notice";
    public static final String FIRMWARE_RECORD             = "STRING firmware record";
    public static final String INFO_SUPPORT                = "STRING info support";
    public static final String END_USER_LICENSE_AGREEMENT  = "STRING eula";
    public static final String SD_KEY                      = "STRING sd key";
    public static final String SHOW_FILENAME               = "STRING show filename";
    public static final String FILE_EXTENSION              = "STRING file extension jsonString";
    public static final String WIFI_PW                      = "PW key";
    public static final String WIFI_SSID                    = "SSID key";
    public static final String WIFI_SPECIFIER_WORKED        = "WifiSpecifier did worked";

    /**
     * Unlike the other entries, the key comes from a string resource rather than a constant in
     * this class.
     */
    public static boolean getRawThumbNail(Context context) {
        if (context == null) {
            return true;// default: on
        }

        return PrefUtil.read(context, context.getResources().getString(R.string.pref_raw_thumbnail), "key access boolean", true/*default: on*/);
    }

    public static void setRawThumbNail(Context context, boolean isOn) {
        if (context == null) {
            return;
        }

        // The write happens before the event is sent, so the setting is already stored even if the
        // analytics call throws.
        PrefUtil.write(context, context.getResources().getString(R.string.pref_raw_thumbnail), "key access boolean", isOn);

        // Maps the boolean onto the RAWThumbnail event's on/off values; the event name and key are
        // the same in both cases.
        String switchSatus;
        if(isOn){
            switchSatus = FirebaseAnalysisEvent.RAWThumbnail.value.on;
        }else{
            switchSatus = FirebaseAnalysisEvent.RAWThumbnail.value.off;
        }

        FirebaseAnalysisFactory.getInstance(context).sendEvent(
                FirebaseAnalysisEvent.RAWThumbnail.rawValue,
                FirebaseAnalysisEvent.RAWThumbnail.key.key,
                switchSatus);
    }

    public static boolean getAutoDownload(Context context) {
        if (context == null) {
            return false;
        }

        return PrefUtil.read(context, AUTO_DOWNLOAD, "key access boolean", false);
    }

    /**
     * Like every setter here, it returns silently on a null context, so the write is lost without
     * any error.
     */
    public static void setAutoDownload(Context context, boolean isOn) {
        if (context == null) {
            return;
        }

        PrefUtil.write(context, AUTO_DOWNLOAD, "key access boolean", isOn);
    }

    /**
     * With a null context or no stored value, the login name falls back to AppConst.ADMIN; the
     * password getter below does the same.
     */
    public static String getLoginUserName(Context context) {
        if (context == null) {
            return AppConst.ADMIN;
        }

        return PrefUtil.read(context, LOGIN_USERNAME, "key access string", AppConst.ADMIN);
    }

    public static void setLoginUserName(Context context, String username) {
        if (context == null) {
            return;
        }

        PrefUtil.write(context, LOGIN_USERNAME, "key access string", username);
    }

    public static String getLoginPassword(Context context) {
        if (context == null) {
            return AppConst.ADMIN;
        }

        return PrefUtil.read(context, LOGIN_PASSWORD, "key access string", AppConst.ADMIN);
    }

    public static void setLoginPassword(Context context, String password) {
        if (context == null) {
            return;
        }

        PrefUtil.write(context, LOGIN_PASSWORD, "key access string", password);
    }

    public static boolean getAutoLogin(Context context) {
        if (context == null) {
            return false;
        }

        return PrefUtil.read(context, AUTO_LOGIN, "key access boolean", false);
    }

    public static void setAutoLogin(Context context, boolean isOn) {
        if (context == null) {
            return;
        }

        PrefUtil.write(context, AUTO_LOGIN, "key access boolean", isOn);
    }

    public static boolean getBrowseMedia(Context context) {
        if (context == null) {
            return true;// default: true
        }

        return PrefUtil.read(context, BROWSE_MEDIA, "key access boolean", true/*default: on*/);
    }

    public static void setBrowseMedia(Context context, boolean isOn) {
        if (context == null) {
            return;
        }

        PrefUtil.write(context, BROWSE_MEDIA, "key access boolean", isOn);
    }

    /**
     * The only getter whose null-context fallback differs from its stored-value default: without a
     * context it returns the external storage root, and with one it defaults to the app directory
     * from DiskUtil, which needs the context to compute.
     */
    public static String getDownloadPath(Context context) {
        if (context == null) {
            return AppConst.ROOT_LOCAL;
        }

        return PrefUtil.read(
                context,
                DOWNLOAD_PATH,
                "key access string",
                DiskUtil.getDeviceAppDir(context).getAbsolutePath());
    }

    public static void setDownloadPath(Context context, String path) {
        if (context == null) {
            return;
        }

        PrefUtil.write(context, DOWNLOAD_PATH, "key access string", path);
    }

    /**
     * Falls back to AppConst.DASH when no access point has been recorded.
     */
    public static String getCurrentAccessPoint(Context context){
        if(context == null){
            return AppConst.DASH;
        }

        return PrefUtil.read(context, ACCESS_POINT, "key access string", AppConst.DASH);
    }

    public static void setCurrentAccessPoint(Context context, String accesspoint){
        if(context == null){
            return;
        }

        PrefUtil.write(context, ACCESS_POINT, "key access string", accesspoint);
    }

    /**
     * Defaults to true, so the flag reads as on until false is written.
     */
    public static boolean getFirmwareNotice(Context context){
        if(context == null){
            return true;
        }

        return PrefUtil.read(context, FIRMWARE_NOTICE, "key access boolean", true);
    }

    public static void setFirmwareNotice(Context context, boolean isOn){
        if(context == null){
            return;
        }

        PrefUtil.write(context, FIRMWARE_NOTICE, "key access boolean", isOn);
    }

    /**
     * Falls back to the same literal version string whether the context is null or nothing has
     * been saved.
     */
    public static String getFirmwareRecord(Context context){
        if(context == null){
            return "V1.0";
        }

        return PrefUtil.read(context, FIRMWARE_RECORD, "key access string", "V1.0");
    }

    public static void setFirmwareRecord(Context context, String record){
        if(context == null){
            return;
        }

        PrefUtil.write(context, FIRMWARE_RECORD, "key access string", record);
    }

    public static boolean getInfoSupport(Context context){
        if(context == null){
            return false;
        }

        return PrefUtil.read(context, INFO_SUPPORT, "key access boolean", false);
    }

    public static void setInfoSupport(Context context, boolean isSupport){
        if(context == null){
            return;
        }

        PrefUtil.write(context, INFO_SUPPORT, "key access boolean", isSupport);
    }

    /**
     * Reads false until setIsAgreeEULA(context, true) has been written.
     */
    public static boolean getIsAgreeEULA(Context context){
        if(context == null){
            return false;
        }
        return PrefUtil.read(context, END_USER_LICENSE_AGREEMENT, "key access boolean", false);
    }

    public static void setIsAgreeEULA(Context context, boolean isAgree){
        if(context == null){
            return;
        }
        PrefUtil.write(context, END_USER_LICENSE_AGREEMENT, "key access boolean", isAgree);
    }

    /**
     * The setter and getter names differ in case (setSDKey and getSdKey), but both use SD_KEY.
     */
    public static void setSDKey(Context context, String key){
        if(context == null){
            return;
        }
        PrefUtil.write(context, SD_KEY, "key access string", key);
    }

    /**
     * Returns the same value whether nothing is stored or the context is null, so callers cannot
     * tell those cases apart.
     */
    public static String getSdKey(Context context){
        if(context == null){
            return "";
        }
        return PrefUtil.read(context, SD_KEY, "key access string", "");
    }

    /**
     * No parsing or validation happens here; the text goes straight to PrefUtil under
     * FILE_EXTENSION.
     */
    public static void setFileExtensionJsonString(Context context, String jsonStr){
        if(context == null){
            return;
        }
        PrefUtil.write(context, FILE_EXTENSION, "key access string", jsonStr);
   }

    public static String getFileExtensionJsonString(Context context){
        if(context == null){
            return "";
        }
        return PrefUtil.read(context, FILE_EXTENSION, "key access string", "");
    }

    /**
     * Uses the inline key "Rescan" rather than a named constant, so both methods must keep the
     * same literal or reads will miss writes.
     */
    public static void setRescan(Context context, boolean isRescan){
        if(context == null){
            return;
        }
        PrefUtil.write(context, "Rescan", "key access boolean", isRescan);
    }

    public static boolean getRescan(Context context){
        if(context == null){
            return false;
        }
        return PrefUtil.read(context, "Rescan", "key access boolean", false);
    }

    /**
     * Stored through the boolean accessor; getShowFilename reads true until false is written.
     */
    public static void setShowFilename(Context context, boolean isShow){
        if(context == null){
            return;
        }
        PrefUtil.write(context, SHOW_FILENAME, "key access boolean", isShow);
    }

    public static boolean getShowFilename(Context context){
        if(context == null){
            return true;
        }
        return PrefUtil.read(context, SHOW_FILENAME, "key access boolean", true);
    }

    /**
     * SSID and password each have their own key and fallback, and their setters are independent,
     * so one can change without the other.
     */
    public static void setWifiSsid(Context context, String ssid){
        if(context == null){
            return;
        }
        PrefUtil.write(context, WIFI_SSID, "key access string", ssid);
    }

    public static String getWifiSsid(Context context){
        if(context == null){
            return "WIFISD";
        }
        return PrefUtil.read(context, WIFI_SSID, "key access string", "WIFISD");
    }

    public static void setWifiPw(Context context, String pw){
        if(context == null){
            return;
        }
        PrefUtil.write(context, WIFI_PW, "key access string", pw);
    }

    public static String getWifiPw(Context context){
        if(context == null){
            return "12345678";
        }
        return PrefUtil.read(context, WIFI_PW, "key access string", "12345678");
    }

    /**
     * Defaults to true both with a null context and with nothing stored, so false appears only
     * after setWifiSpecifierWorked(context, false).
     */
    public static void setWifiSpecifierWorked(Context context, boolean isWorked){
        if(context == null){
            return;
        }
        PrefUtil.write(context, WIFI_SPECIFIER_WORKED, "key access boolean", isWorked);
    }

    public static boolean getWifiSpecifierWorked(Context context){
        if(context == null){
            return true;
        }
        return PrefUtil.read(context, WIFI_SPECIFIER_WORKED, "key access boolean", true);
    }
}
