/*
 * Adapts a list of ListItem rows for the accounts screen, where a header label, a user or a
 * service each fill a row. Each row's AccountItemType decides three things: whether the row is
 * clickable, which view type it gets and which of three binders fills its view. getViewAdapter
 * hands the base adapter the binder for each row.
 */
package com.zenveria.android.preferences;

import com.zenveria.android.ui.adapter.AbstractViewAdapter;
import com.zenveria.android.ui.useritem.ItemRenderer;

import java.util.List;

class AccountsAdapter extends AbstractViewAdapter {
    /**
     * Used as given, so later changes to the list show after notifyDataSetChanged.
     */
    private final List<ListItem> items;

    final AccountsActivity activity;

    public AccountsAdapter(final AccountsActivity activity, final List items) {
        super(activity.getLayoutInflater());
        this.activity = activity;
        this.items = items;
        userBinder = new UserItemBinder(activity);
        labelBinder = new LabelItemBinder();
        serviceBinder = new ServiceItemBinder(activity);
    }

    public ListItem itemAt(final int position) {
        return items.get(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false tells the list view to ask isEnabled per row, so label rows stay
        // unclickable.
        return false;
    }

    @SuppressWarnings("squid:MethodCyclomaticComplexity")
    @Override
    public boolean isEnabled(final int position) {
        switch (itemType(position)) {
            case SERVICE:
                return true;
            case USER:
                return true;
            case LABEL:
                return false;
        }
        return true;
    }

    /**
     * Every lookup goes through the item's own type, so a null entry in the list throws here.
     */
    public AccountItemType itemType(final int position) {
        return itemAt(position).getType();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        return itemAt(position);
    }

    @Override
    public long getItemId(final int positon) {
        // All rows report id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public int getItemViewType(final int position) {
        // Ordinals 0 to 2 serve as view type ids, so reordering the enum constants changes which
        // recycled views a row may be given.
        return itemType(position).ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every ordinal returned by getItemViewType; with three constants that is 3.
        return AccountItemType.values().length;
    }

    @SuppressWarnings("squid:MethodCyclomaticComplexity")
    public ItemRenderer<? extends ListItem> binderFor(final int position, final ListItem item) {
        ItemRenderer<? extends ListItem> v = null;

        switch (item.getType()) {
            case SERVICE:
                v = serviceBinder;
                break;
            case USER:
                v = userBinder;
                break;
            case LABEL:
                v = labelBinder;
                break;
            default:
                // A new AccountItemType constant needs a binder here, or binding throws.
                throw new RuntimeException("Unsupported item type");
        }

        return v;
    }

    @Override
    public ItemRenderer getViewAdapter(final int position, final Object item) {
        // The item comes from getItem, so the cast to ListItem holds for rows of this adapter.
        return binderFor(position, (ListItem) item);
    }

    private final ItemRenderer<UserItem> userBinder;
    private final ItemRenderer<ListItem> labelBinder;
    private final ItemRenderer<ServiceItem> serviceBinder;
}
