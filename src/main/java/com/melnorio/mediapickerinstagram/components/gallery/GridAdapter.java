/*
 * Holds the files shown in the gallery grid and builds one MediaItemView per cell. Each cell
 * reports its taps to this adapter, which forwards them to the GridAdapterListener set by the
 * fragment. Items are replaced with setItems or appended with addItems, and each call sends the
 * matching change notification.
 */
package com.melnorio.mediapickerinstagram.components.gallery;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of media files; each cell is a MediaItemView and a tap is passed on to the listener.
 */
public class GridAdapter extends RecyclerView.Adapter<GridAdapter.MediaItemHolder> implements MediaItemViewListener {

    private final Context mContext;
    /**
     * The adapter keeps its own list and setItems and addItems copy into it, so later changes to a
     * caller's list do not reach the grid.
     */
    private final List<File> mItems = new ArrayList<>();
    private GridAdapterListener mListener;

    public GridAdapter(Context context) {
        mContext = context;
    }

    public void setListener(GridAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Replaces every item with the given ones.
     */
    public void setItems(List<File> items) {
        mItems.clear();
        mItems.addAll(items);
        // A full refresh, since the old and new items may be unrelated.
        notifyDataSetChanged();
    }

    /**
     * Inserts the given items starting at position.
     */
    public void addItems(List<File> items, int position) {
        // position must lie between 0 and the current size, or List.addAll throws; the fragment
        // passes getItemCount(), so items go at the end.
        mItems.addAll(position, items);
        notifyItemRangeInserted(position, items.size());
    }

    @Override
    public MediaItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MediaItemView view = new MediaItemView(mContext);
        // Every cell reports to this adapter; the file comes from the cell's latest bind, so a
        // recycled cell reports the file it currently shows.
        view.setListener(this);
        return new MediaItemHolder(view);
    }

    @Override
    public void onBindViewHolder(MediaItemHolder holder, int position) {
        holder.mView.bind(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onClickItem(File file) {
        // Taps made before setListener are dropped.
        if (mListener != null) {
            mListener.onClickMediaItem(file);
        }
    }

    static class MediaItemHolder extends RecyclerView.ViewHolder {
        final MediaItemView mView;

        MediaItemHolder(MediaItemView view) {
            super(view);
            mView = view;
        }
    }
}
