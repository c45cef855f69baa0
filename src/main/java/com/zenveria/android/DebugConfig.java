package com.zenveria.android;

/**
 * Build-time debug switch; release builds have it off.
 */
final class DebugConfig {
    private static final boolean ENABLED = false;

    private DebugConfig() {
    }

    static boolean isEnabled() {
        return ENABLED;
    }
}
