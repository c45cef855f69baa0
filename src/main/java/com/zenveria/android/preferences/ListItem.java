package com.zenveria.android.preferences;

/**
 * Base list row with a fixed type and label. Subclasses pass their own type.
 */
class ListItem {
    private final ItemType2 type;
    private final String label;

    public ListItem(ItemType2 type, String label) {
        this.label = label;
        this.type = type;
    }

    public static ListItem ofLabel(final String label) {
        return new ListItem(ItemType2.LABEL, label);
    }

    public ItemType2 getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }
}
