/*
 * Runs the photo editor screen. It reads a photo path from the launching intent, shows a scrolling
 * strip of filters and a switchable frame over a rendering view, and saves a composite of the
 * render and the frame before opening the share screen. onCreate may show a one-time hint image,
 * then calls initialize only when a network connection is up. initialize wires the views,
 * adapters, swipe and slider listeners, and posts the selection of filter 0. mSaveFile caches the
 * last written file so a repeated save can reuse it, and every filter, frame or slider change
 * clears it and re-enables the save button.
 */
package my.photo.lab.app.free;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.ads.AdManager;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.github.sahasbhop.apngview.ApngDrawable;
import com.github.sahasbhop.apngview.ApngImageLoader;
import com.github.sahasbhop.apngview.assist.ApngListener;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.linecorp.kuru.service.provider.ImageFrameProvider;
import com.cyvotor.portra.adapter.ContentAdapter;
import com.cyvotor.portra.adapter.FrameAdapter;
import com.cyvotor.portra.adapter.RecyclerEventViewAdapter;
import com.cyvotor.portra.core.PreferenceManager;
import com.cyvotor.portra.listener.SimpleFileSaveListener;
import com.cyvotor.portra.listener.SimpleSwipeTouchListener;
import com.cyvotor.portra.listener.StroageDownloadListener;
import com.cyvotor.portra.model.ContentBase;
import com.cyvotor.portra.render.NodeRenderer;
import com.cyvotor.portra.view.ContentView;
import com.cyvotor.portra.view.OpacitySeekBar;
import com.cyvotor.portra.view.ScaleSeekBar;

import java.io.File;

import my.photo.lab.app.free.provider.ContentProvider;

public class EditorActivity extends AppCompatActivity {

    /**
     * Intent extra holding the photo path read by initialize; when it is absent the activity shows
     * an error toast and finishes.
     */
    public static final String EXTRA_PHOTO_PATH = "EXTRA_PHOTO_PATH";
    public static final String EXTRA_SHOW_COACH_APNG = "EXTRA_SHOW_COACH_APNG";

