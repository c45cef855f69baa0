/*
 * Base row of the accounts list; its type picks the row's view type and binder.
 */
package com.zenveria.android.preferences;

class ListItem {
    private final AccountItemType type;
    private final String label;

    public ListItem(AccountItemType type, String label) {
        this.label = label;
        this.type = type;
    }

    /**
     * Builds an unclickable header row with the given text.
     */
    public static ListItem ofLabel(final String label) {
        return new ListItem(AccountItemType.LABEL, label);
    }

    public AccountItemType getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }
}
