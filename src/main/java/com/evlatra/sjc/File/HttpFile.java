/*
 * Describes a file or folder on the remote card by absolute path, name, parent and folder flag,
 * with getters named like java.io.File's so DataFile can copy it the same way.
 */
package com.evlatra.sjc.File;

import com.evlatra.sjc.Utils.PathUtil;

public class HttpFile {

    private String name, path;
    private String parent;
    private boolean folder;

    /**
     * The parent is clamped by HttpFileUtil so nothing above "/mnt/sd" is reported, while the
     * other constructor keeps the parent as given.
     */
    public HttpFile(final String fullPath, final boolean folder) {
        this.name = PathUtil.getName(fullPath);
        this.path = fullPath;
        this.parent = HttpFileUtil.getParent(fullPath, "/mnt/sd");
        this.folder = folder;
    }

    public HttpFile(String parent, String name, boolean folder) {
        this.name = name;
        this.path = parent + "/" + name;
        this.parent = parent;
        this.folder = folder;
    }

    public String getAbsolutePath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public boolean isDirectory() {
        return folder;
    }

    public String getParent() {
        return parent;
    }
}
