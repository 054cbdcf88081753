/*
 * Checks that My Creations lists only the saved photos, sorted by last-modified time with the
 * newest first, and that tapping a photo hands it to the share screen. Before each test the host
 * is started. The test then empties the photo folder and writes three small PNGs with chosen
 * timestamps, plus one text file. It reaches the creations screen by building it from the intent
 * that Home starts.
 */
package my.photo.lab.app.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import my.photo.lab.app.free.provider.ContentProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreationTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /**
     * Writes an 8x10 PNG into a new file from ContentProvider's photo-file factory. The
     * modification time, in milliseconds, is set only after the stream is closed, so the write
     * cannot change it afterwards.
     */
    private static File savePhoto(long modified) throws Exception {
        File photo = ContentProvider.createPhotoImageFile();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        photo.setLastModified(modified);
        Thread.sleep(2);
        return photo;
    }

    @Test
    public void myCreationsListsSavedPhotosNewestFirstAndSharesTheTappedOne() throws Exception {
        // The photo folder is found as the parent of a freshly made file. Every file already in it
        // is deleted, so the adapter can only count what this test writes.
        File dir = ContentProvider.createPhotoImageFile().getParentFile();
        for (File old : dir.listFiles()) {
            old.delete();
        }
        // The photos are saved out of order (1e9, then 3e9, then 2e9 ms), so the expected
        // newest-first order can only come from the modification times, not from the order the
        // files were created.
        File older = savePhoto(1_000_000_000L);
        File newest = savePhoto(3_000_000_000L);
        File middle = savePhoto(2_000_000_000L);
        // A non-image file in the same folder; the count of 3 below requires the list to leave it
        // out.
        new File(dir, "notes.txt").createNewFile();

        HomeScreenActivity home = Host.launchHome();
        home.findViewById(R.id.ivCreation).performClick();
        // The click may start the next activity later, so the test polls for the intent before
        // building My_Creation_Activity from that same intent.
        Host.waitUntil("my creations opened", () -> shadowOf(home).peekNextStartedActivity() != null);
        My_Creation_Activity creations = Robolectric.buildActivity(My_Creation_Activity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        GridView grid = creations.findViewById(R.id.creation_gridView);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(Arrays.asList(newest, middle, older), Arrays.asList(grid.getAdapter().getItem(0),
                grid.getAdapter().getItem(1), grid.getAdapter().getItem(2)));
        // Sorted, position 1 is the middle photo. The click must set EditorActivity.photoDestFile
        // to that file and start ShareActivity.
        grid.performItemClick(null, 1, 1);
        assertEquals(middle, EditorActivity.photoDestFile);
        assertEquals(ShareActivity.class.getName(), shadowOf(creations).getNextStartedActivity().getComponent().getClassName());
    }
}
