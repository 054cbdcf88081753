/*
 * Builds one slide of a promoted-app carousel. The slide's description string holds a decimal
 * index into the AdData lists, which selects the name, description, banner and store package id,
 * while the slide's own URL supplies the icon. Glide loads both images, and a button opens the
 * store listing, falling back to the web listing.
 */
package my.photo.lab.app.free;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import mehdi.sakout.fancybuttons.FancyButton;

public class TextSliderView extends BaseSliderView {

    /**
     * Held for the Glide calls and for starting the store activity from the click listener.
     */
    Context context;

    public TextSliderView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.grid_item2, null);
        ImageView mainbg = (ImageView) v.findViewById(R.id.mainbg);
        ImageView target = (ImageView) v.findViewById(R.id.imageView1);
        TextView bv = (TextView) v.findViewById(R.id.textView1);
        TextView bv2 = (TextView) v.findViewById(R.id.textView2);

        FancyButton btn_spotify = (FancyButton) v.findViewById(R.id.btn_spotify);

        // Integer.valueOf throws NumberFormatException unless the description was set to an index
        // such as "2", which then selects entry 2 of every list read here.
        bv.setText(AdData.data_more_app_name.get(Integer.valueOf(getDescription())));
        bv2.setText(AdData.data_more_app_desc.get(Integer.valueOf(getDescription())));

        Glide.with(context).load(getUrl()).into(target);
        Glide.with(context).load(AdData.data_more_app_banner.get(Integer.valueOf(getDescription()))).into(mainbg);

        btn_spotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The index is parsed again at click time, so it follows whatever description
                    // the slide holds at that moment.
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + AdData.data_more_app_link.get(Integer.valueOf(getDescription())))));
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + AdData.data_more_app_link.get(Integer.valueOf(getDescription())))));
                }
            }
        });

        bindEventAndShow(v, target);
        return v;
    }
}
