/*
 * Connects a camera frame provider to a ContentView, adds real-time segmentation as a frame
 * handler, and turns a shutter tap into a capture, a save to a temp file, and then the editor. The
 * provider and the view follow the activity lifecycle: the view resumes before the camera starts,
 * and the camera stops before the view pauses. Camera open errors are shown as a toast. The only
 * data handed to the editor is the saved file's path, carried as an intent extra.
 */
package my.photo.lab.app.free;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvotor.portra.listener.SimpleFileSaveListener;
import com.cyvotor.portra.view.ContentView;
import com.linecorp.kuru.service.listener.SimpleCameraListener;
import com.linecorp.kuru.service.provider.CameraFrameProvider;
import com.linecorp.kuru.service.segmentation.NalbiSegmentNet;
import com.linecorp.kuru.service.segmentation.NalbiSegmentation;

import java.io.File;
import java.io.IOException;

import my.photo.lab.app.free.provider.ContentProvider;

/**
 * Camera screen: live preview with segmentation; the shutter opens the editor with the capture.
 */
public class MainActivity extends AppCompatActivity {

    private ContentView mContentView;
    private CameraFrameProvider mProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mContentView = (ContentView) findViewById(R.id.cameraView);
        mProvider = new CameraFrameProvider();
        mProvider.setCameraListener(new SimpleCameraListener() {
            @Override
            public void onCameraOpenError(Exception e) {
                // Posted through runOnUiThread because a Toast needs the UI thread, and the thread
                // the callback runs on is up to the provider.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "Cannot open the camera.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        mContentView.setFrameProvider(mProvider);
        mContentView.addFrameHandler(new NalbiSegmentation(NalbiSegmentNet.NET_TYPE_REALTIME_5));

        findViewById(R.id.btn_shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContentView.capture(new ContentView.ContentCaptureListener() {
                    @Override
                    public void onCapture(Bitmap bitmap) {
                        savePicture(bitmap);
                    }
                });
            }
        });
    }

    private void savePicture(Bitmap bitmap) {
        File file;
        try {
            file = ContentProvider.createTempImageFile();
        } catch (IOException e) {
            // If the file cannot be created, the flow ends here with a toast and the editor never
            // opens.
            Toast.makeText(this, "Cannot save the picture.", Toast.LENGTH_SHORT).show();
            return;
        }
        ContentProvider.saveBitmap(file.getAbsolutePath(), bitmap, new SimpleFileSaveListener() {
            @Override
            public void onFileSaved(boolean isSuccess, File file) {
                // The editor receives only the saved file's absolute path.
                Intent intent = new Intent(MainActivity.this, EditorActivity.class);
                intent.putExtra(EditorActivity.EXTRA_PHOTO_PATH, file.getAbsolutePath());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view resumes before frames start arriving; onPause reverses the order, so the
        // provider stops feeding a view that is still running.
        mContentView.onResume();
        mProvider.start();
    }

    @Override
    protected void onPause() {
        mProvider.stop();
        mContentView.onPause();
        super.onPause();
    }
}
