/*
 * Follows a photo from Home's gallery button to the editor. The permission request is granted by
 * hand, the picker returns a 400x300 image, and the crop screen's confirm control is clicked. The
 * crop result is fed back to Home, which must start the editor with a 240x300 PNG. The same crop
 * result is then delivered again with no active network, and Home must show a toast instead of
 * opening the editor. Each step takes the intent Home started last and builds the matching
 * activity from it.
 */
package my.photo.lab.app.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.nabinbhandari.android.permissions.PermissionsActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Home's gallery button, the permissions, the picker, the 4:5 crop, the editor. */
public class EditorPickCropTest extends EditorHost {

    @Test
    public void galleryPicksCropsAndOpensEditor() throws Exception {
        HomeScreenActivity home = Host.launchHome();
        ShadowActivity shadowHome = shadowOf(home);
        home.findViewById(R.id.ivGallery).performClick();

        // The user grants the storage permissions.
        Intent ask = shadowHome.getNextStartedActivity();
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        // Only the first requested permission is checked by name; the grant below answers three.
        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
        shadowOf(app).grantPermissions(asked);
        // Request code 1, with PERMISSION_GRANTED for each of the three requested permissions.
        permissions.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The picker returns a 400x300 image.
        Host.waitUntil("picker", () -> shadowHome.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = shadowHome.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // receiveResult delivers the result to Home's onActivityResult as though the picker had
        // returned this file Uri.
        shadowHome.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(400, 300))));

        // The cropper crops 4:5 to PNG.
        Intent cropAsk = shadowHome.getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropAsk).setup().get();
        ViewGroup cropView = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        // Child 1 of the crop layout's root is the control that confirms the crop; clicking it
        // sets the activity's result code and intent, which are read next.
        cropView.getChildAt(1).performClick();
        int code = shadowOf(crop).getResultCode();
        Intent cropped = shadowOf(crop).getResultIntent();
        shadowHome.receiveResult(cropAsk, code, cropped);

        Intent editor = shadowHome.getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        File photo = new File(editor.getStringExtra(EditorActivity.EXTRA_PHOTO_PATH));
        BufferedImage image = ImageIO.read(photo);
        // 4:5 from 400x300: the full height of 300 is kept and the width becomes 300*4/5 = 240,
        // the largest 4:5 area in the image.
        assertEquals(240, image.getWidth());
        assertEquals(300, image.getHeight());
        assertEquals(".png", photo.getName().substring(photo.getName().lastIndexOf('.')));

        // Offline the same crop gives the toast instead.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        // A null active network stands for being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Earlier intents are cleared so that the null check below sees only what this second
        // delivery starts.
        shadowHome.clearNextStartedActivities();
        shadowHome.receiveResult(cropAsk, code, cropped);
        assertNull(shadowHome.getNextStartedActivity());
        assertEquals("Check Your Internet Conection.", ShadowToast.getTextOfLatestToast());
    }
}
