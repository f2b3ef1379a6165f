/*
 * Hosts a RemoteBrowserFragment in a Robolectric activity and checks the fragment's list screen.
 * Each test feeds it FileInfo lists through updateData or appendData, then lays out the current
 * tab's RecyclerView by hand and reads its view holders. Taps and long clicks on those rows show
 * how they are routed: to the host, to a folder change, or to a selection. A new list must be laid
 * out again before rows are read, because a holder only exists for a position once layout has
 * placed it.
 */
package com.evlatra.browserframework.Browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlatra.browserframework.R;
import com.evlatra.browserframework.Utils.FileInfo;
import com.evlatra.sjc.Browser.RemoteBrowserFragment;
import com.evlatra.sjc.Data.AsyncDrawable;
import com.evlatra.sjc.HttpTestRunner;
import com.evlatra.sjc.TestJpeg;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs in the sandbox that HttpTestRunner sets up, where org.apache.http classes come from the
 * test class path.
 */
@RunWith(HttpTestRunner.class)
public class BrowserFragmentTest {

    /**
     * Stands in as the activity the fragment reports file taps to. opened stays null until a file
     * tap reaches it.
     */
    public static class HostActivity extends AppCompatActivity implements BrowserFragment.OnBrowserFileClickListener {
        /**
         * Holds the FileInfo of the last file tap, the same object the fragment was given.
         */
        FileInfo opened;

        @Override
        public void BrowserFragmentFileClick(FileInfo info) {
            opened = info;
        }
    }

