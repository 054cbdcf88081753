/*
 * Runs the editor's save-and-share flow on a tall screen. The photo area must match the frame
 * switcher's size. The saved PNG must be 4:5 with the frame drawn over the whole capture. A
 * repeated save with no change must reuse the file, while a change must produce a new one. The
 * share screen is then built from the editor's intent. Its share button must scan the saved file
 * and start a send chooser, and back must return Home with CLEAR_TOP. Finally, back in the editor
 * must ask before closing.
 */
package my.photo.lab.app.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import com.github.sahasbhop.apngview.ApngDrawable;
import com.github.sahasbhop.apngview.ApngImageLoader;
import com.github.sahasbhop.apngview.assist.ApngListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Save the render with the frame, share it, back from share, back from the editor. */
public class EditorSaveShareTest extends EditorHost {

    /** On a screen taller than 4:5 the photo area keeps the crop's and the frames' 4:5 shape. */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void saveSharesAndGoesBack() throws Exception {
        EditorActivity editor = openEditor();
        View surface = editor.findViewById(R.id.surfaceView);
        View switcher = editor.findViewById(R.id.frameImageSwitcher);
        // The surface and the frame switcher must have the same size so the frame overlay lines up
        // with the render.
        assertEquals(surface.getWidth(), switcher.getWidth());
        assertEquals(surface.getHeight(), switcher.getHeight());
        // The coach tooltip still plays in the frame's view: the save takes the selected frame.
        ApngImageLoader.getInstance().displayApng("assets://APNG/tooltip.png", (ImageView) ((ImageSwitcher) switcher).getCurrentView(),
                new ApngImageLoader.ApngConfig(1, true, false), new ApngListener() {
                    @Override
                    public void onAnimationEnd(ApngDrawable drawable) {
                    }
                });
        ImageButton save = editor.findViewById(R.id.btnSave);
        save.performClick();
        Host.waitUntil("share", () -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent shareIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), shareIntent.getComponent().getClassName());
        // photoDestFile is static and is set by the save, so it is read right after the share
        // activity starts.
        File saved = EditorActivity.photoDestFile;
        assertEquals("Photo Lab", saved.getParentFile().getName());
        BufferedImage png = ImageIO.read(saved);
        // The height must be within 1 px of width*5/4; for example, width 360 gives 450.
        assertEquals(png.getWidth() * 5 / 4f, png.getHeight(), 1);
        // Legacy graphics record the drawing: the frame stretched over the whole capture.
        assertTrue(shadowOf(EditorActivity.overayBitmap).getDescription()
                .contains("at (0.0,0.0) with height=" + (float) png.getHeight() + " and width=" + (float) png.getWidth()));
        // Save disables itself after a capture until something changes.
        assertFalse(save.isEnabled());
        // The file count lets the unchanged second save prove that it writes no new file.
        int files = saved.getParentFile().list().length;

        // Nothing changed: the saved file is reused.
        save.performClick();
        // Idling the main looper runs any posted work before checking that nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(files, saved.getParentFile().list().length);

        // A change (the next frame) makes the next save capture again.
        touch(editor.findViewById(R.id.surfaceView), 200, 100, 200, 400);
        assertTrue(save.isEnabled());
        // The save waits for the new frame to show so that the capture includes it.
        Host.waitUntil("frame", () -> frameShown(editor));
        save.performClick();
        Host.waitUntil("second share", () -> shadowOf(editor).peekNextStartedActivity() != null);
        assertEquals(files + 1, saved.getParentFile().list().length);
        shareIntent = shadowOf(editor).getNextStartedActivity();
        saved = EditorActivity.photoDestFile;

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();
        assertNotNull(((ImageView) share.findViewById(R.id.iv_image)).getDrawable());
        share.findViewById(R.id.btnShare).performClick();
        // Share must scan exactly one path, the latest saved file.
        assertEquals(Collections.singletonList(saved.getPath()), scanned);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT; its EXTRA_STREAM must carry the image
        // Uri.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        share.onBackPressed();
        Host.waitUntil("home", () -> shadowOf(share).peekNextStartedActivity() != null);
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP brings back the existing Home and drops the activities above it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Back in the editor asks first: No stays, Yes leaves.
        editor.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        // No dismisses the dialog and leaves the editor open.
        ask.findViewById(R.id.txtNo).performClick();
        assertFalse(ask.isShowing());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtYes).performClick();
        // Yes must finish the editor; the wait covers a finish that happens later.
        Host.waitUntil("editor closed", editor::isFinishing);
    }
}
