/*
 * Static path helpers for remote files: getParent strips one trailing slash, cuts at the last
 * slash and can clamp the result to a root. The dash string marks "no value" for both parents and
 * extensions.
 */
package com.evlatra.sjc.File;

import org.apache.commons.io.FilenameUtils;

public class HttpFileUtil {

    /**
     * With root "/mnt/sd", "/mnt/sd/DCIM/" becomes "/mnt/sd/DCIM", whose parent "/mnt/sd" equals
     * the root. For "/mnt/sd" the parent is "/mnt", which lies above the root, so the root is
     * returned in both cases.
     */
    public static String getParent(final String currentPath, final String rootPath) {
        final String parent = getParent(currentPath);
        return checkPathAboveRoot(parent, rootPath);
    }

    public static String getParent(final String path) {
        final String noTailSlash = removeLastSlashAtTail(path);
        final String parent = calculateParent(noTailSlash);
        return parent;
    }

    public static String getExtension(final String fileName) {
        final String extension = FilenameUtils.getExtension(fileName);
        return checkAndGetExtension(extension);
    }

    public static boolean isFolder(final String type) {
        return "Directory".equals(type);
    }

    public static HttpFile newFolder(String path) {
        return new HttpFile(path, true);
    }

    // --- Internal ---

    private static String removeLastSlashAtTail(final String path) {
        final int slashIdx = path.lastIndexOf("/");
        final boolean hasSlash = slashIdx != -1;
        final boolean tail = slashIdx == path.length() - 1;
        if (hasSlash && tail) {
            return path.substring(0, slashIdx);
        } else {
            return path;
        }
    }

    private static String calculateParent(final String noTailSlashPath) {
        final int slashIdx = noTailSlashPath.lastIndexOf("/");
        final boolean hasSlash = slashIdx != -1;
        // A slash at index 0 means the parent would be the filesystem root, reported as "-" just
        // like a path with no slash; "/" arrives here as "" and also gives "-".
        final boolean noneHeadSlash = slashIdx != 0;
        if (hasSlash && noneHeadSlash) {
            return noTailSlashPath.substring(0, slashIdx);
        } else {
            return "-";
        }
    }

    private static String checkPathAboveRoot(final String parent, final String rootPath) {
        final boolean noneParent = "-".equals(parent);
        final boolean equalRoot = rootPath.equals(parent);
        // This is a substring check on the root, so "/mnt" counts as above "/mnt/sd" because it is
        // shorter and contained in it.
        final boolean aboveRoot = rootPath.contains(parent) && (rootPath.length() > parent.length());
        final boolean desireRoot = noneParent || equalRoot || aboveRoot;
        if (desireRoot) {
            return rootPath;
        } else {
            return parent;
        }
    }

    private static String checkAndGetExtension(final String extension) {
        // FilenameUtils gives an empty string for a name without an extension and null for null
        // input, and both become "-".
        if (extension == null || extension.length() == 0) {
            return "-";
        } else {
            return extension;
        }
    }

}
