/*
 * Applies a one-hour freshness rule to image fetch results. The failure timestamps it reads are
 * the ones ImageSourceLoader records on the shared DrawableManager, and both sides take owner.lock
 * to reach them.
 */
package com.zenveria.android.ui;

import android.graphics.Bitmap;

import com.zenveria.android.enums.ImageSource;
import com.zenveria.android.utils.LoadResult;
import com.zenveria.android.utils.KeyedResultHandler;

class BitmapCacheValidator extends KeyedResultHandler<ImageRequestSource, Bitmap,
        ImageSource> {

    final DrawableManager owner;

    BitmapCacheValidator(DrawableManager owner) {
        this.owner = owner;
    }

    @Override
    protected boolean accept(ImageRequestSource request,
                             LoadResult<Bitmap, ImageSource> fetchResult) {
        boolean stored = fetchResult.hasValue();

        if (stored) {
            // files older than one hour are not accepted
            if (fetchResult.getSource() == ImageSource.FILESYSTEM) {
                // With lastModified 59 minutes back, 3,540,000 < 3,600,000, so the result is
                // accepted. A missing file reports 0 from lastModified, which makes the difference
                // huge and rejects it.
                return System.currentTimeMillis() - request.getFile().lastModified() < 3600000L;
            }
        }
        else {
            // a missing result is accepted only while a failure from the last hour is recorded
            Long timestamp;
            synchronized (owner.lock) {
                timestamp = owner.timestamps.get(request.getKey());
            }
            if (timestamp != null)
                return System.currentTimeMillis() - timestamp < 3600000L;
            else {
                return false;
            }
        }
        // A present value from any source other than FILESYSTEM is accepted without an age check.
        return true;
    }
}