    private ContentAdapter mContentAdapter;
    private ContentView mContentView;
    private ImageView mLoadWrapperView;
    private ImageFrameProvider mProvider;
    private NodeRenderer mNodeRenderer;
    private TextView mNotificationLabelView;
    private ScaleSeekBar mScaleSeekBar;
    private OpacitySeekBar mOpacitySeekBar;
    private RecyclerView mRecyclerView;
    RecyclerEventViewAdapter mRecycler;
    private ImageSwitcher mFrameImageSwitcher;
    private KProgressHUD mIndicator;
    private FrameAdapter mFrameAdapter;
    private boolean mIsDefaultFilterLoad;
    private boolean mIsDefaultFrameLoad;
    /**
     * File written by the last save; null means the current edit has no file yet, so saveCaputre
     * captures and writes a new one instead of reporting this one.
     */
    private File mSaveFile;
    private ImageButton mBtnSave;
    private LinearLayout mScaleSeekBarLayout;
    /**
     * Set in setFilterContent and shown by notificationLabelShow once the filter finishes loading.
     */
    private String mSelectedFilterName;
    /**
     * Stays null until a frame is chosen by swiping, because initialize shows frame 0 without
     * setting it.
     */
    private String mSelectedFrameName;
    private RelativeLayout banner_ad;
    private ImageView nav_image;
    /**
     * Composite of the captured render and the frame. onFileSaved recycles it, so after that point
     * it must not be drawn.
     */
    public static Bitmap overayBitmap;
    /**
     * Destination of the most recent save; it becomes mSaveFile once the save callback reports
     * back.
     */
    public static File photoDestFile;
    /**
     * Activity-private preferences; only the "navigation_image" flag is kept here, to show the
     * hint image once.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        banner_ad = (RelativeLayout) findViewById(R.id.banner_ad);
        AdManager.getInstance().loadBanner(banner_ad);

        nav_image = (ImageView) findViewById(R.id.navigation_image);
        sharedPreferences = getPreferences(Context.MODE_PRIVATE);
        // First launch only: the hint blinks through a reversing alpha animation repeated without
        // end, 500 ms per pass, so it fades out and back in once a second.
        if (!sharedPreferences.getBoolean("navigation_image", false)) {
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(500);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.REVERSE);
            nav_image.startAnimation(anim);
            nav_image.setVisibility(View.VISIBLE);
            nav_image.bringToFront();

            // The flag is written at once with a synchronous commit, so the hint will not show
            // again even if the screen closes before the fade below finishes.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("navigation_image", true);
            editor.commit();

            try {
                if (nav_image.getVisibility() == View.VISIBLE) {
                    // After 3000 ms the view alpha is set to 1 and then faded to 0 over 4000 ms
                    // after a 1000 ms start delay, so the hint is gone about 3000 + 1000 + 4000 =
                    // 8000 ms after onCreate. The end listener pins alpha at 0.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nav_image.setAlpha(1f);
                            nav_image.animate()
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(final Animator animation) {
                                            super.onAnimationEnd(animation);
                                            nav_image.setAlpha(0f);

                                        }
                                    })
                                    .alpha(0f)
                                    .setDuration(4000)
                                    .setStartDelay(1000)
                                    .start();
                        }
                    }, 3000);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("navigation_image", e.getMessage());
            }

        }

        // With no connection, only the banner and the hint are set up. Every editor field stays
        // null, so code that uses them depends on initialize having run.
        if (isNetworkAvailable()) {
            initialize();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to the ad manager; onResume and onDestroy forward their events the
        // same way.
        AdManager.getInstance().pause();
    }


    @Override
    public void onResume() {
        super.onResume();
        AdManager.getInstance().resume();
    }

    @Override
    protected void onDestroy() {
        AdManager.getInstance().destroy();
        try {
            // mIndicator is null when initialize never ran. An open progress HUD is dismissed
            // before super.onDestroy so its window does not outlive the activity. Errors from
            // dismiss are ignored.
            if (mIndicator != null && mIndicator.isShowing())
                mIndicator.dismiss();
        } catch (Exception e) {

        }

        super.onDestroy();
    }

    protected void initialize() {

        // The photo path is the only required input. Everything below depends on it, so the method
        // stops before touching any view when it is missing.
        String photoPath = getIntent().getStringExtra(EXTRA_PHOTO_PATH);
        if (photoPath == null) {

            Toast.makeText(this, "Image Error.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }


        // Runs ContentProvider's cacheLoad for the default country code stored in preferences
        // before any adapter is built.
        ContentProvider.getInstance(this).cacheLoad(PreferenceManager.getDefaultLoadCountryCode(this));

        mContentView = (ContentView) findViewById(R.id.surfaceView);
        mLoadWrapperView = (ImageView) findViewById(R.id.loadWrapperView);
        mProvider = new ImageFrameProvider(photoPath);
        // The provider made from the photo path is given to the content view as its frame
        // provider. The renderer wraps the same view and later receives the scale and opacity
        // values.
        mNodeRenderer = new NodeRenderer(mContentView);
        mNotificationLabelView = (TextView) findViewById(R.id.notificationLabelView);
        mScaleSeekBar = (ScaleSeekBar) findViewById(R.id.scale_seek_bar);
        // Both sliders start at progress 35. onPreRenderLoaded pushes their values into the
        // renderer, so these set the initial scale and opacity of the first filter.
        mScaleSeekBar.setProgress(35);
        mOpacitySeekBar = (OpacitySeekBar) findViewById(R.id.opacity_seek_bar);
        mOpacitySeekBar.setProgress(35);
        mScaleSeekBarLayout = (LinearLayout) findViewById(R.id.seek_bar_layout);

        // ContentView Settings
        mContentView.setFrameProvider(mProvider);
        mContentView.setContentLoadListener(new FilterLoadedListener());
        // Vertical swipes cycle frames and horizontal swipes cycle filters, wrapping at both ends.
        // Example with 5 frames: a swipe up from frame 0 gives -1, which wraps to 4; a swipe down
        // from frame 4 gives 5, which wraps to 0.
        mContentView.setOnTouchListener(new SimpleSwipeTouchListener(this) {

            @Override
            public void onSwipeTop() {
                final int frameCount = mFrameAdapter.getFrameCount();
                int idx = (mFrameAdapter.getSelectedFrameIndex() - 1);
                idx = (idx < 0) ? (frameCount - 1) : idx;
                setSelectedFrame(idx);
            }

            @Override
            public void onSwipeBottom() {
                int idx = (mFrameAdapter.getSelectedFrameIndex() + 1);
                idx = (idx >= mFrameAdapter.getFrameCount()) ? 0 : idx;
                setSelectedFrame(idx);
            }

            @Override
            public void onSwipeLeft() {

                // A left swipe moves to the next filter, and from the last filter it wraps to
                // position 0. A right swipe does the reverse.
                int idx = (mContentAdapter.getSelectionPosition() + 1);
                idx = (idx >= mContentAdapter.getItemCount()) ? 0 : idx;
                setSelectedFilter(idx);

            }

            @Override
            public void onSwipeRight() {

                int idx = (mContentAdapter.getSelectionPosition() - 1);
                idx = (idx < 0) ? (mContentAdapter.getItemCount() - 1) : idx;
                setSelectedFilter(idx);

            }

            // A single tap toggles the slider panel, using its current visibility to choose
            // between show and hide.
            @Override
            public void onSingleTapUpEvent() {
                if (mScaleSeekBarLayout.getVisibility() == View.VISIBLE) {
                    scaleSeekBarLayoutHide();
                } else {
                    scaleSeekBarLayoutShow();
                }
            }

        });

        // Set Adapter.
        mContentAdapter = new ContentAdapter(this, mContentView);

        // Taps on filter items go to FilterEventListener, which can toggle the slider panel and
        // then selects the tapped position.
        mContentAdapter.setEventListener(new FilterEventListener());


        mFrameImageSwitcher = (ImageSwitcher) findViewById(R.id.frameImageSwitcher);
        mFrameAdapter = new FrameAdapter(this, mFrameImageSwitcher);
        // The switcher starts on frame 0, and setSelectedFrame changes it later. The adapter keeps
        // the selected index that the swipe handlers read.
        mFrameAdapter.setFrameImage(0);


        final int horizontalItemSpace = 4;

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewContent);
        mRecyclerView.setAdapter(mContentAdapter);
        // Item change animations are turned off on the default item animator, so rebinding a
        // selected or deselected item does not cross-fade. The cast assumes the RecyclerView still
        // uses a DefaultItemAnimator.
        mRecyclerView.addItemDecoration(new RecyclerViewItemDecorator(horizontalItemSpace, 0, horizontalItemSpace, 0));
        ((DefaultItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // One listener class serves both sliders. On release it reads both bars, so it does not
        // matter which one moved.
        mScaleSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());

        //무늬 투명도 슬라이더
        mOpacitySeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());

        //로딩 핸들러 초기화
        mIndicator = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.PIE_DETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        //어플 타이틀바 백클릭, 저장버튼
        findViewById(R.id.btnBack).setOnClickListener(new BTN_Back());
        // The save button is kept in a field because saveButtonEnabled dims and disables it after
        // a save and restores it after any edit.
        mBtnSave = (ImageButton) findViewById(R.id.btnSave);
        mBtnSave.setOnClickListener(new BTN_Save());

        // 첫 로딩시.. 뷰 초기화.
        new Handler(Looper.getMainLooper())
                .postDelayed(new SelectFirstFilterRunnable(), 30);

    }

    /**
     * setSelectedFilter looks up item view holders, and those exist only after the RecyclerView
     * lays out. Posting this with a 30 ms delay, rather than running it inside initialize, gives a
     * layout pass a chance to happen first.
     */
    class SelectFirstFilterRunnable implements Runnable {

