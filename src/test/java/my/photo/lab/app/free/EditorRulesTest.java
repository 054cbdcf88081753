/*
 * Checks the rules beneath the editor directly. The first test covers which cached filters survive
 * the merge of the content JSON and the country JSON. The others cover how version strings
 * compare, that a half-length archive makes the unzip report failure and leave no folder, and that
 * swiping past either end of the filter strip wraps around. Only the swipe test opens the editor;
 * the others call PreferenceManager, ContentProvider, VersionUtils and FileHelper directly.
 */
package my.photo.lab.app.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cyvotor.portra.core.FileHelper;
import com.cyvotor.portra.core.PreferenceManager;
import com.cyvotor.portra.model.ContentBase;
import com.cyvotor.portra.utils.VersionUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import my.photo.lab.app.free.provider.ContentProvider;
import org.junit.Test;

/** The rules under the editor: the merge list, version comparison, the filter swipes' wraparound. */
public class EditorRulesTest extends EditorHost {

    @Test
    public void mergeListKeepsPublishedAndroidFiltersWithinVersionBoundsByOrder() {
        // The app is version 1.0.
        PreferenceManager.setCacheContentJSON(app, ("{'filters':{"
                + "'a':{'status':'publish','maximumVersion':'1.0','name':'x','filePath':'a.zip'},"
                + "'b':{'status':'publish','maximumVersion':'0.9'},"
                + "'c':{'status':'publish','minimumVersion':'1.0.1'},"
                + "'d':{'status':'draft'},'e':{'status':'publish'},'f':{'status':'publish'},"
                + "'h':{'status':'publish','minimumVersion':'1'},'i':{'status':'publish'}}}").replace('\'', '"'));
        // Single quotes are turned into double quotes afterwards, which keeps the literals
        // readable. Keys set in both JSONs show where each merged field comes from.
        PreferenceManager.setCacheCountryJSON(app, "us", ("{'filters':{"
                + "'h':{'name':'H','status':'publish','platform':'android','order':9},"
                + "'a':{'name':'A','status':'publish','platform':'android','order':3,'updateTimeStamp':5},"
                + "'b':{'status':'publish','platform':'android','order':1},"
                + "'c':{'status':'publish','platform':'all','order':2},"
                + "'d':{'status':'publish','platform':'android','order':0},"
                + "'e':{'status':'publish','platform':'ios','order':5},"
                + "'f':{'status':'draft','platform':'android','order':4},"
                + "'g':{'status':'publish','platform':'android','order':7},"
                + "'i':{'name':'I','status':'publish','platform':'all','order':6}}}").replace('\'', '"'));
        ContentProvider provider = ContentProvider.getInstance(app);
        provider.cacheLoad("us");
        List<String> kept = new ArrayList<>();
        for (ContentBase content : provider.getContentMergeList()) {
            kept.add(content.getUid() + " " + content.getName());
        }
        // Trace against version 1.0. b is dropped because its maximum, 0.9, is below 1.0. c needs
        // at least 1.0.1. d is a draft in the content JSON and f is a draft in the country JSON. e
        // is ios-only. g has no content entry. That leaves a, i and h, ordered by country order 3,
        // 6, 9. h's minimum "1" compares equal to 1.0, so h stays. a's name comes from the country
        // entry, not "x".
        assertEquals(Arrays.asList("a A", "i I", "h H"), kept);
        ContentBase a = provider.getContentMergeList().get(0);
        // The file path comes from the content entry and the update timestamp from the country
        // entry.
        assertEquals("a.zip", a.getFilePath());
        assertEquals(5, a.getUpdateTimeStamp());
    }

    @Test
    public void versionsCompareByNumericParts() {
        assertEquals(0, VersionUtils.compareTo("1.0", "1"));
        // Parts compare as numbers, not text: 2 < 10, so 1.2 < 1.10. Missing parts count as zero,
        // so 1.0 equals 1 and 1.0.1 is greater than 1.0.
        assertEquals(-1, VersionUtils.compareTo("1.2", "1.10"));
        assertEquals(1, VersionUtils.compareTo("2", "1.9.9"));
        assertEquals(1, VersionUtils.compareTo("1.0.1", "1.0"));
        assertEquals(-1, VersionUtils.compareTo("0.9", "1.0"));
    }

    /** A download cut short: the unzip ends, reports failure and leaves no folder. */
    @Test
    public void truncatedFilterArchiveFailsAndLeavesNothing() throws Exception {
        byte[] zip = Files.readAllBytes(Paths.get("stubs/firebase/storage/filters/sepia.zip"));
        File part = new File(app.getCacheDir(), "part.zip");
        // Keeps only the first half of a real archive from the storage stubs, read by a path
        // relative to the working folder.
        Files.write(part.toPath(), Arrays.copyOf(zip, zip.length / 2));
        File dir = new File(app.getCacheDir(), "part");
        // The unzip runs on another thread with a 10 s bound, so an unzip that hangs fails the
        // test with a timeout instead of blocking it.
        Future<Boolean> unzip = Executors.newSingleThreadExecutor().submit(() -> FileHelper.unzip(part.getPath(), dir.getPath()));
        assertFalse(unzip.get(10, TimeUnit.SECONDS));
        assertFalse(dir.exists());
    }

    @Test
    public void filterSwipesWrapAround() throws Exception {
        EditorActivity editor = openEditor();
        // Right from the first filter goes to the last, left from the last back to the first.
        touch(editor.findViewById(R.id.surfaceView), 100, 250, 350, 250);
        assertEquals(3, strip(editor).getSelectionPosition());
        touch(editor.findViewById(R.id.surfaceView), 350, 250, 100, 250);
        assertEquals(0, strip(editor).getSelectionPosition());
    }
}
