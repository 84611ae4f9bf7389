// Stand-in for the library class
// io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter, which no registry
// here serves. Only what the app calls is present: the no-argument constructor, addSection,
// getSectionItemViewType and the VIEW_TYPE_HEADER / VIEW_TYPE_FOOTER constants. It is a working
// RecyclerView.Adapter: it lays the sections out one after another (header, items, footer),
// inflates each row from its section's layouts and hands binding to the section.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** getSectionItemViewType value of a section's header row. */
    public static final int VIEW_TYPE_HEADER = 0;
    /** getSectionItemViewType value of a section's footer row. */
    public static final int VIEW_TYPE_FOOTER = 1;
    // getSectionItemViewType value of a content item row.
    private static final int VIEW_TYPE_ITEM = 2;
    // Row kinds per section; getItemViewType is sectionIndex * KINDS + kind, so each section's
    // rows get their own view types (sections may use different layouts).
    private static final int KINDS = 3;

    private final List<StatelessSection> sections = new ArrayList<StatelessSection>();

    /** Appends a section after those already added. */
    public void addSection(StatelessSection section) {
        sections.add(section);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (StatelessSection section : sections) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (int i = 0; i < sections.size(); i++) {
            StatelessSection section = sections.get(i);
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                return i * KINDS + kindAt(section, position - start);
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position + ", item count " + start);
    }

    /**
     * The kind of row at an adapter position: VIEW_TYPE_HEADER, VIEW_TYPE_FOOTER or another value
     * for a content item.
     */
    public int getSectionItemViewType(int position) {
        return getItemViewType(position) % KINDS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StatelessSection section = sections.get(viewType / KINDS);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType % KINDS) {
            case VIEW_TYPE_HEADER: {
                View view = inflater.inflate(section.parameters.headerResourceId, parent, false);
                return section.getHeaderViewHolder(view);
            }
            case VIEW_TYPE_FOOTER: {
                View view = inflater.inflate(section.parameters.footerResourceId, parent, false);
                return section.getFooterViewHolder(view);
            }
            default: {
                View view = inflater.inflate(section.parameters.itemResourceId, parent, false);
                return section.getItemViewHolder(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (StatelessSection section : sections) {
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                int offset = position - start;
                switch (kindAt(section, offset)) {
                    case VIEW_TYPE_HEADER:
                        section.onBindHeaderViewHolder(holder);
                        break;
                    case VIEW_TYPE_FOOTER:
                        section.onBindFooterViewHolder(holder);
                        break;
                    default:
                        section.onBindItemViewHolder(holder, offset - (section.hasHeader() ? 1 : 0));
                        break;
                }
                return;
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position + ", item count " + start);
    }

    // The kind of the row at offset within a section whose rows start at offset 0.
    private static int kindAt(StatelessSection section, int offset) {
        if (section.hasHeader() && offset == 0) {
            return VIEW_TYPE_HEADER;
        }
        if (section.hasFooter() && offset == section.getSectionItemsTotal() - 1) {
            return VIEW_TYPE_FOOTER;
        }
        return VIEW_TYPE_ITEM;
    }
}
