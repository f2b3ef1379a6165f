package com.evlatra.browserframework.Browser;

/**
 * The toolbar's modes and the callback of its navigation button.
 */
public class ToolbarController {

    /**
     * NORMAL shows the drawer button, BACK the up arrow and TITLE the title alone.
     */
    public enum ToolbarMode {
        NORMAL,
        BACK,
        TITLE
    }

    public interface OnToolbarItemClick {
        void OnToggleClick();
    }
}
