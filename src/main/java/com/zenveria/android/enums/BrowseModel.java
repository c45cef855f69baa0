/*
 * Two browse layouts with lower-case string ids and ordinal-based integer ids; parse and the
 * string valueOf both read text case-insensitively and fall back to a caller-given default.
 */
package com.zenveria.android.enums;

import java.util.Locale;

public enum BrowseModel {

    LIST, GRID;

    /**
     * Null input matches neither literal and returns the default; "Grid" gives GRID.
     */
    public static BrowseModel parse(final String s, final BrowseModel defaultValue) {
        if ("list".equalsIgnoreCase(s)) {
            return LIST;
        }
        if ("grid".equalsIgnoreCase(s)) {
            return GRID;
        }
        return defaultValue;
    }

    /**
     * An index outside the declared values yields the default value.
     */
    public static BrowseModel valueOf(final int i, final BrowseModel defaultValue) {
        if (i >= 0) {
            final BrowseModel[] values = BrowseModel.values();
            if (i < values.length) {
                return values[i];
            }
        }
        return defaultValue;
    }

    public static BrowseModel valueOf(final String s, final BrowseModel defaultValue) {
        return parse(s, defaultValue);
    }

    private final String stringId;

    /**
     * stringId is "list" or "grid"; Locale.US keeps lower-casing independent of the device locale.
     */
    private BrowseModel() {
        stringId = name().toLowerCase(Locale.US);
    }

    /**
     * The ordinal depends on declaration order. valueOf(int) reads it back.
     */
    public int getIntegerId() {
        return ordinal();
    }

    public String getStringId() {
        return stringId;
    }

}
