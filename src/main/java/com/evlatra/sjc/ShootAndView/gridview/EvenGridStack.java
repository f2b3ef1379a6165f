/*
 * Stores grid entries as ThumbInfo values under keys from an AtomicInteger counter, in a
 * ConcurrentLinkedHashMap with a weighted capacity of 1000. No method here removes an entry.
 * Delete and download only set flags, so size still counts flagged entries. Every lookup by path
 * is a linear scan of the map.
 */
package com.evlatra.sjc.ShootAndView.gridview;

import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap;
import com.evlatra.sjc.Information.ThumbInfo;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class EvenGridStack {

    private ConcurrentLinkedHashMap<Integer, ThumbInfo> storage;
    private AtomicInteger counter;

    public EvenGridStack() {
        storage = new ConcurrentLinkedHashMap.Builder<Integer, ThumbInfo>()
                .maximumWeightedCapacity(1000)
                .build();
        counter = new AtomicInteger(0);
    }

    /**
     * Matches flagged entries too; returns -1 when no entry has the path.
     */
    public Integer getIndex(String path) {
        for (Integer key : storage.keySet()) {
            ThumbInfo value = storage.get(key);
            if (value.path.equals(path))
                return key;
        }
        return -1;
    }

    public ThumbInfo getValue(Integer key) {
        return storage.get(key);
    }

    public int size() {
        return storage.size();
    }

    /**
     * Skips a path that is present and not deleted. A deleted path can be added again under a new
     * key, so one path may then have two entries.
     */
    public void setValueInsert(String path) {
        if (isExist(path))
            return;
        int key = counter.getAndIncrement();
        ThumbInfo value = new ThumbInfo(path);
        storage.put(key, value);
    }

    public boolean isExist(String path) {
        for (Map.Entry<Integer, ThumbInfo> entry : storage.entrySet()) {
            ThumbInfo value = entry.getValue();
            if (value.path.equals(path) && !value.isDelete())
                return true;
        }
        return false;
    }

    /**
     * Flags the first live entry with this path and returns its key. A second remove of the same
     * path finds no live entry and returns -1.
     */
    public int setValueRemove(String path) {
        for (Map.Entry<Integer, ThumbInfo> entry : storage.entrySet()) {
            ThumbInfo value = entry.getValue();
            if (value.path.equals(path) && !value.isDelete()) {
                value.setDelete();
                return entry.getKey();
            }
        }
        return -1;
    }

    /**
     * Same scan for the download flag; a path already flagged as downloaded returns -1.
     */
    public int setValueDownload(String path) {
        for (Map.Entry<Integer, ThumbInfo> entry : storage.entrySet()) {
            ThumbInfo value = entry.getValue();
            if (value.path.equals(path) && !value.isDownload()) {
                value.setDownload();
                return entry.getKey();
            }
        }
        return -1;
    }

    public int getCountRemove() {
        int count = 0;
        for (Map.Entry<Integer, ThumbInfo> entry : storage.entrySet())
            if (entry.getValue().isDelete())
                count++;
        return count;
    }
}
