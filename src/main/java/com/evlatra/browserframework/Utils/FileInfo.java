package com.evlatra.browserframework.Utils;

import com.evlatra.browserframework.R;

/**
 * One entry of a browser list. type is 0 for a folder or device, 1 photo, 2 video, 3 other.
 */
public class FileInfo {

    /**
     * Set as mediaIconResourceId when a grid cell shows its title strip and no media badge. It is
     * neither a resource id nor the -1 of "no badge".
     */
    public static final int mediaTypeTitleWithoutIcon = -2;

    public String path;
    public String title;
    public String subtitle;
    public int type;
    public long size;
    /**
     * The placeholder icon. Entries still at -1 have no icon and are left out of lists.
     */
    public int defaultIconResourceId = -1;
    public int mediaIconResourceId = -1;
    public boolean showTitleLayout;
    public String groupTitle;

    public static int getFolderDefaultResourceId() {
        return R.drawable.ic_filelist_folder_grey;
    }
}
