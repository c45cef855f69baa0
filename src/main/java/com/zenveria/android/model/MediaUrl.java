/*
 * Pairs a URL string with a ContainerType. fromUrl uses ContainerType.NULL, and the type can be
 * read only through toString.
 */
package com.zenveria.android.model;

import com.zenveria.android.enums.ContainerType;

public class MediaUrl {

    private final String url;
    private final ContainerType type;

    private MediaUrl(String url, ContainerType type) {
        this.url = url;
        this.type = type;
    }

    public static MediaUrl fromUrl(String url) {
        return of(url, ContainerType.NULL);
    }

    public static MediaUrl of(String url, ContainerType type) {
        return new MediaUrl(url, type);
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "MediaUrl[type=" + type + ",url=" + url + "]";
    }
}
