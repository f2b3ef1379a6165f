package com.evlatra.sjc.Cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    @Test
    public void deleteDropsWhatPutStoredUnderThePath() {
        ImageCache cache = new ImageCache(ApplicationProvider.getApplicationContext());
        String path = "/mnt/sd/DCIM/100TEST/IMG_0001.JPG";
        byte[] bytes = {1, 2, 3};
        cache.putToDisk(path, bytes);
        assertArrayEquals(bytes, cache.getBytesFromDisk(path));

        cache.delete(path);
        assertNull(cache.getBytesFromDisk(path));
    }
}
