package com.zenveria.android.pieces;

/**
 * One way a content source lets users bind an account ("UsernamePassword", "Url",
 * "AssociationCode", ...), stored as a row of bindingmethods (method, data).
 */
public class BindingMethod {

    /**
     * The method type, as the server names it.
     */
    public final String method;

    /**
     * The url that goes with Url and AssociationCode methods, else null.
     */
    public final String data;

    public BindingMethod(final String method) {
        this(method, null);
    }

    public BindingMethod(final String method, final String data) {
        this.method = method;
        this.data = data;
    }
}
