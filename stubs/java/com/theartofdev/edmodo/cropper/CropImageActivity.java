/*
 * Decodes the image at the Intent's data Uri twice: once for display and again when Crop is
 * pressed. Without aspect extras, the ratio defaults to the image's own width and height, so the
 * whole image is kept. The activity finishes with RESULT_OK and a file Uri, or with code 204 and
 * the exception, as CropImage expects.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Stand-in for the cropper library's CropImageActivity: shows the picked image; its Crop button
 * writes the largest centred region of the asked aspect ratio, in the asked format, to a cache
 * file and returns that file's Uri, or the error code with the exception.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        try {
            image.setImageBitmap(decode());
        } catch (Exception e) {
            // Left empty: the Crop button reports the error.
        }
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        layout.addView(crop);
        setContentView(layout);
    }

    private void crop() {
        Intent result = new Intent();
        try {
            Bitmap source = decode();
            int width = source.getWidth();
            int height = source.getHeight();
            int aspectX = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_X, width);
            int aspectY = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_Y, height);
            int cropWidth = Math.min(width, height * aspectX / aspectY);
            int cropHeight = Math.min(height, cropWidth * aspectY / aspectX);
            Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                    cropWidth, cropHeight);
            Bitmap.CompressFormat format = (Bitmap.CompressFormat) getIntent().getSerializableExtra(CropImage.EXTRA_FORMAT);
            File file = File.createTempFile("cropped", "." + format.name().toLowerCase(Locale.ROOT), getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(format, 100, out);
            }
            setResult(RESULT_OK, result.putExtra(CropImage.EXTRA_URI, Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result.putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }

    private Bitmap decode() throws IOException {
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Cannot decode " + getIntent().getData());
            }
            return bitmap;
        }
    }
}
