/*
 * Marker interface with no methods, the shared type of the event classes.
 */
package com.zenveria.android.event;

public interface Event {
}
