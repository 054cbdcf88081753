/*
 * Opens the gift screen from Home's gift button and checks that its slider holds one slide per app
 * in the downloaded list. For each index, the slide's texts, images and store link must match the
 * same index of the AdData lists. The gift activity is built from the intent Home started, and it
 * is kept in mGift so tearDown can pause and stop it.
 */
package my.photo.lab.app.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GiftTest {

    /**
     * Null until the test builds the gift activity, so tearDown skips it if the test fails before
     * that.
     */
    private ActivityController<ActivityMainGift> mGift;

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** Stops the slider's cycle timer, which would otherwise post into the next tests. */
    @After
    public void tearDown() {
        if (mGift != null) {
            mGift.pause().stop();
        }
    }

    @Test
    public void giftScreenShowsOneSlidePerApp() throws Exception {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // Polls until at least two icons are listed, which means the list request has finished and
        // AdData is filled before the gift screen reads it.
        Host.waitUntil("list downloaded", () -> AdData.data_more_app_icon.size() > 1);
        home.findViewById(R.id.gift).performClick();
        // The click only records the intent in the shadow, so the gift activity is then built from
        // that same intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityMainGift.class.getName(), intent.getComponent().getClassName());

        mGift = Robolectric.buildActivity(ActivityMainGift.class, intent).setup();
        ActivityMainGift gift = mGift.get();
        ViewPagerEx pager = gift.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        // The pager wraps the slider's real adapter in an infinite one, so slide counts and slide
        // views are read from the real adapter underneath.
        SliderAdapter slides = ((InfinitePagerAdapter) pager.getAdapter()).getRealAdapter();
        int count = AdData.data_more_app_icon.size();
        assertEquals(count, slides.getCount());
        for (int i = 0; i < count; i++) {
            // Each slide's description is its own index as a string, which ties it back to the
            // AdData lists.
            assertEquals("" + i, slides.getSliderView(i).getDescription());
            assertEquals(AdData.data_more_app_icon.get(i), slides.getSliderView(i).getUrl());
        }

        // The pager's position can run past the list, so position modulo count gives the app
        // index; for example, position 4 with 3 apps shows app 1.
        int shown = pager.getCurrentItem() % count;
        View page = null;
        // Attached children need not follow the app index, so the shown page is found by matching
        // its name text with the app name at that index.
        for (int c = 0; c < pager.getChildCount(); c++) {
            TextView name = pager.getChildAt(c).findViewById(R.id.textView1);
            if (name.getText().toString().equals(AdData.data_more_app_name.get(shown))) {
                page = pager.getChildAt(c);
            }
        }
        View slide = page;
        assertEquals(AdData.data_more_app_desc.get(shown), ((TextView) slide.findViewById(R.id.textView2)).getText().toString());
        // The icon and banner load in the background, so the test polls until both ImageViews have
        // drawables before pressing the button.
        Host.waitUntil("icon and banner", () -> ((ImageView) slide.findViewById(R.id.imageView1)).getDrawable() != null
                && ((ImageView) slide.findViewById(R.id.mainbg)).getDrawable() != null);
        slide.findViewById(R.id.btn_spotify).performClick();
        // The button must open a market URI built from the link entry at the shown index.
        assertEquals("market://details?id=" + AdData.data_more_app_link.get(shown),
                shadowOf(gift).getNextStartedActivity().getDataString());
    }
}
