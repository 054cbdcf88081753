/*
 * Lists the .png files in the folder the editor saves to, sorts them by modification time, and
 * shows them in a grid of fixed-height thumbnails decoded at reduced size. A tap passes the chosen
 * file to ShareActivity through the static EditorActivity.photoDestFile field rather than an
 * intent extra, so that field has to be set before the activity starts. The list is built once in
 * onCreate and is not refreshed.
 */
package my.photo.lab.app.free;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import my.photo.lab.app.free.provider.ContentProvider;

/**
 * The PNGs saved in the Photo Lab folder, newest first; a tap shows one in ShareActivity.
 */
public class My_Creation_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        // The folder the editor saves into.
        File[] files = ContentProvider.createPhotoImageFile().getParentFile().listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // The suffix test is case-sensitive, so a file ending in .PNG is left out.
                return file.getName().endsWith(".png");
            }
        });
        // listFiles returns null when the folder is missing or cannot be read; that case becomes
        // an empty grid.
        final List<File> photos = files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
        Collections.sort(photos, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // The arguments are swapped to sort newest first; Long.compare avoids the overflow
                // that subtracting timestamps could cause.
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });

        GridView gridView = (GridView) findViewById(R.id.creation_gridView);
        gridView.setAdapter(new ArrayAdapter<File>(this, 0, photos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(My_Creation_Activity.this);
                    // The height 360 is in raw pixels, not dp, so the cells look smaller on denser
                    // screens.
                    imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 360));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 4 decodes a quarter of each dimension, a sixteenth of the pixels;
                // for example, 2000x3000 becomes 500x750.
                options.inSampleSize = 4;
                imageView.setImageBitmap(BitmapFactory.decodeFile(getItem(position).getAbsolutePath(), options));
                return imageView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EditorActivity.photoDestFile = photos.get(position);
                startActivity(new Intent(My_Creation_Activity.this, ShareActivity.class));
            }
        });
    }
}
