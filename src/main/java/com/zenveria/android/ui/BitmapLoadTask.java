/*
 * Loads a bitmap for an image key. It tries the disk cache first when that is enabled, and
 * otherwise decodes through the connection helper, which is handed the disk cache as well.
 */
package com.zenveria.android.ui;

import android.graphics.Bitmap;

import com.zenveria.android.Zenveria;
import com.zenveria.android.utils.AbstractLoader;
import com.zenveria.android.utils.ImageKey;

import java.io.IOException;
import java.util.concurrent.Executor;

class BitmapLoadTask extends AbstractLoader<ImageKey, Bitmap> {
    final DrawableManager owner;

    BitmapLoadTask(DrawableManager owner, Executor archiveExecutor, Executor networkExecutor) {
        super(archiveExecutor, networkExecutor);
        this.owner = owner;
    }

    @Override
    protected Bitmap load(ImageKey request) throws IOException {
        Bitmap b = null;
        final int w = request.getWidth();
        final int h = request.getHeight();
        if (owner.diskCache.isEnabled()) {
            // Only when both width and height are zero or negative is the original size loaded; a
            // key with w=0 and h=200 still takes the sized load.
            if (w <= 0 && h <= 0)
                b = owner.diskCache.loadOriginalBitmap(request.getImage(), true);
            else
                b = owner.diskCache.loadBitmap(request.getImage(), w, h);
            // A cache miss falls through to the connection helper.
            if (b != null)
                return b;
        }
        b = Zenveria
                .getConnectionHelper()
                .decodeBitmap(request.getImage(), w, h,
                        owner.diskCache);
        return b;
    }
}
