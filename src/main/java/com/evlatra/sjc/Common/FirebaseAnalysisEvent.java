/*
 * Holds the event vocabulary for Firebase Analytics as nested static classes. Each event class
 * keeps its event name in rawValue, its parameter names in a nested key class and, where they are
 * fixed, its allowed values in a nested value class. These strings fill
 * FirebaseAnalysisFactory.sendEvent(object, key, value); for example, sendEvent(Login.rawValue,
 * Login.key.result, Login.value.success) logs the event "user_login" with result "Success".
 */
package com.evlatra.sjc.Common;

/**
 * Firebase Analysis Event
 */

public class FirebaseAnalysisEvent {

    /**
     * Firebase Login Event
     */
    public static class Login {
        /**
         * Passed as the object argument of sendEvent. Login's values are capitalized, unlike
         * Connection's, and are sent exactly as written.
         */
        public static String rawValue = "user_login";

        public static class key {
            public static String result = "result";
        }

        public static class value {
            public static String success = "Success";
            public static String fail = "Fail";
        }
    }

    /**
     * Firebase Connection Event
     */
    public static class Connection {
        public static String rawValue = "connection";

        public static class key {
            public static String launch = "launch";
        }

        public static class value {
            public static String success = "success";
            public static String fail = "fail";
        }
    }

    /**
     * Firebase Saving Mode Event
     */
    public static class SavingMode {
        public static String rawValue = "saving_mode";

        /**
         * No other fixed time value is declared here besides never.
         */
        public static class key {
            public static String time = "time";
        }

        public static class value {
            public static String never = "never";
        }
    }

    /**
     * Firebase Single View Event
     */
    public static class SingleView {
        public static String rawValue = "single_view";

        public static class key {
            public static String status = "status";
        }

        public static class value {
            public static String full_screen = "full_screen";
            public static String landscape = "landscape";
        }
    }

    /**
     * Firebase RAW Thumbnail Event
     */
    public static class RAWThumbnail {
        public static String rawValue = "raw_thumbnail";

        /**
         * The field and its class share the name key, so the parameter name is reached as
         * RAWThumbnail.key.key. It is "result", the same name Login uses.
         */
        public static class key {
            public static String key = "result";
        }

        public static class value {
            public static String on = "On";
            public static String off = "Off";
        }
    }


    /**
     * Firebase Download Path Event
     */
    public static class DownloadPath {
        public static String rawValue = "download_path";

        /**
         * There is no value class here, so the path string comes from the caller at send time.
         */
        public static class key {
            public static String path = "path";
        }
    }

    /**
     * Firebase HttpEvent Event
     */
    public static class HttpEvent {
        public static String rawValue = "http_debug";

        public static class key {
            public static String status = "status";
            public static String data = "data";
        }
    }

    /**
     * Firebase Cache Event
     */
    public static class Cache {
        public static String rawValue = "cache";

        public static class key {
            public static String clear = "clear";
        }

        public static class value {
            public static String success = "success";
        }
    }

    /**
     * Firebase File Extension Event
     */
    public static class FileExtension {
        public static String rawValue = "file_extension";

        /**
         * The field name is singular, but the parameter name sent is the plural "extensions".
         */
        public static class key {
            public static String extension = "extensions";
        }
    }
}
