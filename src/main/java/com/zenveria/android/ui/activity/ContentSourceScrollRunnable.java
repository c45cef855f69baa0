/*
 * Scrolls the bindings screen's main scroll view back to the top when run; ContentSourceHandler
 * posts it for code 6.
 */
package com.zenveria.android.ui.activity;

class ContentSourceScrollRunnable implements Runnable
{
    final ContentSourceHandler handler;

    ContentSourceScrollRunnable(ContentSourceHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void run()
    {
        handler.activity.mainScrollView.scrollTo(0, 0);
    }
}
