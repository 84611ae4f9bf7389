// Stand-in for the library class io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection
// (SectionedRecyclerViewAdapter), which no registry here serves. Only what the app's sections use
// is present: the constructor taking SectionParameters, the item count and item holder/bind
// methods each section must give, and header/footer holder/bind methods it may override.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One section of a SectionedRecyclerViewAdapter: an optional header row, getContentItemsTotal()
 * item rows, then an optional footer row, each inflated from the layouts in SectionParameters.
 */
public abstract class StatelessSection {

    final SectionParameters parameters;

    public StatelessSection(SectionParameters parameters) {
        if (parameters == null) {
            throw new IllegalArgumentException("SectionParameters must not be null");
        }
        this.parameters = parameters;
    }

    /** Number of content items, not counting the header and footer. */
    public abstract int getContentItemsTotal();

    /** Wraps a view inflated from the item layout. */
    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    /** Fills an item row; position counts from 0 within this section's items. */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /** Wraps a view inflated from the header layout; the default holder only keeps the view. */
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new PlainViewHolder(view);
    }

    /** Fills the header row; the default does nothing. */
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    /** Wraps a view inflated from the footer layout; the default holder only keeps the view. */
    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return new PlainViewHolder(view);
    }

    /** Fills the footer row; the default does nothing. */
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
    }

    boolean hasHeader() {
        return parameters.headerResourceId != null;
    }

    boolean hasFooter() {
        return parameters.footerResourceId != null;
    }

    /** Rows this section takes in the adapter: header, items and footer. */
    int getSectionItemsTotal() {
        return (hasHeader() ? 1 : 0) + getContentItemsTotal() + (hasFooter() ? 1 : 0);
    }

    private static final class PlainViewHolder extends RecyclerView.ViewHolder {
        PlainViewHolder(View view) {
            super(view);
        }
    }
}
