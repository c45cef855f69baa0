package com.zenveria.android.pieces;

public enum ActivationMethod$Type {
    URL;
    
    /**
     * Matches "url" ignoring case. A null or any other name returns defaultValue.
     */
    public static ActivationMethod$Type valueOf(final String name, final ActivationMethod$Type defaultValue) {
        if ("url".equalsIgnoreCase(name)) {
            return ActivationMethod$Type.URL;
        }
        return defaultValue;
    }
}