        @Override
        public void run() {
            setSelectedFilter(0);
        }
    }

    /**
     * Moves the strip's selection to idx and applies that filter, downloading it first if needed.
     * The progress HUD shown here is closed by FilterLoadedListener.onLoaded when the view
     * finishes loading, or by the download failure paths below.
     */
    private synchronized void setSelectedFilter(int idx) {

        // Selecting the current filter again does nothing, so no HUD appears and no reload
        // happens.
        if (mContentAdapter.getSelectionPosition() == idx) {
            return;
        }

        mRecyclerView.scrollToPosition(idx);

        // The old position must be read before setSelectionPosition below overwrites it. A holder
        // is null when its item is off screen, so each update of the item views is guarded.
        final ContentAdapter.ItemViewHolder oldHolder = (ContentAdapter.ItemViewHolder) mRecyclerView.findViewHolderForAdapterPosition(mContentAdapter.getSelectionPosition());
        if (oldHolder != null) {
            oldHolder.deSelection();
        }

        final ContentAdapter.ItemViewHolder newHolder = (ContentAdapter.ItemViewHolder) mRecyclerView.findViewHolderForAdapterPosition(idx);
        if (newHolder != null) {
            newHolder.selectionPosition(idx);

        }

        mContentAdapter.setSelectionPosition(idx);

        mIndicator.show();
        try {
            final ContentBase content = mContentAdapter.getFilterContent(idx);
            // The first use of a content marks it active in preferences and hides its NEW icon, if
            // its item view is on screen.
            if (content.isNew(this)) {
                PreferenceManager.setActiveContent(this, content.getUid(), true);
                //NEW마크 아이콘 감추기.
                if (newHolder != null) {
                    newHolder.getNewIconImageView().setVisibility(View.GONE);
                }
            }

            // Downloaded content is applied at once. Otherwise the download listener drives the
            // item's progress view and applies the content only on success.
            if (content.isDownloaded(this)) {
                setFilterContent(content);
            } else {
                content.downloadContent(this, new StroageDownloadListener() {

                    @Override
                    public void onDownloadStart() {
                        if (newHolder != null) {
                            newHolder.downloadViewShow();
                            Log.w("msg", "onDownloadStart");
                        }
                    }

                    @Override
                    public void onSuccess(boolean isSuccess, ContentBase content) {
                        // A false result cancels the item's download view and closes the HUD with
                        // no message. onFailure does the same and also shows the exception message
                        // in a toast.
                        if (isSuccess) {
                            if (newHolder != null) {
                                newHolder.downloadViewHide();
                            }
                            setFilterContent(content);
                            Log.w("msg", "onSuccess isSuccess");
                        } else {
                            if (newHolder != null) {
                                newHolder.downloadViewCancel();
                            }
                            mIndicator.dismiss();
                            Log.w("msg", "onSuccess");
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        try {

                            if (newHolder != null) {
                                newHolder.downloadViewCancel();
                            }
                            mIndicator.dismiss();

                            Log.w("msg", "onFailure");
                            // Concatenating with "" turns a null message into the text "null"
                            // instead of passing null to the toast.
                            Toast.makeText(EditorActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();

                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }

                });
            }
        } catch (Exception e) {

        }
    }

    /**
     * Records the filter name for the notification label, loads the content into the view and asks
     * for a render. Because the output has changed, the save button is enabled and the cached file
     * is dropped.
     */
    private synchronized void setFilterContent(final ContentBase content) {
        mSelectedFilterName = content.getName();
        mContentView.loadContent(content);
        mContentView.requestRender();
        saveButtonEnabled(true);
        mSaveFile = null;
    }

    /**
     * Takes the frame's name from the adapter, switches the shown frame image and flashes the
     * name. Like a filter change, it invalidates the cached save file.
     */
    private void setSelectedFrame(int idx) {
        mSelectedFrameName = mFrameAdapter.getFrameName(idx);
        mFrameAdapter.setFrameImage(idx);
        notificationLabelShow(mSelectedFrameName);
        saveButtonEnabled(true);
        mSaveFile = null;
    }

    /**
     * Callbacks from the content view for a finished load and for the point before rendering.
     * onLoaded is where the HUD from setSelectedFilter is closed.
     */
    class FilterLoadedListener implements ContentView.ContentLoadedListener {

        @Override
        public void onLoaded(ContentBase content) {

            mProvider.invalidate();
            if (mIndicator.isShowing()) {
                mIndicator.dismiss();
            }

            // The loading cover stays visible until the first filter has loaded, and is then
            // hidden for good.
            if (mLoadWrapperView.getVisibility() == View.VISIBLE) mLoadWrapperView.setVisibility(View.GONE);

            notificationLabelShow(mSelectedFilterName);

            // The coach tooltip appears once. The preference is cleared before the loader runs, so
            // if displaying it throws, it is not tried again on the next load.
            if (PreferenceManager.getVisibleOfEditorCoachAPNG(getBaseContext())) {
                try {


                    PreferenceManager.setVisibleOfEditorCoachAPNG(getBaseContext(), false);


                    ApngImageLoader.getInstance().init(getApplicationContext());

                    // The tooltip animation plays inside the frame switcher's current image view,
                    // replacing the frame image. This is why saveCaputre falls back to the
                    // adapter's frame bitmap when that view does not hold a GlideBitmapDrawable.
                    ApngImageLoader.getInstance().displayApng("assets://APNG/tooltip.png", (ImageView) mFrameImageSwitcher.getCurrentView(), new ApngImageLoader.ApngConfig(1, true, false), new TooltipApngListener());

                } catch (Exception ignored) {
                    ;
                }
            }
        }

        class TooltipApngListener extends ApngListener {

            @Override
            public void onAnimationEnd(ApngDrawable drawable) {
                // When the tooltip ends, frame image 0 is put back into the switcher.
                mFrameAdapter.setFrameImage(0);
            }
        }

        /**
         * Runs for each newly loaded filter, so the renderer gets the user's current scale and
         * opacity instead of starting from its own values.
         */
        @Override
        public void onPreRenderLoaded(long textureId) {
            mNodeRenderer.setTagNodeScale(mScaleSeekBar.getSeekScaleValue());
            mNodeRenderer.setTagNodeOpacity(mOpacitySeekBar.getSeekScaleValue());
        }
    }

    private void notificationLabelShow(String notiLabel) {

        // Cancelling the running fade and resetting alpha lets a fast run of swipes restart the
        // label each time. The label stays fully visible for 1000 ms and then fades over 300 ms.
        mNotificationLabelView.animate().cancel();
        mNotificationLabelView.setAlpha(1.0f);
        mNotificationLabelView.setText(notiLabel);

        mNotificationLabelView
                .animate()
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        super.onAnimationEnd(animation);
                        mNotificationLabelView.setAlpha(0f);
                    }
                })
                .alpha(0f)
                .setDuration(300)
                .setStartDelay(1000)
                .start();
    }

