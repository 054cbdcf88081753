/*
 * Tests the camera screen: opening it from Home, running the preview with segmentation, and taking
 * a photo that reaches the editor as a PNG file. It also covers reporting a camera that fails to
 * open and freeing every GL program when the surface goes away. Two shadows are applied per test
 * through @Config: one makes Camera.open throw, the other counts GL programs. playSurface runs the
 * surface-created and surface-changed callbacks on the view's GL thread and waits for them.
 */
package my.photo.lab.app.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.opengl.GLES20;

import com.cyvotor.portra.view.ContentView;
import com.linecorp.kuru.service.provider.CameraFrameProvider;
import com.linecorp.kuru.service.segmentation.NalbiSegmentation;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowToast;

/** The camera screen from Home's camera button. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every open call throws, so the screen's error path runs.
     */
    @Implements(Camera.class)
    public static class ShadowBrokenCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** Counts the GL programs made and not yet deleted. */
    @Implements(GLES20.class)
    public static class ShadowCountedPrograms extends ShadowGLES20 {
        /**
         * A static counter that the test zeroes before use, raised by each create and lowered by
         * each delete.
         */
        static int live;

        @Implementation
        protected static int glCreateProgram() {
            live++;
            // The program id itself still comes from ShadowGLES20.
            return ShadowGLES20.glCreateProgram();
        }

        @Implementation
        protected static void glDeleteProgram(int program) {
            // Only lowers the count; the program is not passed on to ShadowGLES20.
            live--;
        }
    }

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void cameraButtonPreviewsAndShutterOpensEditorWithPng() throws Exception {
        // The camera permission is granted up front, so no permission request takes part in the
        // flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HomeScreenActivity home = Host.launchHome();
        home.findViewById(R.id.ivCamera).performClick();
        Host.waitUntil("camera screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        ContentView view = main.findViewById(R.id.cameraView);
        playSurface(view);
        CameraFrameProvider provider = (CameraFrameProvider) view.getFrameProvider();
        assertTrue(provider.isRunning());
        // The provider's camera is a private field, so it is read by reflection to check that its
        // shadow is previewing.
        Field camera = CameraFrameProvider.class.getDeclaredField("mCamera");
        camera.setAccessible(true);
        assertTrue(shadowOf((Camera) camera.get(provider)).isPreviewing());
        // The first frame handler on the view must be the segmentation step.
        assertTrue(view.mFrameHandlers.get(0) instanceof NalbiSegmentation);

        main.findViewById(R.id.btn_shutter).performClick();
        Host.waitUntil("editor", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives a file path extra, and that file must begin with the PNG signature
        // bytes.
        File photo = new File(editor.getStringExtra(EditorActivity.EXTRA_PHOTO_PATH));
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'},
                Arrays.copyOf(Files.readAllBytes(photo.toPath()), 4));
    }

    @Test
    @Config(shadows = ShadowBrokenCamera.class)
    public void cameraThatFailsToOpenTellsTheUser() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        playSurface(main.findViewById(R.id.cameraView));
        Host.waitUntil("toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Cannot open the camera.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = ShadowCountedPrograms.class)
    public void surfaceTurnedThenGoneLeavesNoProgram() throws Exception {
        // Zeroed because the counter is static.
        ShadowCountedPrograms.live = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContentView view = main.findViewById(R.id.cameraView);
        playSurface(view);
        // A second size change and then a destroy must leave creates and deletes balanced.
        view.onSurfaceChanged(null, 1280, 720);
        view.surfaceDestroyed(view.getHolder());
        assertEquals(0, ShadowCountedPrograms.live);
    }

    /** The host's part: the surface callbacks, on the view's GL thread. */
    private static void playSurface(ContentView view) throws InterruptedException {
        // The latch lets the test thread wait up to 10 s for the GL thread to run both callbacks.
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(() -> {
            view.onSurfaceCreated(null, null);
            view.onSurfaceChanged(null, 720, 1280);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
