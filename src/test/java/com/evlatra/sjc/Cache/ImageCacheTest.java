/*
 * Checks ImageCache's two stores. Bytes put to disk under a path read back until delete drops
 * them, and the RAM store evicts an older bitmap once a newer one leaves too little room.
 */
package com.evlatra.sjc.Cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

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
        // Path in, bytes out: getBytesFromDisk returns the same bytes for the same path and null
        // once they are deleted.
        cache.putToDisk(path, bytes);
        assertArrayEquals(bytes, cache.getBytesFromDisk(path));

        cache.delete(path);
        assertNull(cache.getBytesFromDisk(path));
    }

    @Test
    public void ramHoldsAQuarterOfTheMemoryClass() {
        Context context = ApplicationProvider.getApplicationContext();
        ImageCache cache = new ImageCache(context);
        // getMemoryClass is in megabytes. With a memory class of, say, 16, this gives 16 × 1024 ×
        // 1024 / 4 = 4,194,304 bytes.
        long quarter = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024L * 1024 / 4;
        // Each photo takes three fifths of it, so the second pushes the first out
        int side = (int) Math.sqrt(quarter * 3 / 5 / 4);
        cache.putToRam("/mnt/sd/DCIM/A.JPG", Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888));
        cache.putToRam("/mnt/sd/DCIM/B.JPG", Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888));
        // A, put first, is the one evicted when B arrives.
        assertNull(cache.getFromRam("/mnt/sd/DCIM/A.JPG"));
        assertNotNull(cache.getFromRam("/mnt/sd/DCIM/B.JPG"));
    }
}
