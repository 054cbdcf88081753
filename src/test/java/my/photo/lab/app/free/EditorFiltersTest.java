/*
 * Drives the editor's filter strip against the storage stubs and a shadowed engine. The first test
 * covers a built-in filter loaded at open, a filter that is downloaded and unzipped and then
 * loaded, a swipe to the next filter, and a filter whose archive is missing. The second test
 * replaces the engine's native create, release, load and texture calls with shadows. These record
 * handles still alive in live and per-frame work in drawn. With them the test checks that a
 * rotated-then-destroyed surface leaves nothing allocated, and that a recreated surface uploads
 * the photo and loads the filter again. The shadows share the static lists and the counter made
 * with the test methods.
 */
package my.photo.lab.app.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvotor.portra.adapter.ContentAdapter;
import com.cyvotor.portra.core.PreferenceManager;
import com.cyvotor.portra.view.ContentView;
import com.linecorp.kuru.KuruEngine;
import com.linecorp.kuru.service.KuruContentView;
import com.linecorp.kuru.service.provider.ImageFrameProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import my.photo.lab.app.free.provider.ContentProvider;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.ShadowKuruContents;

/** The filter strip, loading a built-in filter, downloading one, a missing one. */
public class EditorFiltersTest extends EditorHost {

    @Test
    public void stripLoadsBuiltInDownloadsAndReportsMissing() throws Exception {
        // openEditor returns only after the first filter has loaded, so the label and the coach
        // preference can be checked at once.
        EditorActivity editor = openEditor();
        ContentAdapter strip = strip(editor);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < strip.getItemCount(); i++) {
            names.add(strip.getFilterContent(i).getName());
        }
        assertEquals(Arrays.asList("01_Mono", "02_Sepia", "03_Vintage", "04_Neon"), names);

        // Mono is built in: loaded once the engine reports it.
        TextView label = editor.findViewById(R.id.notificationLabelView);
        assertEquals("01_Mono", label.getText().toString());
        // Once the first filter has loaded, the editor coach APNG preference must read false.
        assertFalse(PreferenceManager.getVisibleOfEditorCoachAPNG(app));

