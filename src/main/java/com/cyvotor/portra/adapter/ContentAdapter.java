/*
 * Feeds a RecyclerView with the merged content list taken from ContentProvider when the adapter is
 * built. Each row is one ContentBase and shows a thumbnail from Firebase Storage loaded through
 * Glide, the item name, a new-item badge and the download state. The selected row is kept in
 * mSelectedPosition: a click on a holder writes it and highlights that row's text, and
 * onBindViewHolder sets the highlight or normal color again on every bind. A click first reaches
 * any EventListener through the base class, then the selection is recorded.
 */
package com.cyvotor.portra.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.linecorp.kuru.service.KuruContentView;
import com.cyvotor.portra.model.ContentBase;

import java.util.ArrayList;
import java.util.List;

import my.photo.lab.app.free.R;
import my.photo.lab.app.free.provider.ContentProvider;
import my.photo.lab.app.free.provider.FirebaseManager;

public class ContentAdapter extends RecyclerEventViewAdapter<ContentAdapter.ItemViewHolder> {

    /**
     * The provider's list replaces this one in the constructor, so getItemCount still guards
     * against a null list.
     */
    private List<ContentBase> mFilterList = new ArrayList<>();
    private Context mContext;
    private KuruContentView mContentView;
    /**
     * -1 means no row is selected, so no bound position matches it and every row shows the normal
     * color until a click or setSelectionPosition.
     */
    private int mSelectedPosition = -1;

    public ContentAdapter(Context context, KuruContentView contentView) {
        mContext = context;
        mContentView = contentView;
        mFilterList = ContentProvider.getInstance(context).getContentMergeList();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_content_item, parent, false);
        return new ContentAdapter.ItemViewHolder(mContext, view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
        itemViewHolder.setViewData(mFilterList.get(position));

        // The color is set on every bind, not only when it changes, because holders are reused
        // across positions. For example, with selection 3, a holder moved from position 3 to
        // position 10 returns to the normal color.
        if(position == mSelectedPosition) {
            itemViewHolder.getFilterTextView().setTextColor(Color.parseColor(ItemViewHolder.TEXT_HIGHLIGHT_COLOR));
        } else {
            itemViewHolder.getFilterTextView().setTextColor(Color.parseColor(ItemViewHolder.TEXT_NORMAL_COLOR));
        }
    }

    @Override
    public int getItemCount() {
        return mFilterList != null ? mFilterList.size() : 0;
    }

    /**
     * Strips a leading run of digits plus one underscore, so "12_Sepia" becomes "Sepia". The row
     * text set in setViewData keeps the full name.
     */
    public String getFilterName(int position) {
        return prefixCutName(mFilterList.get(position).getName());
    }

    public ContentBase getFilterContent(int position) {
        return mFilterList.get(position);
    }

    public int getSelectionPosition() {
        return mSelectedPosition;
    }
    public void setSelectionPosition(int position) {
        mSelectedPosition = position;
    }

    private String prefixCutName(String name) {
        return name.replaceAll("^\\d+_", "");
    }

    /**
     * Declared as an inner class so that a click can write the outer adapter's mSelectedPosition.
     */
    public class ItemViewHolder extends ViewHolder {
        public static final String TEXT_HIGHLIGHT_COLOR = "#404248";
        public static final String TEXT_NORMAL_COLOR = "#c9c9c9";
        private Context mContext;
        private ImageView mThumbnailImageView;
        private TextView mFilterTextView;
        private ImageView mDownloadImageView;
        private ProgressBar mDownloadProgressBar;
        private ImageView mNewIconImageView;

        public ItemViewHolder(Context context, View itemView) {
            super(itemView);
            mContext = context;
            mThumbnailImageView = (ImageView) itemView.findViewById(R.id.thumbnail);
            mFilterTextView = (TextView) itemView.findViewById(R.id.filterTextView);
            mDownloadImageView = (ImageView) itemView.findViewById(R.id.downloadImageView);
            mDownloadProgressBar = (ProgressBar) itemView.findViewById(R.id.downloadProgressBar);
            mNewIconImageView = (ImageView) itemView.findViewById(R.id.newIconView);
        }

        public void setViewData(ContentBase item) {
            // FirebaseImageLoader lets Glide load the storage reference built from the item's
            // thumbnail path directly.
            Glide.with(mContext).using(new FirebaseImageLoader()).load(FirebaseManager.getStorageReference(item.getThumbnailPath())).into(mThumbnailImageView);
            mFilterTextView.setText(item.getName());

            if(item.isNew(mContext)) {
                mNewIconImageView.setVisibility(View.VISIBLE);
            } else {
                mNewIconImageView.setVisibility(View.GONE);
            }
            // Both branches set both views, so a reused holder drops any progress state left over
            // from the row it showed before.
            if(item.isDownloaded(mContext)) {
                downloadViewHide();
            } else {
                downloadViewCancel();
            }
        }

        public TextView getFilterTextView() {
            return mFilterTextView;
        }

        public ImageView getDownloadImageView() {
            return mDownloadImageView;
        }

        public ProgressBar getDownloadProgressBar() {
            return mDownloadProgressBar;
        }

        public ImageView getNewIconImageView() {
            return mNewIconImageView;
        }

        /**
         * Download states: show means in progress (bar only), hide means downloaded (neither
         * view), and cancel means not downloaded (icon only).
         */
        public void downloadViewShow() {
            mDownloadProgressBar.setVisibility(View.VISIBLE);
            mDownloadImageView.setVisibility(View.INVISIBLE);
        }

        public void downloadViewHide() {
            mDownloadProgressBar.setVisibility(View.INVISIBLE);
            mDownloadImageView.setVisibility(View.INVISIBLE);
        }

        public void downloadViewCancel() {
            mDownloadProgressBar.setVisibility(View.INVISIBLE);
            mDownloadImageView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View view) {
            // The base handler passes the click to the adapter's EventListener first, so the
            // listener runs before the selection changes here.
            super.onClick(view);
            selectionPosition(getAdapterPosition());
        }

        /**
         * Writes the adapter-wide selection but highlights only this holder. Other visible rows
         * keep their color until they are bound again or deSelection is called on them.
         */
        public void selectionPosition(int position) {
            mSelectedPosition = position;
            mFilterTextView.setTextColor(Color.parseColor(TEXT_HIGHLIGHT_COLOR));
            itemView.setSelected(true);
        }

        /**
         * Leaves mSelectedPosition as it is, so clearing the selection also needs
         * setSelectionPosition.
         */
        public void deSelection() {
            mFilterTextView.setTextColor(Color.parseColor(TEXT_NORMAL_COLOR));
            itemView.setSelected(false);
        }
    }
}
