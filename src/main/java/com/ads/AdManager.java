/*
 * Singleton that loads and shows one interstitial and one smart banner through the Google Mobile
 * Ads SDK. It uses the ad unit IDs from mData when they are non-empty and the app's string
 * resources otherwise. Ad views are built with the Activity held by AppManager, so
 * AdIntManager.init must have set it first. A closed interstitial queues the next one, and
 * showInterstitial reports back through a static adCallback once the ad closes, fails, or turns
 * out not to be ready. Banners go through loadBanner, which keeps the caller's container, and then
 * through addAdView, which inserts the view after a successful load.
 */
package com.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import my.photo.lab.app.free.R;

public class AdManager {

    /**
     * Created by the first prepLayout call and reused by later ones.
     */
    private RelativeLayout mLayout;
    /**
     * Container from the latest loadBanner call; addAdView inserts the banner into it.
     */
    private RelativeLayout mAdLayout;
    /**
     * The single interstitial; loadAdmob replaces it whenever loadInterstitial finds it missing,
     * or neither loaded nor loading.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Set when the banner fails to load and cleared on a successful load or a new banner request;
     * while it is true, showBanner and hideBanner do nothing.
     */
    private static boolean isAdmobFaildtoLoad=false;
    private static boolean isFbFaildtoLoad=false;
    private boolean rewardedCompleted = false;
    private boolean rewardedLoaded = false;
    /**
     * Current banner; pause, resume and destroy act on it only once it exists.
     */
    AdView adView;
    private static AdManager _instance;
    UnifiedNativeAd unifiedNativeAd;

    boolean isNativeAdLoaded = false;

    /**
     * Only the interstitial is preloaded here; a banner waits for loadBanner.
     */
    public void init() {
        Log.w("msg", "Adm  Admanager int");
        loadInterstitial();
    }

    public boolean isNativeAdLoaded() {
        return unifiedNativeAd!=null && isNativeAdLoaded;
    }

    /**
     * Returns null unless isNativeAdLoaded would return true, so callers can test the result
     * instead of calling both.
     */
    public UnifiedNativeAd getAdmobNativeAd() {

        if (unifiedNativeAd != null && isNativeAdLoaded)
            return unifiedNativeAd;

        return null;
    }



//***********************************INTERTESTIAL


    public void loadInterstitial() {

        Log.w("msg", "Adm loadInterstitial");
        // A loaded or still loading interstitial is kept. A new one is built only when none exists
        // or the current one failed or was used up.
        if(mInterstitialAd == null)
        {
            Log.w("msg", "Adm admob mInterstitialAd null");
            loadAdmob();

        }else  if(mInterstitialAd != null && !mInterstitialAd.isLoaded() && !mInterstitialAd.isLoading())
        {
            Log.w("msg", "Adm admob mInterstitialAd !isLoaded");
            loadAdmob();
        }

    }

