/*
 * Runnable that unregisters the stored object from Zenveria's shared event bus when run.
 */
package com.zenveria.android;

class PostEventRunnable implements Runnable
{
    final Zenveria app;
    final Object event;
    
    PostEventRunnable(Zenveria app, Object event)
    {
        this.app = app;
        this.event = event;
    }
    
    public void run()
    {
        // Unregisters on whichever thread runs this.
        Zenveria.eventBus.unregister(event);
    }
}
