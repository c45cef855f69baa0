package com.zenveria.android.ui.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenveria.android.video.escomedytv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that concatenates sections of list data.
 * Each visible section is preceded by a header view showing its title.
 */
public class SectionedListAdapter extends BaseAdapter {

    private final List<AdapterSection> sections = new ArrayList<AdapterSection>();

    /** Observer that identifies when section data has changed. */
    private final DataSetObserver sectionObserver = new AdapterDataObserver(this);

    private final LayoutInflater inflater;

    public SectionedListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    private static boolean isSectionVisible(AdapterSection section) {
        // Sections added without the flag always show, even when empty (header only); flagged
        // sections are hidden while empty.
        return !section.showHeader || section.adapter.getCount() > 0;
    }

    //region BASE OVERRIDES
    /** Overridden to return the count of visible sections. */
    @Override
    public int getCount() {
        // Each visible section takes its items plus one header row. Example: A with 3 items,
        // flagged empty B, C with 2: 4 + 0 + 3 = 7 rows.
        int total = 0;

        for (AdapterSection section : this.sections) {
            if (isSectionVisible(section)) {
                total += section.adapter.getCount() + 1; // Add one for the header
            }
        }
        return total;
    }

    /** Overridden to return the section title for headers and the section's item otherwise. */
    @Override
    public Object getItem(int position) {
        for (final AdapterSection section : this.sections) {
            final Adapter adapter = section.adapter;

            if (!isSectionVisible(section)) {
                continue;
            }
            final int size = adapter.getCount() + 1; // Add one for the header

            if (position == 0) {
                // Header positions return the section title.
                return section.title;
            }
            if (position < size) {
                return adapter.getItem(position - 1);
            }
            position -= size;
        }
        return null;
    }

    /** Overridden to handle item IDs for sectioned adapters. */
    @Override
    public long getItemId(int position) {
        // Always 0; IDs carry no meaning here.
        return 0;
    }

    /** Overridden to return view types offset per section. */
    @Override
    public int getItemViewType(int position) {
        // Type 0 is headers; each section's types start after all earlier sections' types, hidden
        // ones included, so types never shift when a section hides. Example: A with 2 types uses 1
        // and 2, B with 1 type uses 3.
        int type = 1;

        for (final AdapterSection section : this.sections) {
            if (isSectionVisible(section)) {
                final int size = section.adapter.getCount() + 1; // Add one for the header

                if (position == 0) {
                    // If this is the first item of the section it is the header
                    return 0;
                }
                if (position < size) {
                    // If this is an item of the section return the type from that adapter
                    return type + section.adapter.getItemViewType(position - 1);
                }
                position -= size;
            }
            // Added for hidden sections too, matching getViewTypeCount.
            type += section.adapter.getViewTypeCount();
        }
        // -1 past the last row.
        return -1;
    }

    /** Overridden to get the view from section adapters. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (final AdapterSection section : this.sections) {
            final Adapter adapter = section.adapter;
            if (!isSectionVisible(section)) {
                continue;
            }
            final int size = adapter.getCount() + 1; // Add one for the header

            if (position == 0) {
                // The cast holds because a convertView for a type-0 position is always a recycled
                // header.
                final TextView headerView = (TextView) (convertView == null
                        ? this.inflater.inflate(R.layout.list_header, parent, false) : convertView);

                headerView.setText(section.title);
                return headerView;
            }
            if (position < size) {
                return adapter.getView(position - 1, convertView, parent);
            }
            // Offset by the header view
            position -= size;
        }
        // null past the last row.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // One type for headers plus every section's types, visible or not.
        int total = 1;

        for (final AdapterSection section : this.sections) {
            total += section.adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public boolean isEnabled(int position) {
        for (AdapterSection section : this.sections) {
            if (!isSectionVisible(section)) {
                continue;
            }
            if (position == 0) {
                // Can't click on headers
                return false;
            }

            // Add one for the header
            final int size = section.adapter.getCount() + 1;

            if (position < size) {
                return section.adapter.isEnabled(position - 1);
            }
            // Offset by the header view
            position -= size;
        }
        // true past the last row.
        return true;
    }
    //endregion

    public int getPositionOfSection(int section, int position) {
        // Maps an item index within a section to a list position. Section 0 means the first added
        // section; higher indexes count only visible sections. Example with A(3), hidden B, C(2):
        // section 1, position 0 gives 1 + 3 + 1 = 5. Returns -1 when no visible section has that
        // index.
        if (section == 0) {
            // Offset by the header view
            return isSectionVisible(this.sections.get(0)) ? position + 1 : position;
        }
        else {
            int pos = 0;
            int sectionIndex = 0;

            for (final AdapterSection sect : this.sections) {
                if (isSectionVisible(sect)) {
                    pos += 1; // Add one for the header

                    if (sectionIndex == section) {
                        return pos + position;
                    }
                    pos += sect.adapter.getCount();
                    sectionIndex += 1;
                }
            }
        }
        return -1;
    }

    //region ACCESSORS
    public void addSection(String title, BaseAdapter adapter) {
        // Without the flag the section stays shown even when empty.
        addSection(title, adapter, false);
    }

    /** Add a section with title and adapter; when the flag is set, the section is hidden while its adapter is empty. */
    public void addSection(String title, BaseAdapter adapter, boolean showHeader) {
        // One shared observer turns any section change into a change of this adapter. Adding the
        // same adapter twice throws, since DataSetObservable rejects an observer registered twice.
        adapter.registerDataSetObserver(this.sectionObserver);

        sections.add(new AdapterSection(title, adapter, showHeader));
    }
    //endregion

    /** Adapter data observer for section data changes. */
    private static class AdapterDataObserver extends DataSetObserver {

        /**
         * A static class with an explicit owner, relaying section notifications to this adapter's
         * observers.
         */
        final SectionedListAdapter owner;

        /** Constructor */
        AdapterDataObserver(SectionedListAdapter owner) {
            super();
            this.owner = owner;
        }

        @Override
        public void onChanged() {
            owner.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            owner.notifyDataSetInvalidated();
        }
    }
}
