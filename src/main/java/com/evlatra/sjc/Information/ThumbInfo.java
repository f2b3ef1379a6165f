/*
 * Holds a thumbnail path with downloaded and deleted flags that start false and can only be set,
 * never cleared; toString puts the path and both flags on separate lines.
 */
package com.evlatra.sjc.Information;

public class ThumbInfo {

    public final String path;
    private boolean downloaded, deleted;

    public ThumbInfo(final String path) {
        this.path = path;
    }

    public boolean isDownload() {
        return downloaded;
    }

    public boolean isDelete() {
        return deleted;
    }

    public void setDownload() {
        downloaded = true;
    }

    public void setDelete() {
        deleted = true;
    }

    @Override
    public String toString() {
        return path + "\n" + downloaded + "\n" + deleted;
    }

}