    /**
     * Holds the JPEG for the thumbnail test; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HostActivity host;
    private RemoteBrowserFragment fragment;
    private FileInfo folder, photoA, photoB;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so the fragment can be
        // added to a live screen.
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        fragment = new RemoteBrowserFragment();
        // commitNow attaches the fragment at once, so its current tab and RecyclerView exist
        // before any updateData call.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Type 0 marks a folder and type 1 a photo, as the tests use them. The folder path keeps
        // its trailing slash, which getPath returns unchanged after the folder is opened.
        folder = info("/mnt/sd/DCIM/100TEST/", "100TEST", 0, R.drawable.ic_filelist_folder_grey);
        photoA = info("/mnt/sd/DCIM/A.JPG", "A.JPG", 1, R.drawable.ic_filelist_pic_grey);
        photoB = info("/mnt/sd/DCIM/B.JPG", "B.JPG", 1, R.drawable.ic_filelist_pic_grey);
    }

    @Test
    public void listsFilesAsListRowsThenAsGridCells() {
        // Mode 0 is the list: one column, with a subtitle on each row.
        fragment.setViewMode(0);
        fragment.updateData(new ArrayList<>(Arrays.asList(folder, photoA)));
        RecyclerView list = layOut();

        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals("100TEST", title(0).getText().toString());
        assertEquals("2020/01/02 10:00", ((TextView) row(1).findViewById(R.id.item_subtitle)).getText().toString());

        // The same RecyclerView is kept; only its GridLayoutManager's span count and the row
        // layouts change with the mode.
        fragment.setViewMode(1);
        layOut();

        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Grid cells have no subtitle view at all, so findViewById returns null rather than a
        // hidden view.
        assertNull(row(0).findViewById(R.id.item_subtitle));
        assertEquals(View.VISIBLE, title(0).getVisibility());
        // A photo shows its name only when asked to
        assertEquals(View.GONE, title(1).getVisibility());
    }

    @Test
    public void folderTapLoadsItAndFileTapReachesTheHost() {
        fragment.updateData(new ArrayList<>(Arrays.asList(folder, photoA)));
        layOut();

        // A photo tap hands the host the very FileInfo from the list (assertSame), and the path
        // stays put.
        row(1).performClick();
        assertSame(photoA, host.opened);

        // A folder tap opens it in the fragment itself: the current path becomes the folder's
        // path.
        row(0).performClick();
        assertEquals("/mnt/sd/DCIM/100TEST/", fragment.getPath());
    }

    @Test
    public void holdingAFileStartsSelectionAndTapsAddFiles() {
        fragment.updateData(new ArrayList<>(Arrays.asList(folder, photoA, photoB)));
        layOut();

        // The long click puts the tab into selection mode and selects B. The layOut after each tap
        // rebinds the rows in their new mode before the next tap.
        row(2).performLongClick();
        layOut();
        row(1).performClick();
        layOut();
        // While selecting, a folder tap neither opens nor selects it
        row(0).performClick();

        // Selected files are kept in the order they were picked: B by the long click, then A by
        // the tap.
        assertEquals(Arrays.asList(photoB, photoA), fragment.getCurrentTab().getSelectedFiles());
        // Both photos are selected, and that counts as all selected even though the folder is not.
        assertTrue(fragment.getCurrentTab().isSelectAll());
        assertNull(host.opened);
        assertEquals("/mnt/sd/DCIM", fragment.getPath());
    }

    @Test
    public void localPhotoGetsItsThumbnail() throws Exception {
        // A real 64x48 JPEG on disk, so the local path needs no card connection.
        File jpeg = TestJpeg.write(tmp.newFile("C.JPG"), 64, 48);
        fragment.updateData(new ArrayList<>(Arrays.asList(info(jpeg.getPath(), "C.JPG", 1, R.drawable.ic_filelist_pic_grey))));
        layOut();

        ImageView thumb = row(0).findViewById(R.id.item_thumb);
        // The task decodes on a background thread and delivers on the main looper
        for (int i = 0; i < 200 && thumb.getDrawable() instanceof AsyncDrawable; i++) {
            // Each pass sleeps 50 ms and then runs what the task posted, so the wait gives up
            // after 200 passes, about 10 seconds.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(thumb.getDrawable() instanceof AsyncDrawable);
        assertNotNull(((BitmapDrawable) thumb.getDrawable()).getBitmap());
    }

    @Test
    public void appendedPagesReportEveryNewRowAndFollowAnEmptyLoad() {
        // A list with only the folder, so that appending two photos must report exactly two
        // inserted rows.
        fragment.updateData(new ArrayList<>(Arrays.asList(folder)));
        assertEquals(2, inserted(fragment.getCurrentTab(), Arrays.asList(photoA, photoB)));

        // A tab grouping its files by date, first loaded with nothing
        TabInfo grouped = new TabInfo(2, 0, true, host);
        // An empty first load followed by an empty page must report nothing and add no rows.
        grouped.updateTabData(new ArrayList<>());
        assertEquals(0, inserted(grouped, new ArrayList<>()));
        photoA.groupTitle = "2020/01/02";
        photoB.groupTitle = "2020/01/03";
        // Each one-photo page with a new groupTitle grows the grouped adapter by two rows, one
        // more than the files appended.
        assertEquals(2, inserted(grouped, Arrays.asList(photoA)));
        assertEquals(2, inserted(grouped, Arrays.asList(photoB)));
    }

    /**
     * Appends a page and returns the rows the adapter reported inserted, which must be all it gained.
     */
    private static int inserted(TabInfo tab, List<FileInfo> page) {
        // The row count is taken before appending, so the check below compares the growth against
        // the sum of the insert notices.
        int before = tab.getAdapter().getItemCount();
        // A one-element array, because the anonymous observer can update it but cannot assign a
        // local variable.
        int[] reported = {0};
        // Only onItemRangeInserted is counted. An adapter that grew through notifyDataSetChanged
        // would report 0 and fail the assertion.
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                reported[0] += count;
            }
        };
        // The observer is registered just around appendData and removed at once, so a later call
        // on the same tab does not count twice.
        tab.getAdapter().registerAdapterDataObserver(observer);
        tab.appendData(new ArrayList<>(page));
        tab.getAdapter().unregisterAdapterDataObserver(observer);
        assertEquals(tab.getAdapter().getItemCount() - before, reported[0]);
        return reported[0];
    }

    private FileInfo info(String path, String title, int type, int icon) {
        FileInfo info = new FileInfo();
        info.path = path;
        info.title = title;
        // Every entry gets the same subtitle, the text the list-mode test expects.
        info.subtitle = "2020/01/02 10:00";
        info.type = type;
        info.defaultIconResourceId = icon;
        return info;
    }

    private RecyclerView layOut() {
        // Runs posted work such as adapter updates before layout.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = fragment.getCurrentTab().getRecyclerView();
        // A fixed 720x1280 box, so the RecyclerView creates holders for the few rows these tests
        // use.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition is null for a position that has not been laid out,
        // which is why layOut comes first.
        return fragment.getCurrentTab().getRecyclerView().findViewHolderForAdapterPosition(position).itemView;
    }

    private TextView title(int position) {
        return row(position).findViewById(R.id.item_title);
    }
}
