/*
 * Holds a fixed snapshot of a file's path, name, parent and folder flag. The snapshot is copied
 * from another DataFile, a java.io.File or an HttpFile, or built from a parent and a name. There
 * are no setters, so values never change after construction.
 */
package com.evlatra.sjc.File;

import java.io.File;

public class DataFile {

    private String path, name, parent;
    private boolean folder;

    // Generation
    public DataFile(final DataFile source) {
        path = source.getPath();
        name = source.getName();
        parent = source.getParent();
        folder = source.isFolder();
    }

    public DataFile(final File file) {
        path = file.getAbsolutePath();
        name = file.getName();
        parent = file.getParent();
        folder = file.isDirectory();
    }

    /**
     * The path is joined with a single slash and no cleanup: ("/mnt/sd", "a.jpg") gives
     * "/mnt/sd/a.jpg", and a parent ending in a slash yields a double slash.
     */
    public DataFile(final String parent, final String name, final boolean isFolder) {
        this.name = name;
        this.path = parent + "/" + name;
        this.parent = parent;
        this.folder = isFolder;
    }

    public DataFile(final HttpFile file) {
        path = file.getAbsolutePath();
        name = file.getName();
        parent = file.getParent();
        folder = file.isDirectory();
    }

    // Getter
    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getParent() {
        return parent;
    }

    public boolean isFolder() {
        return folder;
    }

    @Override
    public String toString() {
        return getPath();
    }

}
