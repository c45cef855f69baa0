package com.zenveria.android.ui.activity;

import android.net.Uri;
import android.view.View;

class ContentSourceLinkClickListener implements View.OnClickListener
{
    final ContentSourcesBindingsActivity activity;
    final String url;

    ContentSourceLinkClickListener(ContentSourcesBindingsActivity activity, String url)
    {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View v)
    {
        // The intent is built with the service context but started from this activity. Uri.parse
        // does not validate the URL.
        activity.startActivity(
            WebViewActivity.createIntent(ContentSourcesBindingsActivity.zenveriaService.getContext(), null,
                                         Uri.parse(url)));
    }
}
