/*
 * Abstract common base of the event classes; it adds nothing to Event.
 */
package com.zenveria.android.event;

public abstract class BaseEvent implements Event {
}
