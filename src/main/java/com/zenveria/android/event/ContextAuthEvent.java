/*
 * Reports that a context was authenticated, entered or exited. The constructor is private, so
 * instances come only from the three factory methods, and each one fixes the Action for the given
 * context.
 */
package com.zenveria.android.event;

import com.zenveria.android.model.ContextId;

public class ContextAuthEvent extends BaseEvent {

    public enum Action { AUTHENTICATED, ENTER, EXIT }

    private final ContextId contextId;
    private final Action action;

    private ContextAuthEvent(ContextId contextId, Action action) {
        this.contextId = contextId;
        this.action = action;
    }

    public static ContextAuthEvent authenticated(ContextId contextId) {
        return new ContextAuthEvent(contextId, Action.AUTHENTICATED);
    }
    
    public static ContextAuthEvent enter(ContextId contextId) {
        return new ContextAuthEvent(contextId, Action.ENTER);
    }

    public static ContextAuthEvent exit(ContextId contextId) {
        return new ContextAuthEvent(contextId, Action.EXIT);
    }

    public ContextId getContextId() {
        return contextId;
    }

    public Action getAction() {
        return action;
    }
    
    /**
     * Lists action before contextId, which is the reverse of the field order.
     */
    @Override
    public String toString() {
        return "ContextAuthEvent[action=" + action + ",contextId=" + contextId + "]";
    }

}
