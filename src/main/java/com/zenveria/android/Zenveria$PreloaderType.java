package com.zenveria.android;

/**
 * Each type carries a one-letter code returned by code().
 */
public enum Zenveria$PreloaderType {
    CHANNEL("c"),
    SHOW("s");

    private final String code;

    private Zenveria$PreloaderType(String s) {
        this.code = s;
    }

    public String code() {
        return this.code;
    }
}
