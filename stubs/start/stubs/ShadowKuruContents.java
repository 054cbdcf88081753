package stubs;

import com.linecorp.kuru.service.KuruContentView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Stand-in for the render engine's native KuruContentView.nativeAddContents (libkuru-service,
 * which cannot be had): like the engine, it gives each content folder added the next index, 0, 1,
 * 2, ... The engine's other natives stay no-ops (instrumentedPackages in robolectric.properties,
 * where this shadow is registered for the tests and the start).
 */
@Implements(value = KuruContentView.class, isInAndroidSdk = false)
public class ShadowKuruContents extends ShadowGLSurfaceView {

    private static int added;

    @Implementation
    protected static synchronized int nativeAddContents(String[] paths) {
        return added++;
    }
}