        // Sepia is only in Storage and new.
        RecyclerView rows = editor.findViewById(R.id.recyclerViewContent);
        View sepia = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, sepia.findViewById(R.id.newIconView).getVisibility());
        // Sepia's folder must not exist before the click, so the later metadata.json proves that
        // the download and the unzip both happened.
        File sepiaDir = ContentProvider.getInstance(app).getFilterDir("sepia", false);
        assertFalse(sepiaDir.exists());
        // The click must clear the new badge, mark sepia as active content and show the progress
        // bar while the download runs.
        sepia.performClick();
        assertEquals(View.GONE, sepia.findViewById(R.id.newIconView).getVisibility());
        assertTrue(PreferenceManager.isActiveContent(app, "sepia"));
        assertEquals(View.VISIBLE, sepia.findViewById(R.id.downloadProgressBar).getVisibility());
        // The download counts as done only when metadata.json exists and the progress bar is
        // INVISIBLE. GONE would not match.
        Host.waitUntil("Sepia unzipped", () -> new File(sepiaDir, "metadata.json").isFile()
                && sepia.findViewById(R.id.downloadProgressBar).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, sepia.findViewById(R.id.downloadImageView).getVisibility());
        // The view now holds Sepia: its next frame is the first one drawn with it.
        ContentView surface = editor.findViewById(R.id.surfaceView);
        // nodeCalls is cleared so that only this frame's calls count: the first frame drawn with a
        // newly held filter sets the scale and the opacity, which gives exactly two calls.
        nodeCalls.clear();
        surface.onDrawFrame(null);
        Host.waitUntil("pre-render values " + nodeCalls, () -> nodeCalls.size() == 2);
        // loaded() requires both the label text and the loading dialog to be closed.
        Host.waitUntil("Sepia loaded", () -> loaded(label, "02_Sepia"));

        // A swipe to the left selects Vintage, loaded with the frames drawn after its download.
        touch(surface, 350, 250, 100, 250);
        assertEquals(2, strip(editor).getSelectionPosition());
        // Frames are drawn inside the wait because Vintage loads only on a frame drawn after its
        // download has finished. A single frame drawn right away could come too early.
        Host.waitUntil("Vintage loaded", () -> {
            surface.onDrawFrame(null);
            return loaded(label, "03_Vintage");
        });

        // Neon's object is missing from Storage.
        View neon = rows.findViewHolderForAdapterPosition(3).itemView;
        // The storage stubs have no archive for Neon, so the download fails: a toast appears, the
        // download icon stays visible and no folder is left behind.
        neon.performClick();
        Host.waitUntil("failure toast", () -> ShadowToast.getLatestToast() != null);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, neon.findViewById(R.id.downloadImageView).getVisibility());
        assertFalse(ContentProvider.getInstance(app).getFilterDir("neon", false).exists());
    }

    @Test
    @Config(shadows = {Renderers.class, Engines.class, Textures.class})
    public void surfaceTurnedThenMadeAgainLeavesNoHandleAndShowsTheFilteredPhoto() throws Exception {
        // live is static and outlives earlier tests, so it is emptied before the editor creates
        // any handle.
        live.clear();
        EditorActivity editor = openEditor();
        ContentView surface = editor.findViewById(R.id.surfaceView);
        // Turned, then gone: nothing made for either size is left.
        surface.onSurfaceChanged(null, surface.getHeight(), surface.getWidth());
        surface.onDrawFrame(null);
        surface.surfaceDestroyed(surface.getHolder());
        // Each engine and renderer handle created so far must have been released, and the view
        // must hold no touch listeners.
        assertEquals(Collections.emptyList(), live);
        assertEquals(Collections.emptyList(), surface.mTouchListeners);

        // Back from the background: the new surface uploads the photo and loads the filter again.
        drawn.clear();
        // The surface is recreated at its original size. Its first frame must upload the photo
        // texture and then load content into the renderer handle the view now holds, in that
        // order.
        surface.onSurfaceCreated(null, null);
        surface.onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
        surface.onDrawFrame(null);
        assertEquals(Arrays.asList("upload", "load " + surface.getContentRendererHandle()), drawn);
    }

    /** The filter's name is shown and the loading indicator is gone. */
    private static boolean loaded(TextView label, String name) {
        return name.equals(label.getText().toString()) && !ShadowDialog.getLatestDialog().isShowing();
    }

    /** The engine's handles not yet released, as "engine 1", "renderer 2"; and what frames drew into. */
    static final List<String> live = Collections.synchronizedList(new ArrayList<String>());
    /**
     * drawn records "upload" for each texture creation and "load <handle>" for each content load,
     * in call order.
     */
    static final List<String> drawn = Collections.synchronizedList(new ArrayList<String>());
    /**
     * One counter serves both engines and renderers, so each handle number is unique across both
     * kinds (for example "engine 1", then "renderer 2"). It is never reset, so the numbers keep
     * growing across tests.
     */
    static long made;

    @Implements(value = KuruContentView.class, isInAndroidSdk = false)
    public static class Renderers extends ShadowKuruContents {
        @Implementation
        protected static long nativeCreateContentRenderer() {
            // The counter is pre-incremented: with made at 0, the first call records "renderer 1"
            // and returns 1.
            live.add("renderer " + ++made);
            return made;
        }

        @Implementation
        protected static void nativeReleaseContentRenderer(long handle) {
            // Removal is by string, so releasing an unknown or already released handle leaves the
            // list unchanged.
            live.remove("renderer " + handle);
        }

        @Implementation
        protected static void nativeLoadContent(long handle, int index) {
            // The content index is ignored; only the handle is checked, against
            // getContentRendererHandle().
            drawn.add("load " + handle);
        }
    }

    @Implements(value = KuruEngine.class, isInAndroidSdk = false)
    public static class Engines {
        @Implementation
        protected static long createEngine() {
            live.add("engine " + ++made);
            return made;
        }

        @Implementation
        protected static void internalRelease(long handle) {
            live.remove("engine " + handle);
        }
    }

    @Implements(value = ImageFrameProvider.class, isInAndroidSdk = false)
    public static class Textures {
        @Implementation
        protected static long nativeCreateTexture(int width, int height, byte[] data) {
            // Returns 0 as the texture id; the check only needs the upload to be recorded.
            drawn.add("upload");
            return 0;
        }
    }
}
