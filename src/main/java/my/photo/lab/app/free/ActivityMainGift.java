package my.photo.lab.app.free;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.slider.library.SliderLayout;
import com.squareup.picasso.Picasso;

/**
 * One slide per more-apps entry; each slide's description is the entry's index in AdData.
 */
public class ActivityMainGift extends AppCompatActivity {

    private SliderLayout mSlider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_gift);
        mSlider = (SliderLayout) findViewById(R.id.slider);

        for (int i = 0; i < AdData.data_more_app_icon.size(); i++) {
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView.description("" + i).image(AdData.data_more_app_icon.get(i));
            // The slider's default loader calls Picasso.with, which this Picasso lacks.
            textSliderView.setPicasso(Picasso.get());
            mSlider.addSlider(textSliderView);
        }
    }

    @Override
    protected void onStop() {
        mSlider.stopAutoCycle();
        super.onStop();
    }
}
