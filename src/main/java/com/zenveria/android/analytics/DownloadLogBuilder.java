/*
 * LogBuilder whose rows start with type=download. Its withTime and withField overrides return the
 * narrower type, so chained calls stay on this class. The opening text has no leading tab, so a
 * row reads type=download followed by one tab-separated field per call.
 */
package com.zenveria.android.analytics;

public class DownloadLogBuilder extends LogBuilder {
    public DownloadLogBuilder() {
        buffer.append("type=download");
    }

    public DownloadLogBuilder withDownloadType() {
        // This must call super.withTime, because the withTime override below calls this method;
        // calling withTime here would recurse without end.
        super.withTime();
        return this;
    }

    public DownloadLogBuilder withDownloadField(String key, String value) {
        super.withField(key, value);
        return this;
    }

    public DownloadLogBuilder withMediaDescriptor(String contentType,
                                                  String mediaHash, String containerType, String url) {
        withDownloadField(
                "mediaDescriptor",
                "[" + "contentType=" + contentType + "\tmediaHash="
                        + mediaHash + "\tcontainerType=" + containerType
                        + "\turl=" + url + "]");
        return this;
    }

    @Override
    public LogBuilder withTime() {
        return withDownloadType();
    }

    @Override
    public LogBuilder withField(String key, String value) {
        return withDownloadField(key, value);
    }
}
