/*
 * Receives the account screen's loaded background bitmap. When one exists, it posts
 * ChooseAccountBackgroundImageRunnable to the UI thread to set it on the browser. Quick results
 * are ignored; only the final result counts.
 */
package com.zenveria.android.ui.activity;

import android.graphics.Bitmap;

import com.zenveria.android.enums.ImageSource;
import com.zenveria.android.utils.LoadResult;
import com.zenveria.android.utils.ResultListener;

class ChooseAccountBackgroundImageCallback implements ResultListener<Bitmap, ImageSource>
{
    final ChooseAccountBrowsingViewListener parent;

    ChooseAccountBackgroundImageCallback(ChooseAccountBrowsingViewListener parent)
    {
        this.parent = parent;
    }

    @Override
    public void onResult(LoadResult<Bitmap, ImageSource> result)
    {
        Bitmap backgroundImage = result.getValue();
        if (backgroundImage != null) {
            parent.activity.runOnUiThread(new ChooseAccountBackgroundImageRunnable(this, backgroundImage));
        }
    }

    @Override
    public void onQuickResult(LoadResult<Bitmap, ImageSource> result)
    {
    }
}
