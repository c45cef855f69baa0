/*
 * Builds one log row by appending a tab, the key, '=' and the value for each field. For example,
 * withField("a","1").withField("b","2") builds "\ta=1\tb=2". withTime adds the current time
 * through withField, so a subclass override of withField also shapes the time field.
 */
package com.zenveria.android.analytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogBuilder {
    private static final SimpleDateFormat timestampFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'Z",
                    Locale.getDefault());
    protected final StringBuilder buffer = new StringBuilder();

    public LogBuilder withTime() {
        return withField("time", timestampFormat.format(new Date()));
    }

    public LogBuilder withField(String key, String value) {
        // Keys and values are appended as given, without escaping a tab or '=' inside them.
        buffer.append('\t').append(key).append('=').append(value);
        return this;
    }

    public String build() {
        return buffer.toString();
    }
}
