/*
 * Writes log messages to the Zenveria database, but only for loggers made with create(tag, true).
 * createDefault, createNamed and getDefault always return disabled loggers. The level methods that
 * write store only the message text, without the tag or any Throwable. The short forms near the
 * end call these methods, so they pass through the same enabled check.
 */
package com.zenveria.android.analytics;

import com.zenveria.android.Zenveria;

/**
 * Appends to the Zenveria database log only when enabled, and a disabled logger drops every call.
 */
public final class Logger {
    private final String tag;
    private final boolean enabled;

    private Logger(String prefix, boolean enabled) {
        this.tag = prefix;
        this.enabled = enabled;
    }

    public final static Logger createDefault() {
        return new Logger("Logger", false);
    }

    public final static Logger createNamed(String tag) {
        return new Logger(tag, false);
    }

    public final static Logger create(String tag, boolean enabled) {
        return new Logger(tag, enabled);
    }

    /**
     * Static and synchronized, so appends from every Logger instance and every worker thread reach
     * the database one at a time, under the class lock.
     */
    private static synchronized void writeToLog(String message) {
        Zenveria.getDatabase().appendLogMessage(message);
    }

    public void logErrorWithCause(String message, Throwable t) {
        if (enabled) {
            writeToLog(message);
        }
    }

    public void logError(Throwable t) {

    }

    public void logInfo(String message) {
        if (enabled) {
            writeToLog(message);
        }
    }

    public void logWarning(String message, Throwable t) {
        if (enabled) {
            writeToLog(message);
        }
    }

    /**
     * Writes only the fixed text, so neither the exception's type nor its message reaches the log.
     */
    public void logException(Throwable e) {
        logWarning("Exception occured : ", e);
    }

    public void logTrace(String message) {
        if (enabled) {
            writeToLog(message);
        }
    }

    public void logDebug(String message) {
        if (enabled) {
            writeToLog(message);
        }
    }

    public void logVerbose(String message) {
        if (enabled) {
            writeToLog(message);
        }
    }

    // The short forms other classes call, mapped onto the methods above.

    public final static Logger getDefault() {
        return createDefault();
    }

    public void error(Throwable t) {
        logError(t);
    }

    public void error(String message) {
        logErrorWithCause(message, null);
    }

    public void error(String message, Throwable t) {
        logErrorWithCause(message, t);
    }

    public void e(String message) {
        logErrorWithCause(message, null);
    }

    public void severe(String message) {
        logErrorWithCause(message, null);
    }

    public void warn(String message) {
        logWarning(message, null);
    }

    public void warn(Throwable t) {
        logException(t);
    }

    public void warn(String message, Throwable t) {
        logWarning(message, t);
    }

}
