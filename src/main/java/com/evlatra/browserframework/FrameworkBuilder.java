package com.evlatra.browserframework;

import com.evlatra.browserframework.Browser.ToolbarController;

/**
 * What a ToolbarActivity is built from: its layout, its toolbar title and its toolbar mode. The
 * setters return the builder, so they chain in any order.
 */
public class FrameworkBuilder {

    private int mLayoutID;
    private String mTitle;
    private ToolbarController.ToolbarMode mToolbarMode = ToolbarController.ToolbarMode.NORMAL;

    public FrameworkBuilder setLayoutID(int layoutID) {
        mLayoutID = layoutID;
        return this;
    }

    public FrameworkBuilder setTitle(String title) {
        mTitle = title;
        return this;
    }

    public FrameworkBuilder setToolbarMode(ToolbarController.ToolbarMode mode) {
        mToolbarMode = mode;
        return this;
    }

    public int getLayoutID() {
        return mLayoutID;
    }

    public String getTitle() {
        return mTitle;
    }

    public ToolbarController.ToolbarMode getToolbarMode() {
        return mToolbarMode;
    }
}
