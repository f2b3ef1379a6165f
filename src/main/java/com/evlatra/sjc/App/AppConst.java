/*
 * Shared constants: request codes, item type codes, sentinel IDs, string separators, port numbers
 * and storage paths. It also holds two mutable static fields that act as process-wide settings.
 */
package com.evlatra.sjc.App;

import android.os.Environment;

public class AppConst {
	public static final int Remote                          = 0;
	public static final int Local                           = 1;

    public static final int REQ_OPENIN                      = 1;
    public static final int REQ_SHARE                       = 2;
    public static final int REQ_NOTIFY                      = 3;
    public static final int REQ_PICKER                      = 4;

    /**
     * Equals the framework id of the action bar home/up item, so menu handlers can compare item
     * ids against it.
     */
    public static final int ID_HOME                         = android.R.id.home;

	/**
	 * Type codes run from 0 to 3 and are all distinct, so they can serve as switch cases.
	 */
	public static final int Type_Directory                  = 0;
	public static final int Type_Image                      = 1;
	public static final int Type_Video                      = 2;
	public static final int Type_File                       = 3;

	/**
	 * All three sentinels are -1 and so compare equal to each other; check each against its own
	 * constant.
	 */
	public static final int NO_ID                           = -1;
    public static final int NO_RULE_ID                      = -1;
    public static final int NO_MSG_ID                       = -1;

    public static final String PROG                         = " / ";
    public static final String NEW_LINE                     = "\n";
    public static final String ADMIN                        = "admin";
    public static final String EMPTY                        = "";
    public static final String ZERO                         = "0";

    public static final String ADD                          = ">";
    public static final String DEL                          = "<";
    public static final String SPLIT                        = "|";

    public static final String COLON                        = ":";
    public static final String SLASH                        = "/";
    public static final String UNDER_LINE                   = "_";
    public static final String DASH                         = "-";
    public static final String TAB                          = "\t";
    public static final String DOT                          = ".";
    public static final String SPACE                        = " ";
    public static final String QUOTE                        = "\"";
    public static final String PERCENTAGE                   = "%";
    public static final String AND                          = "&";
    public static final String EQUAL                        = "=";
	public static final String COMMA                        = ",";

    public static final int PORT_TCP                        = 5566;
    public static final int PORT_UDP                        = 55777;

    /**
     * Computed once, when the class is first loaded, from the external storage directory at that
     * moment.
     */
    public static final String ROOT_LOCAL                   = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Not final, so any code may reassign this path, and every later reader sees the change.
     */
    public static String Storage_Root_Path                  = "Storage/";
    public static final String ROOT                         = "/mnt/sd";
    /**
     * Written out in full rather than built from ROOT, so changing ROOT does not change HOME.
     */
    public static final String HOME                         = "/mnt/sd/DCIM";


    /**
     * Static and not persisted: it starts false in every new process and is shared by all callers.
     */
    public static boolean hasCheckedWifiNetworkSpecifier = false;
	

}
