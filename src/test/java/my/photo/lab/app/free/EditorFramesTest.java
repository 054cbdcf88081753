package my.photo.lab.app.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.cyvotor.portra.view.OpacitySeekBar;
import com.cyvotor.portra.view.ScaleSeekBar;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** Swipes step the frames round, a tap toggles the sliders, a released slider reaches the engine. */
public class EditorFramesTest extends EditorHost {

    @Test
    public void swipesStepFramesAndSlidersReachTheRenderer() throws Exception {
        EditorActivity editor = openEditor();
        View surface = editor.findViewById(R.id.surfaceView);
        TextView label = editor.findViewById(R.id.notificationLabelView);

        // Up from the first frame wraps to the last; down from the last wraps to the first.
        touch(surface, 200, 400, 200, 100);
        assertEquals("Green", label.getText().toString());
        touch(surface, 200, 100, 200, 400);
        assertEquals("Red", label.getText().toString());

        // A tap shows the slider panel, the next one hides it.
        View panel = editor.findViewById(R.id.seek_bar_layout);
        touch(surface, 200, 250, 200, 250);
        Host.waitUntil("panel shown", () -> panel.getVisibility() == View.VISIBLE && panel.getAlpha() == 1f);
        touch(surface, 200, 250, 200, 250);
        Host.waitUntil("panel hidden", () -> panel.getVisibility() == View.GONE);
        touch(surface, 200, 250, 200, 250);
        ScaleSeekBar scale = editor.findViewById(R.id.scale_seek_bar);
        OpacitySeekBar opacity = editor.findViewById(R.id.opacity_seek_bar);
        Host.waitUntil("panel laid out", () -> scale.getWidth() > 0);

        // Releasing a slider hands both values to the engine.
        nodeCalls.clear();
        touch(scale, scale.getWidth() * 0.9f, scale.getHeight() / 2f, scale.getWidth() * 0.9f, scale.getHeight() / 2f);
        assertTrue(scale.getProgress() > 35);
        Host.waitUntil("renderer values", () -> nodeCalls.size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("scale " + scale.getSeekScaleValue(), "opacity 0.35")),
                new HashSet<>(nodeCalls));
    }
}
