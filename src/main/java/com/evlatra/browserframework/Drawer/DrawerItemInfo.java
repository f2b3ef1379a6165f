package com.evlatra.browserframework.Drawer;

/**
 * One drawer menu item, read field by field by NavigationBaseSetting.setDrawer. Items with no
 * group title go to the top level, and order 0 keeps the order they are added in.
 */
public class DrawerItemInfo {

    public String groupTitle;
    public int groupId;
    public int itemId;
    public int itemOrder;
    public String itemName;
    public int iconResId;

    public DrawerItemInfo(int groupId, int itemId, String itemName, int iconResId) {
        this.groupId = groupId;
        this.itemId = itemId;
        this.itemName = itemName;
        this.iconResId = iconResId;
    }
}