    /**
     * Always builds a fresh InterstitialAd and drops the old one, so callers go through
     * loadInterstitial to keep a ready ad. An empty mData ID, as before the remote config answers,
     * falls back to the bundled admob_intertistial string.
     */
    public void loadAdmob()
    {
        mInterstitialAd = new InterstitialAd(AppManager.getInstance().AppActivity);
        Log.w("msg", "Adm intert---"+mData.ADMOB_INTERSTITIAL_ID);
        if (!mData.ADMOB_INTERSTITIAL_ID.equals("")) {
            Log.w("msg", "Adm intert serv---"+mData.ADMOB_INTERSTITIAL_ID);
            mInterstitialAd.setAdUnitId(mData.ADMOB_INTERSTITIAL_ID);
        }else{
            mInterstitialAd.setAdUnitId(AppManager.getInstance().AppActivity.getResources().getString(R.string.admob_intertistial));
        }


        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // This listener mostly logs; only onAdClosed queues the next interstitial.
        // showInterstitial and showRewarded1 replace it with their own listener before showing.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.w("msg", "Adm admob mInterstitialAd onAdLoaded");
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdFailedToLoad( int errorCode) {
                Log.w("msg", "Adm  Admob inter failed---  "+errorCode);
            }

            @Override
            public void onAdClosed() {
                loadInterstitial();
                Log.w("msg", "admob mInterstitialAd onAdClosed");
            }

            @Override
            public void onAdClicked() {
            }
        });
    }



    /**
     * False while the ad is still loading or after it failed to load.
     */
    public boolean hasInterstitial() {
        return mInterstitialAd!=null && mInterstitialAd.isLoaded();
    }

    /**
     * These getters return whatever mData holds at the time of the call, which is an empty string
     * until something assigns it.
     */
    public String getAdmobNativeId(){
        return mData.ADMOB_NATIVE_ID;
    }

    public String getAdmobRewaredId(){
        return mData.ADMOB_REWARDED_ID;
    }

    public String getAdmobAppId(){
        return mData.ADMOB_APP_ID;
    }

    public String getAdmobBannerId(){
        return mData.ADMOB_BANNER_ID;
    }

    public String getAdmobIntId(){
        return mData.ADMOB_INTERSTITIAL_ID;
    }


    /**
     * Static, and shared by every showInterstitial call: a second call before the first ad closes
     * replaces it, so only the newest caller's done() runs.
     */
    private static adCallback mcallback =null;
    public void showInterstitial(adCallback mCallback) {

        mcallback=mCallback;

        Log.w("msg","Adm showInterstitial");
        // Without an Activity nothing is posted, and done() is not called for this request.
        if(AppManager.getInstance().AppActivity!=null){
            AppManager.getInstance().AppActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.w("msg","Adm showInterstitial  2 ");
                    // Ready path: done() comes from the listener when the ad closes or fails, not
                    // now, and the return keeps it from also running below.
                    if (hasInterstitial()) {

                        if(mInterstitialAd!=null && mInterstitialAd.isLoaded())
                        {
                            // Replaces the loading listener from loadAdmob, so closing the ad both
                            // reloads and reports to the caller.
                            mInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad( int errorCode) { // Code to be executed when an ad request fails.
                                    super.onAdFailedToLoad(errorCode);
                                    loadInterstitial();
                                    mcallback.done();
                                }

                                @Override
                                public void onAdClosed() // Code to be executed when the interstitial ad is closed.
                                {
                                    super.onAdClosed();
                                    loadInterstitial();
                                    mcallback.done();
                                }
                            });

                            mInterstitialAd.show();
                        }
                        else{
                            loadInterstitial();
                            mcallback.done();
                        }

                        return;
                    } else {
                        // Not ready: a reload is started and the caller goes on at once through
                        // done() below, without waiting for an ad.
                        Log.w("msg", "Ad is not ready try to reload");
                        loadInterstitial();
                    }

                    mcallback.done();
                }
            });
        }

    }


    // To save Shared Preferences
    public static void SaveData(Context context, String name, String value) {
        // Writes to the same preference file as Utility.SaveData, so GetData also sees banner_id
        // saved there; apply() writes in the background.
        SharedPreferences.Editor editor = context.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit();
        editor.putString(name, value);
        editor.apply();
    }

    public static void SaveData(Context context, String name, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit();
        editor.putInt(name, value);
        editor.apply();
    }

    // To get Shared Preferences
    public static String GetData(Context context, String name, String defVAl) {
        // Returns defVAl when the key is absent; reading a key stored with the other overload's
        // type throws ClassCastException.
        SharedPreferences prefs = context.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
        return prefs.getString(name, defVAl);
    }

    public static int GetData(Context context, String name, int defVAl) {
        SharedPreferences prefs = context.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
        return prefs.getInt(name, defVAl);
    }

    public boolean hasRewarded() {
        return rewardedLoaded;
    }

    public void loadRewarded() {

    }

    public void showRewarded() {

        showRewarded1();


    }

    /**
     * Shows the loaded interstitial without any caller callback, and starts a reload if it is not
     * ready. Closing the ad or a failure only queues the next one.
     */
    private void showRewarded1() {
        AppManager.getInstance().AppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardedCompleted = false;

                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {

                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            loadInterstitial();
                        }

                        @Override
                        public void onAdClosed() // Code to be executed when the interstitial ad is closed.
                        {
                            super.onAdClosed();
                            loadInterstitial();

                        }
                    });

                    mInterstitialAd.show();
                } else {
                    loadInterstitial();
                }


            }
        });
    }


    private void loadAdmobBanner(RelativeLayout layout)
    {
        // Cleared first so showBanner and hideBanner act on the new banner; the view reaches the
        // screen only from onAdLoaded, so a banner that fails to load never appears.
        isAdmobFaildtoLoad=false;
        // The earlier banner, if any, is destroyed and taken out of its container, so banners
        // never stack.
        if (adView != null) {
            adView.destroy();
            if (adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = new AdView(AppManager.getInstance().AppActivity);
        // Smart banners span the screen width, and the SDK picks the height.
        adView.setAdSize(AdSize.SMART_BANNER);
        Log.w("msg", "Adm banner ---"+mData.ADMOB_BANNER_ID);
        // Same fallback as the interstitial: an empty server ID uses the bundled admob_banner
        // string.
        if (!mData.ADMOB_BANNER_ID.equals("")) {
            Log.w("msg", "Adm banner ser ---"+mData.ADMOB_BANNER_ID);
            adView.setAdUnitId(mData.ADMOB_BANNER_ID);
        }else
            adView.setAdUnitId(AppManager.getInstance().AppActivity.getResources().getString(R.string.admob_banner));
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        AdRequest adRequest = adBuilder.build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.w("msg", "Adm banner onAdFailedToLoad");
                isAdmobFaildtoLoad =true;

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                isAdmobFaildtoLoad =false;
                Log.w("msg", "Adm banner onAdLoaded");
                addAdView(true);
            }
        });
    }



    public void loadBanner(final RelativeLayout mAdLayout) {

        // Stored before posting to the UI thread, because addAdView runs later from onAdLoaded and
        // reads this field rather than the argument.
        this.mAdLayout=mAdLayout;
        // Without an Activity no banner is requested.
        if(AppManager.getInstance().AppActivity!=null) {
            AppManager.getInstance().AppActivity.runOnUiThread(new Runnable() {
                public void run() {

                    loadAdmobBanner(mAdLayout);
                }
            });
        }
    }



    /**
     * Returns the display's density scale, or 160 when no Activity is set.
     */
    private static float getScreenDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        Activity activity = AppManager.getInstance().AppActivity;
        if (activity == null) {
            return 160f;
        }
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }

    private void addAdView(boolean isAnchored) {

        Log.w("msg", "Adm  addAdView "+isAnchored);
        int topbottom = 5;
        // Both branches give 5, so prepLayout always sets bottom-centre gravity here.
        int align = isAnchored ? topbottom : topbottom;

        prepLayout(align);

        // The banner goes into the caller's container from loadBanner, once: a refresh fires
        // onAdLoaded again for the banner already there. mLayout only carries the gravity and
        // visibility.
        if (adView.getParent() == null)
            mAdLayout.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));

        mLayout.setVisibility(View.VISIBLE);
        adView.setVisibility(View.VISIBLE);
        adView.bringToFront();

    }

    /**
     * Pass Activity lifecycle events on to the banner; before the first loadBanner they have no
     * effect.
     */
    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Does not remove the view from its container or clear adView.
     */
    public void destroy() {
        if (adView != null) {
            adView.destroy();

        }
    }

    /**
     * Does nothing after a failed load, so an empty banner is not revealed; mLayout stays null
     * until the first addAdView.
     */
    public void showBanner() {
        AppManager.getInstance().AppActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (adView != null && !isAdmobFaildtoLoad) {
                    if(mLayout!=null)
                        mLayout.setVisibility(View.VISIBLE);
                    adView.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Hides only the banner and leaves mLayout visible; showBanner makes both visible again.
     */
    public void hideBanner() {
        AppManager.getInstance().AppActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (adView != null && !isAdmobFaildtoLoad) {
                    adView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Converts dp to pixels and reuses any existing layout params; for example, 50 by 320 dp at
     * density 2.0 becomes 100 by 640 px.
     */
    private void setViewSize(float mWidth, float mHeight) {

        int width = convertDpToPx(mWidth);
        int height = convertDpToPx(mHeight);

        ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(width, height);
        } else {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        adView.setLayoutParams(layoutParams);
    }

    /**
     * An existing mLayout is detached from its parent before the gravity changes; that parent must
     * be a FrameLayout, or the cast throws ClassCastException.
     */
    public void prepLayout(int position) {

        if(mLayout==null)
            mLayout = new RelativeLayout(AppManager.getInstance().AppActivity);
        else
        {
            FrameLayout parent = (FrameLayout) mLayout.getParent();
            if(parent != null)
            parent.removeView(mLayout);
        }

        // Positions 0 to 2 are top left, centre and right, 3 is the centre, 4 to 6 are bottom
        // left, centre and right, and any other value means no gravity.
        int gravity;
        switch (position) {
            case 0:
                gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case 1:
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                break;
            case 2:
                gravity = Gravity.RIGHT | Gravity.TOP;
                break;
            case 3:
                gravity = Gravity.CENTER | Gravity.CENTER;
                break;
            case 4:
                gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case 5:
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                break;
            case 6:
                gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            default:
                gravity = Gravity.NO_GRAVITY;
                break;
        }

        mLayout.setGravity(gravity);
    }

    private static int convertDpToPx(float dp) {
        return Math.round(dp * getScreenDensity());
    }


    /**
     * Creates the instance lazily under the class lock, so concurrent first calls share one
     * object.
     */
    public static AdManager getInstance() {
        synchronized (AdManager.class) {
            if (_instance == null) {
                _instance = new AdManager();
            }
            return _instance;
        }
    }

    /**
     * done() tells the caller that the interstitial step has finished, whether or not an ad was
     * shown.
     */
    public interface adCallback {
        public void done();
    }

    public interface LoadCallback {
        public void onLoaded();

        public void onError();
    }

}
