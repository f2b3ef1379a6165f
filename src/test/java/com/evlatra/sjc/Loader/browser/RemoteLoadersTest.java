/*
 * Checks the loaders that talk to the card over HTTP, each driven directly through
 * loadInBackground on the test thread. The class-wide CardStandInRule holds the card's files, and
 * every test first files what it needs through card.file. setUp gives each test an activity that
 * has just connected, so the loaders find a server address already set.
 */
package com.evlatra.sjc.Loader.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.evlatra.browserframework.Utils.FileInfo;
import com.evlatra.sjc.App.AppPref;
import com.evlatra.sjc.HttpTestRunner;
import com.evlatra.sjc.Loader.CardStandInRule;
import com.evlatra.sjc.R;
import com.evlatra.sjc.Task.ThumbHttpTask;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

@RunWith(HttpTestRunner.class)
public class RemoteLoadersTest {

    /**
     * One rule for the whole class, so files written in one test stay on the card for the later
     * ones.
     */
    @ClassRule
    public static final CardStandInRule card = new CardStandInRule();

    private Activity activity;

    /**
     * The loaders read the server address from the connection made here, so a test that ran before
     * connect would have no address to reach.
     */
    @Before
    public void setUp() {
        activity = CardStandInRule.phoneOnWifi();
        CardStandInRule.connect(activity);
    }

    @Test
    public void listsFoldersThenFilesZtoAWithoutHiddenNames() throws Exception {
        // A trailing slash marks a folder to create, and anything else becomes a one-byte file.
        // Dot names, a text file and a mix of folders and files are included, so that the
        // assertion checks the filtering and the ordering together.
        for (String name : new String[]{"101B/", "100A/", ".hidden/", "A.JPG", "C.MOV", "B.JPG", ".D.JPG", "notes.txt"}) {
            File file = card.file("/mnt/sd/DCIM/LIST/" + name);
            file.getParentFile().mkdirs();
            if (name.endsWith("/")) file.mkdir(); else Files.write(file.toPath(), new byte[]{1});
        }

        RemoteFileListLoader loader = new RemoteFileListLoader(activity, "/mnt/sd/DCIM/LIST");
        assertTrue(loader.loadInBackground());

        ArrayList<String> titles = new ArrayList<>();
        for (FileInfo info : loader.getFileList()) titles.add(info.title);
        // The expected list puts folders first in ascending order (100A, 101B) and then files in
        // descending order (C, B, A). The dot names and notes.txt are absent from it.
        assertEquals(Arrays.asList("100A", "101B", "C.MOV", "B.JPG", "A.JPG"), titles);
    }

    @Test
    public void downloadWritesTheServedBytesAndKeepsThemWhenALaterFileFails() throws Exception {
        // 200 * 1024 + 7 = 204807 bytes. The file ends 7 bytes into a kibibyte, and a fixed seed
        // makes the content the same on every run.
        byte[] served = new byte[200 * 1024 + 7];
        new Random(1).nextBytes(served);
        File source = card.file("/mnt/sd/DCIM/100TEST/IMG 0001.JPG");
        source.getParentFile().mkdirs();
        Files.write(source.toPath(), served);

        // The second path names no file on the card, so the first download must survive a failure
        // that comes after it.
        DownloadLoader loader = new DownloadLoader(activity, new ArrayList<>(Arrays.asList("/mnt/sd/DCIM/100TEST/IMG 0001.JPG", "/mnt/sd/DCIM/100TEST/GONE.JPG")));
        // The phone has room for it (Robolectric's StatFs reports no space by default)
        ShadowStatFs.registerStats(AppPref.getDownloadPath(activity), 100000, 100000, 100000);
        // The result is not asserted. Only the first file's bytes on the phone are compared.
        loader.loadInBackground();

        File saved = new File(AppPref.getDownloadPath(activity), "IMG 0001.JPG");
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aVideoNameNoUrlTakesIsReportedAsIllegal() {
        // onDoneExecute is left empty because the test calls onExecuting itself and reads the
        // outcome from the return value and getErrorMsg.
        ThumbHttpTask thumbnail = new ThumbHttpTask(activity, new ImageView(activity)) {
            @Override
            public void onDoneExecute(String viewCode, Bitmap bitmap, ImageView imageView, String errorMsg) {
            }
        };
        // As the task's background thread runs it
        assertNull(thumbnail.onExecuting("/mnt/sd/DCIM/100TEST/A|B.MP4"));
        assertEquals(activity.getString(R.string.msg_illegal_character), thumbnail.getErrorMsg());
    }
}
