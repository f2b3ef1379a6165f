/*
 * Loader IDs in two groups, content and configuration; the values run from 0 to 16 with no
 * repeats, so each one names a single loader.
 */
package com.evlatra.sjc.App;

public class AppLoaderID {
//================ CONTENT_LOADER ==================================================================

        public static final int LAUNCH                  = 00;

        public static final int REMOTE_FILE_LIST        = 01;
        public static final int LOCAL_FILE_LIST         = 02;
        public static final int DOWNLOAD                = 03; 
	    public static final int DELETE                  = 04;
        
	    public static final int SHARE                   = 05;
	    public static final int LOGIN                   = 06;
        
//================ CONFIG_LOADER ===================================================================

        public static final int SETTINGS_GET_DIRECT_SHARE          = 07;
        public static final int SETTINGS_SET_DIRECT_SHARE          = 8;
        public static final int SETTINGS_SET_SECURITY              = 9;
        public static final int SETTINGS_GET_INFORMATION           = 10;
        public static final int SETTINGS_GET_SAVING_MODE           = 11;
        public static final int SETTINGS_SET_SAVING_MODE           = 12;
        public static final int SETTINGS_SET_POWER_OFF             = 13;
        public static final int LOCAL_NEW_FOLDER                   = 14;
        public static final int OTG_LOCAL_NEW_FOLDER               = 15;
        public static final int GET_WIFI_INFO                      = 16;
}
