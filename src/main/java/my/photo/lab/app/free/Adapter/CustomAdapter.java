/*
 * Supplies grid rows for a list of promoted apps held in the shared AdData lists. The size of the
 * name list sets the row count, and each row shows the name and a Picasso-loaded icon taken from
 * the same position. Tapping a row opens that app's store listing by package id, first through the
 * market scheme and, when no activity handles that, through the web listing address.
 */
package my.photo.lab.app.free.Adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import my.photo.lab.app.free.AdData;
import my.photo.lab.app.free.R;

public class CustomAdapter extends BaseAdapter {

    /**
     * Kept so that row click listeners can start activities long after the constructor has
     * returned.
     */
    Context context;
    /**
     * One per adapter, so no inflater outlives the activity whose context made it.
     */
    private LayoutInflater inflater = null;

    public CustomAdapter(Context mContext) {
        context = mContext;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return AdData.data_more_app_name.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a data object, so callers receive a boxed
        // Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {

        TextView tv;
        ImageView img;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView;

        rowView = inflater.inflate(R.layout.grid_item, null);
        holder.tv = (TextView) rowView.findViewById(R.id.textView1);
        holder.img = (ImageView) rowView.findViewById(R.id.imageView1);

        // Binding errors, such as an icon list shorter than the name list, are only printed,
        // leaving that row partly filled instead of failing the whole grid.
        try {

            holder.tv.setText(AdData.data_more_app_name.get(position));

            Picasso.get()
                    .load(AdData.data_more_app_icon.get(position))
                    .into(holder.img);

        } catch (Exception e) {
            e.printStackTrace();
        }

        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // position is final, so the listener reads the link list at click time using
                    // the index this row was built for.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id="
                                    + AdData.data_more_app_link.get(position))));
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="
                                    + AdData.data_more_app_link.get(position))));
                }
            }
        });

        return rowView;
    }
}
