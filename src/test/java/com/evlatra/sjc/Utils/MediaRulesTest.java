/*
 * Checks three app helpers under Robolectric: how a path is typed (JPG 1, MP4 2, TXT 3, RAW
 * counted as a photo), how a path is escaped into a URL, and what ExifInfoUtil reads from real
 * JPEGs written into a temporary folder.
 */
package com.evlatra.sjc.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evlatra.sjc.Information.ExifInfo;
import com.evlatra.sjc.TestJpeg;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void typeOfAPathDecidesPhotoVideoOrOther() {
        assertEquals(1, AppUtil.getType("/mnt/sd/DCIM/100TEST/IMG_0001.JPG"));
        assertEquals(2, AppUtil.getType("/mnt/sd/DCIM/100TEST/MOV_0002.mp4"));
        assertEquals(3, AppUtil.getType("/mnt/sd/DCIM/100TEST/notes.txt"));
        // RAW files are photos by extension, whatever the case.
        assertTrue(RawUtil.isRaw("/mnt/sd/DCIM/100TEST/IMG_0003.CR2"));
        // A .CR2 path gets type 1, like the JPEG, so RAW counts as a photo by its extension.
        assertEquals(1, AppUtil.getType("/mnt/sd/DCIM/100TEST/IMG_0003.CR2"));
        assertFalse(RawUtil.isRaw("/mnt/sd/DCIM/100TEST/IMG_0001.JPG"));
    }

    @Test
    public void urlEscapesSpacesAndBrackets() {
        // Space, brackets and braces become %20, %5B, %5D, %7B, %7D while slashes stay; null gives
        // an empty string.
        assertEquals("/mnt/sd/DCIM/a%20b%5B1%5D%7B2%7D.jpg", PathUtil.getUrl("/mnt/sd/DCIM/a b[1]{2}.jpg"));
        assertEquals("", PathUtil.getUrl(null));
    }

    @Test
    public void exifOfAJpegGivesOrientationDateAndCamera() throws Exception {
        File shot = TestJpeg.write(new File(tmp.getRoot(), "IMG_0001.JPG"), 64, 48, 6, "2026:08:01 10:20:30", "TestCam");
        ExifInfo info = ExifInfoUtil.get(shot);
        assertEquals("6", info.orient);
        // The EXIF date "2026:08:01 10:20:30" comes back with slashes in the date part only.
        assertEquals("2026/08/01 10:20:30", info.date);
        assertEquals("TestCam", info.model);
        // Orientation 6 gives a rotation of 90 degrees.
        assertEquals(90, ExifInfoUtil.getDegree(shot));

        File plain = TestJpeg.write(new File(tmp.getRoot(), "IMG_0002.JPG"), 64, 48);
        // Without EXIF the orientation defaults to "1" and the rotation to 0.
        assertEquals("1", ExifInfoUtil.get(plain).orient);
        assertEquals(0, ExifInfoUtil.getDegree(plain));
        // A missing file still yields an ExifInfo, with "-" as its date.
        assertEquals("-", ExifInfoUtil.get(new File(tmp.getRoot(), "missing.jpg")).date);
    }
}
