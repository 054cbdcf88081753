/*
 * Shows the photo that EditorActivity wrote and lets the user share it, with banner and native ads
 * when online. onCreate loads the image from EditorActivity.photoDestFile and wires the back, save
 * and share buttons; the save button only shows a toast. Ads are requested only if a network is
 * connected when the activity is created. Sharing first has the media scanner index the file, then
 * sends the resulting content Uri through a chooser. Back goes through an AdManager interstitial
 * before returning to HomeScreenActivity, and the lifecycle callbacks are forwarded to AdManager.
 */
package my.photo.lab.app.free;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ads.AdManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.cyvotor.portra.Subfile.TouchImageView;

public class ShareActivity extends AppCompatActivity {

    TouchImageView iv_image;
    private RelativeLayout banner_ad;
    private FrameLayout native_ad_container_admob;
    private AdLoader adLoader;
    /**
     * Held so the previous native ad can be destroyed when a new one loads and again in onDestroy.
     */
    private UnifiedNativeAd nativeAd;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Checked once at creation. When offline, banner_ad and native_ad_container_admob stay
        // null and no ad is requested.
        if (isNetworkConnected(this)) {
            banner_ad = (RelativeLayout) findViewById(R.id.banner_ad);
            AdManager.getInstance().loadBanner(banner_ad);
            native_ad_container_admob = (FrameLayout) findViewById(R.id.native_ad_container_admob);
            LoadAds();
        }
        iv_image = (TouchImageView) findViewById(R.id.iv_image);
        // photoDestFile is a static field set by EditorActivity and read here as the image to show
        // and share.
        iv_image.setImageURI(Uri.fromFile(EditorActivity.photoDestFile));
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only confirms with a toast and writes nothing here, so the saved file is
                // whatever EditorActivity produced.
                Toast.makeText(ShareActivity.this, getString(R.string.PORTRA_SHARE_IMAGE_SAVED), Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty title becomes an empty EXTRA_SUBJECT.
                shareImage("", String.valueOf(EditorActivity.photoDestFile));
            }
        });
    }

    /**
     * True only when there is an active network and it reports connected. A null active network
     * gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Scanning first yields a media-store content Uri for the path. The share intent is built
     * inside the callback because that Uri exists only once the scan completes.
     */
    public void shareImage(final String title, String media) {
        MediaScannerConnection.scanFile(this,
                new String[]{media}, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    public void onScanCompleted(String path, Uri uri) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                        // Adds a store link to this app, built from its package name.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Create by : https://play.google.com/store/apps/details?id=" + getPackageName());
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        startActivity(Intent.createChooser(shareIntent, "Share Via"));
                    }
                });

    }

    @Override
    public void onBackPressed() {
        // Navigation happens only inside done(), so leaving depends on AdManager calling it.
        // CLEAR_TOP finishes this activity when HomeScreenActivity is already below it in the back
        // stack.
        AdManager.getInstance().showInterstitial(new AdManager.adCallback() {
            @Override
            public void done() {
                Log.w("fat", "ShareActivity------------");
                Intent i = new Intent(ShareActivity.this, HomeScreenActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
    }

    private void LoadAds() {
        loadAdmob_NativeBannerADs();
    }

    /**
     * Uses AdManager's native ad unit id. On success the inflated view replaces the container's
     * content; on failure the container is hidden.
     */
    private void loadAdmob_NativeBannerADs() {
        Log.w("NativeADIDs", AdManager.getInstance().getAdmobNativeId());
        adLoader = new AdLoader.Builder(ShareActivity.this, AdManager.getInstance().getAdmobNativeId())
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        Log.w("msg", " Admob onUnifiedNativeAdLoaded");
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                                .inflate(R.layout.admob_native_layout, null);
                        populateUnifiedNativeAdView(unifiedNativeAd, adView);
                        // The older ad is destroyed before the new one is kept, so at most one
                        // native ad is held.
                        if (nativeAd != null) nativeAd.destroy();
                        nativeAd = unifiedNativeAd;
                        // Clearing first means a newly loaded ad replaces the old view and ad
                        // instead of stacking on them.
                        native_ad_container_admob.removeAllViews();
                        native_ad_container_admob.addView(adView);
                    }
                })

                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.w("msg", "The previous native ad failed to load. Attempting to" + errorCode);
                        native_ad_container_admob.setVisibility(View.GONE);
                    }
                })
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the media view. Media content will be automatically populated in the media view once
        // adView.setNativeAd() is called.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // The headline is guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();

        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift when an
        // ad has no icon.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // The same rule applies to the advertiser line: its space is kept but hidden when the ad
        // has no advertiser.
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public void onPause() {
        super.onPause();
        AdManager.getInstance().pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AdManager.getInstance().resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared AdManager, matching pause and resume above, and the native ad.
        AdManager.getInstance().destroy();
        if (nativeAd != null) nativeAd.destroy();
    }
}