    /**
     * The panel is made visible at alpha 0 when the animation starts and fades in over 300 ms. The
     * previous show or hide animation is cancelled first so two fades do not run together.
     */
    private void scaleSeekBarLayoutShow() {

        mScaleSeekBarLayout.animate().cancel();
        mScaleSeekBarLayout.animate().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mScaleSeekBarLayout.setAlpha(0f);
                mScaleSeekBarLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mScaleSeekBarLayout.setAlpha(1f);
            }
        })
                .alpha(1.0f)
                .setDuration(300)
                .start();

    }

    /**
     * The panel fades out over 300 ms and is then set to GONE. The tap handler and
     * FilterEventListener both check that visibility to decide whether to show or hide next.
     */
    private void scaleSeekBarLayoutHide() {

        mScaleSeekBarLayout.animate().cancel();
        mScaleSeekBarLayout.animate().setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                mScaleSeekBarLayout.setAlpha(1f);
                mScaleSeekBarLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mScaleSeekBarLayout.setAlpha(0f);
                mScaleSeekBarLayout.setVisibility(View.GONE);
            }
        })
                .alpha(0f)
                .setDuration(300)
                .start();

    }

    /**
     * When a file from an unchanged edit exists and a listener is given, it is reported at once
     * without capturing. Otherwise the chain runs in this order: capture, composite with the
     * frame, write the file, media scan, then on the UI thread an interstitial ad whose callback
     * opens the share screen.
     */
    private synchronized void saveCaputre(final SimpleFileSaveListener listener) {
        if (mSaveFile != null && listener != null) {
            listener.onFileSaved(true, mSaveFile);
        } else {
            lastSaveTracking();
            // This interstitial has an empty callback, so the capture below starts without waiting
            // for the ad.
            AdManager.getInstance().showInterstitial(new AdManager.adCallback() {
                @Override
                public void done() {

                }
            });
            if (!mIndicator.isShowing()) mIndicator.show();
            mContentView.capture(new ContentView.ContentCaptureListener() {

                @Override
                public void onCapture(Bitmap bitmap) {
                    // The frame is taken from the image switcher's current view as a
                    // GlideBitmapDrawable and stretched over the whole capture. While the coach
                    // tooltip plays in that view, the selected frame is read from the assets.
                    Drawable frame = ((ImageView) mFrameImageSwitcher.getCurrentView()).getDrawable();
                    // The frame is stretched over the whole capture. For example, a 1080x1440
                    // capture with a 720x960 frame draws the frame scaled by 1.5 in each
                    // direction.
                    overayBitmap = createOverayBitmap(bitmap, frame instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) frame).getBitmap()
                            : mFrameAdapter.getFrameBitmap(mFrameAdapter.getSelectedFrameIndex()));
                    // The capture can be recycled here because createOverayBitmap has already
                    // drawn its pixels into a new bitmap.
                    if (bitmap != null) bitmap.recycle();
                    photoDestFile = ContentProvider.createPhotoImageFile();
                    Log.w("msg", "Save PhotoDestFile :- " + photoDestFile);
                    ContentProvider.saveBitmap(photoDestFile.getAbsolutePath(), overayBitmap, new SimpleFileSaveListener() {
                        @Override
                        public void onFileSaved(boolean success, File dest) {
                            // The composite is no longer needed once the write reports back.
                            // Storing the file in mSaveFile lets the next save reuse it until an
                            // edit clears it.
                            if (overayBitmap != null) overayBitmap.recycle();
                            mSaveFile = photoDestFile;

                            // A media-scanner broadcast for the file's URI asks the system to
                            // index the new image so gallery apps can list it.
                            final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri fileContentUri = Uri.fromFile(mSaveFile);
                            mediaScanIntent.setData(fileContentUri);
                            sendBroadcast(mediaScanIntent);

                            // The UI work is moved to the main thread with runOnUiThread, whatever
                            // thread the save callback runs on.
                            runOnUiThread(new SaveSuccessRunnable());
                        }

                        @Override
                        public void onFileSaveError() {
                            runOnUiThread(new SaveErrorRunnable());
                        }

                        // On a failed write the HUD is closed, the caller is told about the
                        // failure, and the cached file is cleared, so the next save press tries
                        // again.
                        class SaveErrorRunnable implements Runnable {

                            @Override
                            public void run() {
                                mIndicator.dismiss();

                                if (listener != null) {
                                    listener.onFileSaved(false, null);
                                    mSaveFile = null;
                                }
                            }

                        }

                        class SaveSuccessRunnable implements Runnable {

                            @Override
                            public void run() {
                                // The share screen waits for this second interstitial. Only its
                                // done callback dims the save button, closes the HUD, notifies the
                                // caller and starts ShareActivity.
                                AdManager.getInstance().showInterstitial(new AdManager.adCallback() {
                                    @Override
                                    public void done() {
                                        // Saving stays disabled until a filter, frame or slider
                                        // change enables it again.
                                        saveButtonEnabled(false);
                                        mIndicator.dismiss();
                                        if (listener != null) listener.onFileSaved(true, mSaveFile);
                                        Intent intent = new Intent(EditorActivity.this, ShareActivity.class);
                                        startActivity(intent);
                                    }
                                });

                            }
                        }

                    });
                }
            });
        }
    }

    /**
     * Returns a new bitmap with the size and config of bitmap1. bitmap1 is drawn unscaled at the
     * origin and bitmap2 is scaled into the full canvas rectangle; the null source rectangle means
     * all of bitmap2. Neither input is changed.
     */
    private Bitmap createOverayBitmap(Bitmap bitmap1, Bitmap bitmap2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight(), bitmap1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bitmap1, 0, 0, null);
        canvas.drawBitmap(bitmap2, null, new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), null);

        return bmOverlay;
    }

    /**
     * A disabled button is also dimmed to alpha 0.2, so the user can see that there is nothing new
     * to save.
     */
    private void saveButtonEnabled(boolean isEnable) {
        if (isEnable) {
            mBtnSave.setAlpha(1.0f);
        } else {
            mBtnSave.setAlpha(0.2f);
        }

        mBtnSave.setEnabled(isEnable);
    }

    private void lastSaveTracking() {

        int progress = mScaleSeekBar.getProgress();
        if (progress > 0) {
            String.format("%s_%s_SCALEON", mSelectedFilterName, mSelectedFrameName);
        } else {
            String.format("%s_%s", mSelectedFilterName, mSelectedFrameName);
        }

    }

    /**
     * The system back key does not finish the screen directly. Like the toolbar back button, it
     * opens the exit confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        callAllertToReset();
    }


    class BTN_Back implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            callAllertToReset();
        }

    }

    /**
     * EmptySaveListener is passed so the listener is never null. saveCaputre's shortcut for an
     * existing file needs a non-null listener, so without it every press would capture again.
     */
    class BTN_Save implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            saveCaputre(new EmptySaveListener());
        }

        class EmptySaveListener extends SimpleFileSaveListener {

            @Override
            public void onFileSaved(boolean success, File dest) {
            }

        }
    }

    /**
     * A tap on the already selected item only toggles the slider panel, because setSelectedFilter
     * returns early for the same position. A tap on any other item selects and applies it.
     * Returning false leaves the event for others to handle.
     */
    class FilterEventListener implements RecyclerEventViewAdapter.EventListener {
        @Override
        public boolean onClick(View view, int position) {

            if (mContentAdapter.getSelectionPosition() == position && mScaleSeekBarLayout.getVisibility() == View.GONE) { //동일한 아이템 클릭시
                scaleSeekBarLayoutShow();
            } else if (mContentAdapter.getSelectionPosition() == position && mScaleSeekBarLayout.getVisibility() == View.VISIBLE) {
                scaleSeekBarLayoutHide();
            }

            setSelectedFilter(position);

            return false;
        }

        @Override
        public boolean onLongClick(View view, int position) {
            return false;
        }
    }

    /**
     * Values are applied only when the user lets go of a slider, not on every progress step. Both
     * values are pushed, the view renders again, and the cached save file is invalidated.
     */
    class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {


        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mNodeRenderer.setTagNodeScale(mScaleSeekBar.getSeekScaleValue());
            mNodeRenderer.setTagNodeOpacity(mOpacitySeekBar.getSeekScaleValue());
            mContentView.requestRender();
            mSaveFile = null;
            saveButtonEnabled(true);
        }

    }

    /**
     * Builds the exit dialog from the dailog_exit layout. Yes shows an interstitial and finishes
     * the activity only in its done callback; No dismisses the dialog.
     */
    public void callAllertToReset() {

        /* alert box code */
        AlertDialog.Builder alertb = new AlertDialog.Builder(this);

        View layout = getLayoutInflater().inflate(R.layout.dailog_exit, null);

        LinearLayout nativeAdLayout = (LinearLayout) layout.findViewById(R.id.native_ad_container);


        TextView txtYes, txtNo;
        txtYes = (TextView) layout.findViewById(R.id.txtYes);
        txtNo = (TextView) layout.findViewById(R.id.txtNo);
        txtYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdManager.getInstance().showInterstitial(new AdManager.adCallback() {
                    @Override
                    public void done() {
                        finish();
                    }
                });
            }
        });
        txtNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (alertDialog != null) {
                    alertDialog.dismiss();
                }

            }
        });


        alertb.setView(layout);

        // The dialog goes into a field so the No handler can reach it. It is assigned before show,
        // so it is set by the time either button can be tapped.
        alertDialog = alertb.create();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.w("msg", "setOnDismissListener onDismiss");
            }
        });
        alertb.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                Log.w("msg", "setOnDismissListener onDismiss");
            }
        });
        alertDialog.show();


    }

    /**
     * Holds the last exit dialog created by callAllertToReset; each call replaces it.
     */
    AlertDialog alertDialog;

    //네트워크 체크하는 함수
    public boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when there is no default network, and isConnected must
        // also be true. Either failing skips initialize in onCreate.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
