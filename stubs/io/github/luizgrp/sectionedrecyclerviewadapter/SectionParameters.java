// Stand-in for the library class io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
// (SectionedRecyclerViewAdapter), which no registry here serves. Only what the app calls is
// present: new SectionParameters.Builder(itemLayout).headerResourceId(..).footerResourceId(..)
// .build(), naming the layouts a StatelessSection inflates for its rows.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public final class SectionParameters {

    // Layout resource ids; header and footer are null when the section has none.
    final int itemResourceId;
    final Integer headerResourceId;
    final Integer footerResourceId;

    private SectionParameters(Builder builder) {
        this.itemResourceId = builder.itemResourceId;
        this.headerResourceId = builder.headerResourceId;
        this.footerResourceId = builder.footerResourceId;
    }

    public static class Builder {

        private final int itemResourceId;
        private Integer headerResourceId;
        private Integer footerResourceId;

        /** itemResourceId is the layout of each content item. */
        public Builder(int itemResourceId) {
            this.itemResourceId = itemResourceId;
        }

        /** Gives the section a header row inflated from this layout. */
        public Builder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        /** Gives the section a footer row inflated from this layout. */
        public Builder footerResourceId(int footerResourceId) {
            this.footerResourceId = footerResourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
