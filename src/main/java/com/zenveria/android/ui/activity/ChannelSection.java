/*
 * Holds a section's item list and a count in final fields; the count is stored apart from the
 * list, not taken from its size. EMPTY pairs an empty list with count 0.
 */
package com.zenveria.android.ui.activity;

import java.util.Collections;
import java.util.List;

import com.zenveria.android.ui.useritem.model.BaseItem;

public class ChannelSection
{
    public static final ChannelSection EMPTY = new ChannelSection(Collections.<BaseItem>emptyList(), 0);

    private final List<BaseItem> items;
    private final int count;

    public ChannelSection(List<BaseItem> items, int count)
    {
        this.items = items;
        this.count = count;
    }

    public List<BaseItem> getItems()
    {
        return items;
    }

    public int getCount()
    {
        return count;
    }
}
