package com.evlatra.browserframework.Utils;

import java.util.ArrayList;

/**
 * The files that share one group title, in the order they were added.
 */
public class FileGroup {

    public String title;
    private ArrayList<FileInfo> mList = new ArrayList<>();

    public FileGroup(String title) {
        this.title = title;
    }

    public void addFile(FileInfo info) {
        mList.add(info);
    }

    public int getListSize() {
        return mList.size();
    }

    public ArrayList<FileInfo> getList() {
        return mList;
    }
}
