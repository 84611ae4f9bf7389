package com.melnorio.mediapickerinstagram.commons.modules;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Watches a RecyclerView's scrolling and asks the delegate for more items when the last visible
 * item comes within a few items of the end.
 */
public class LoadMoreModule {

    private static final int VISIBLE_THRESHOLD = 4;

    public void LoadMoreUtils(RecyclerView recyclerView, final LoadMoreModuleDelegate delegate, Context context) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Only scrolling down can reach the end.
                if (dy <= 0) return;

                RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                int lastVisible;
                if (layoutManager instanceof GridLayoutManager) {
                    lastVisible = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                } else if (layoutManager instanceof LinearLayoutManager) {
                    lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                } else {
                    return;
                }

                int total = layoutManager.getItemCount();
                if (total > 0 && lastVisible + VISIBLE_THRESHOLD >= total) {
                    delegate.shouldLoadMore();
                }
            }
        });
    }
}
