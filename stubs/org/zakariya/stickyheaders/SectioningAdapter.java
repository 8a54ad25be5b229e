// Stand-in for stickyheaders (org.zakariya.stickyheaders), which no registry here serves: a RecyclerView adapter laid out as sections, each an optional header, its items and an optional footer.
package org.zakariya.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOTER = 2;

    private final List<Section> sections = new ArrayList<>();
    private int totalCount;
    private boolean indexed;

    private static final class Section {
        int adapterPosition;
        int length;
        int numberOfItems;
        boolean hasHeader;
        boolean hasFooter;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** Used by a sticky-header layout manager to hold a header's place; a plain list never shows it. */
    public static class GhostHeaderViewHolder extends ViewHolder {
        public GhostHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public int getNumberOfSections() {
        return 0;
    }

    public int getNumberOfItemsInSection(int sectionIndex) {
        return 0;
    }

    public boolean doesSectionHaveHeader(int sectionIndex) {
        return false;
    }

    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        return new HeaderViewHolder(new View(parent.getContext()));
    }

    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {
        return new ItemViewHolder(new View(parent.getContext()));
    }

    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int footerUserType) {
        return new FooterViewHolder(new View(parent.getContext()));
    }

    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        return new GhostHeaderViewHolder(new View(parent.getContext()));
    }

    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
    }

    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType) {
    }

    public void onBindFooterViewHolder(FooterViewHolder viewHolder, int sectionIndex, int footerUserType) {
    }

    public void notifyAllSectionsDataSetChanged() {
        buildSectionIndex();
        notifyDataSetChanged();
    }

    public void notifySectionDataSetChanged(int sectionIndex) {
        if (!indexed) {
            notifyAllSectionsDataSetChanged();
            return;
        }
        if (sectionIndex < 0 || sectionIndex >= sections.size()) {
            return;
        }
        Section before = sections.get(sectionIndex);
        int start = before.adapterPosition;
        int oldLength = before.length;
        buildSectionIndex();
        if (sectionIndex < sections.size() && sections.get(sectionIndex).length == oldLength) {
            notifyItemRangeChanged(start, oldLength);
        } else {
            notifyDataSetChanged();
        }
    }

    private void buildSectionIndex() {
        sections.clear();
        int position = 0;
        int count = getNumberOfSections();
        for (int s = 0; s < count; s++) {
            Section section = new Section();
            section.adapterPosition = position;
            section.hasHeader = doesSectionHaveHeader(s);
            section.hasFooter = doesSectionHaveFooter(s);
            section.numberOfItems = getNumberOfItemsInSection(s);
            // Each section's length counts only its header, items and footer. The library also
            // puts a ghost-header row after every header, so each header adds two rows there and
            // positions differ. No position here ever gets a ghost-header type, so
            // onCreateGhostHeaderViewHolder is never called.
            section.length = section.numberOfItems + (section.hasHeader ? 1 : 0) + (section.hasFooter ? 1 : 0);
            position += section.length;
            sections.add(section);
        }
        totalCount = position;
        indexed = true;
    }

    private int getSectionForAdapterPosition(int adapterPosition) {
        if (!indexed) {
            buildSectionIndex();
        }
        for (int s = 0; s < sections.size(); s++) {
            Section section = sections.get(s);
            if (adapterPosition >= section.adapterPosition
                    && adapterPosition < section.adapterPosition + section.length) {
                return s;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    @Override
    public int getItemCount() {
        buildSectionIndex();
        return totalCount;
    }

    @Override
    public int getItemViewType(int position) {
        Section section = sections.get(getSectionForAdapterPosition(position));
        int offset = position - section.adapterPosition;
        if (section.hasHeader && offset == 0) {
            return TYPE_HEADER;
        }
        if (section.hasFooter && offset == section.length - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                // The user type passed on is always 0 in this stub. The library takes it from
                // getSectionHeaderUserType, getSectionItemUserType or getSectionFooterUserType and
                // packs it into the view type.
                return onCreateHeaderViewHolder(parent, 0);
            case TYPE_FOOTER:
                return onCreateFooterViewHolder(parent, 0);
            default:
                return onCreateItemViewHolder(parent, 0);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int sectionIndex = getSectionForAdapterPosition(position);
        Section section = sections.get(sectionIndex);
        int offset = position - section.adapterPosition;
        switch (holder.getItemViewType()) {
            case TYPE_HEADER:
                onBindHeaderViewHolder((HeaderViewHolder) holder, sectionIndex, 0);
                break;
            case TYPE_FOOTER:
                onBindFooterViewHolder((FooterViewHolder) holder, sectionIndex, 0);
                break;
            default:
                onBindItemViewHolder((ItemViewHolder) holder, sectionIndex, offset - (section.hasHeader ? 1 : 0), 0);
        }
    }
}
