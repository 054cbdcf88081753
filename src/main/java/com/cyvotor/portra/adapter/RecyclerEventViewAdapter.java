/*
 * Base adapter that gives every ViewHolder click and long-click handling and sends both to one
 * EventListener held by the adapter. Holders look up that listener only when an event fires, going
 * from the item view to its parent RecyclerView and then to its adapter. Because of this, calling
 * setEventListener at any time affects every row, including rows already bound.
 */
package com.cyvotor.portra.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerEventViewAdapter<T extends RecyclerEventViewAdapter.ViewHolder>
        extends RecyclerView.Adapter<T> {
    public static interface EventListener {
        boolean onClick(View view, int position);

        boolean onLongClick(View view, int position);
    }

    protected EventListener mEventListener;

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            EventListener listener = getEventListener();
            if(listener != null) {
                listener.onClick(view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            EventListener listener = getEventListener();
            if(listener != null) {
                return listener.onLongClick(view, getAdapterPosition());
            }
            // With no listener set, the long click is reported as not handled.
            return false;
        }

        private EventListener getEventListener() {
            // Requires the item view to be attached directly to a RecyclerView whose adapter
            // extends this class.
            RecyclerView parent = (RecyclerView) itemView.getParent();
            RecyclerEventViewAdapter adapter = (RecyclerEventViewAdapter) parent.getAdapter();
            EventListener listener = adapter.mEventListener;
            return listener;
        }

    }
}
