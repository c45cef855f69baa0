package com.zenveria.android.pieces;

import org.xml.sax.Attributes;

/**
 * Activation method parsed from XML attributes.
 */
public class ActivationMethod {

    protected final Type type;

    protected ActivationMethod(final Type type) {
        this.type = type;
    }

    /**
     * Returns null when the "type" attribute is missing or not "url" in any case. Only URL types
     * are built, through UrlActivationMethod.fromAttributes2.
     */
    public static ActivationMethod fromAttributes(final Attributes attributes) {
        final Type type = Type.valueOf(attributes.getValue("type"), null);
        if (type == null) {
            return null;
        }
        switch (type) {
            case URL:
                return UrlActivationMethod.fromAttributes2(attributes);
            default:
                return null;
        }
    }

    public Type getType() {
        return type;
    }

    public static enum Type {
        URL;

        /**
         * Matches "url" ignoring case. A null or any other name returns defaultValue.
         */
        public static Type valueOf(final String name, final Type defaultValue) {
            if ("url".equalsIgnoreCase(name)) {
                return Type.URL;
            }
            return defaultValue;
        }
    }
}
