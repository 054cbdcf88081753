/*
 * Base class for the editor tests. It starts the host before each test, writes a blank photo,
 * opens the editor from Home and drives the GL surface's callbacks by hand, and sends synthetic
 * touches to views. Its shadows replace the engine's tag-node setters, the media scanner,
 * ViewSwitcher's next view and ImageView's URI decoding. The node and scanner shadows record into
 * nodeCalls and scanned, which the subclasses assert on. Both lists are static, so startHost
 * empties them before every test.
 */
package my.photo.lab.app.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.cyvotor.portra.adapter.ContentAdapter;
import com.cyvotor.portra.render.NodeRenderer;
import com.cyvotor.portra.view.ContentView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowViewAnimator;

/** The host's part for the editor tests: launch to Home, the GL callbacks, touches, the scanner. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EditorHost.EngineNodes.class, EditorHost.Scanner.class, EditorHost.Switcher.class,
        EditorHost.ImageUris.class})
public abstract class EditorHost {

    /** The engine's tag node calls, as "scale 1.5" / "opacity 0.35". */
    static final List<String> nodeCalls = Collections.synchronizedList(new ArrayList<String>());
    // Paths handed to the scanner shadow, in call order. Its size also numbers the media Uri that
    // each scan reports.
    static final List<String> scanned = Collections.synchronizedList(new ArrayList<String>());

    // Set in startHost; subclasses use it for preferences, cache files, permissions and system
    // services.
    Application app;

    @Before
    public void startHost() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // Both lists are static and the shadows may have filled them in an earlier test, so they
        // start empty here.
        nodeCalls.clear();
        scanned.clear();
    }

    // Writes an all-black RGB image of the given size as a PNG. Every call overwrites the same
    // picked.png in the cache folder.
    File photo(int width, int height) throws Exception {
        File file = new File(app.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Home opens the editor on a photo; the host brings up the surface once the first filter is asked. */
    EditorActivity openEditor() throws Exception {
        HomeScreenActivity home = Host.launchHome();
        // 400x500 already has the 4:5 shape that the crop and the frames use.
        home.startEditorActivity(photo(400, 500).getPath());
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Selection 0 shows that the activity has asked for the first filter. After that the
        // surface callbacks are called by hand, in the order a GL surface gives them: created,
        // then changed to the view's laid-out size, then one frame.
        Host.waitUntil("first filter asked", () -> strip(editor).getSelectionPosition() == 0);
        ContentView view = editor.findViewById(R.id.surfaceView);
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        view.onDrawFrame(null);
        // The editor is ready when the frame switcher shows a Glide bitmap and the loading wrapper
        // is GONE.
        Host.waitUntil("first filter loaded", () -> frameShown(editor)
                && editor.findViewById(R.id.loadWrapperView).getVisibility() == View.GONE);
        return editor;
    }

    static ContentAdapter strip(EditorActivity editor) {
        // The strip is the RecyclerView's adapter cast to ContentAdapter; any other adapter type
        // fails with a ClassCastException.
        return (ContentAdapter) ((RecyclerView) editor.findViewById(R.id.recyclerViewContent)).getAdapter();
    }

    static boolean frameShown(EditorActivity editor) {
        ImageSwitcher switcher = editor.findViewById(R.id.frameImageSwitcher);
        // A frame counts as shown only when the current child's drawable is a GlideBitmapDrawable,
        // so any other drawable, such as one set from a URI or an APNG, does not count.
        return ((ImageView) switcher.getCurrentView()).getDrawable() instanceof GlideBitmapDrawable;
    }

    /** A finger from (x1, y1) to (x2, y2) in 20 ms: a tap when both are the same, else a fling. */
    static void touch(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // A tap sends no MOVE, so no movement is seen. A fling moves through the midpoint 10 ms
        // in: for example, (100,250) to (350,250) passes (225,250). The UP event lands at 20 ms.
        if (x1 != x2 || y1 != y2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** The engine's side of NodeRenderer. */
    @Implements(value = NodeRenderer.class, isInAndroidSdk = false)
    public static class EngineNodes {
        @Implementation
        protected static void nativeSetTagNodeScale(long handle, float scale) {
            // The handle is ignored. The value is formatted with Java's float toString, so 0.35f
            // is recorded as "opacity 0.35".
            nodeCalls.add("scale " + scale);
        }

        @Implementation
        protected static void nativeSetTagNodeOpacity(long handle, float opacity) {
            nodeCalls.add("opacity " + opacity);
        }
    }

    /** ViewSwitcher's next view: Robolectric's ViewAnimator keeps its own displayed child. */
    @Implements(ViewSwitcher.class)
    public static class Switcher extends ShadowViewAnimator {
        @RealObject
        ViewSwitcher realSwitcher;

        @Implementation
        protected View getNextView() {
            // Returns the child that is not displayed: displayed child 0 gives child 1, any other
            // index gives child 0. This covers the two children a ViewSwitcher holds.
            return realSwitcher.getChildAt(getDisplayedChild() == 0 ? 1 : 0);
        }
    }

    /** ImageView.setImageURI's decoding, which Robolectric's legacy graphics lacks on SDK 35. */
    @Implements(ImageView.class)
    public static class ImageUris extends ShadowView {
        @RealObject
        ImageView realImage;

        @Implementation
        protected Drawable getDrawableFromUri(Uri uri) throws IOException {
            try (InputStream in = realImage.getContext().getContentResolver().openInputStream(uri)) {
                // Opens the Uri through the context's content resolver, decodes the bitmap and
                // wraps it with the view's resources. The stream is closed once decoding ends.
                return new BitmapDrawable(realImage.getResources(), BitmapFactory.decodeStream(in));
            }
        }
    }

    /** The system's media scanner: reports each file scanned with a media Uri. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Each path is recorded before its callback, so the Uri's number is the path's 1-based
            // position: the first scan reports .../media/1. The callback runs at once on the
            // caller's thread, and the MIME types are ignored.
            for (String path : paths) {
                scanned.add(path);
                callback.onScanCompleted(path, Uri.parse("content://media/external/images/media/" + scanned.size()));
            }
        }
    }
}
