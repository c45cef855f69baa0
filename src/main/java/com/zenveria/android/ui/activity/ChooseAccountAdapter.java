/*
 * Adapter over the account activity's users list. Each call reads the list again, so the count and
 * rows follow whatever the list holds at that moment. The FixedFactoryAdapter base draws the rows
 * with the given renderer.
 */
package com.zenveria.android.ui.activity;

import android.view.LayoutInflater;

import com.zenveria.android.pieces.User;
import com.zenveria.android.ui.adapter.FixedFactoryAdapter;
import com.zenveria.android.ui.useritem.ItemRenderer;

class ChooseAccountAdapter extends FixedFactoryAdapter
{
    final ChooseAccountActivity activity;

    public ChooseAccountAdapter(ChooseAccountActivity activity, ItemRenderer itemRenderer, LayoutInflater layoutInflater)
    {
        super(itemRenderer, layoutInflater);
        this.activity = activity;
    }

    public User getUser(int position)
    {
        return activity.users.get(position);
    }

    @Override
    public int getCount()
    {
        return activity.users.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getUser(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row gets the same id, so ids cannot tell rows apart.
        return 0;
    }
}
