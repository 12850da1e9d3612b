/*
 * Loads drawable resources at a reduced size.
 */
package com.brivenor.courier.common.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    /**
     * Decodes a drawable shrunk by a whole factor towards reqWidth, e.g. 1080 px for 360 gives a third.
     */
    public static Bitmap decodeBitmap(Resources res, int resId, int reqWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels, so the factor can be chosen
        // before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        if (options.outWidth > reqWidth) {
            // The ratio is rounded, e.g. 1000 px for 360 gives 2.78 and so 3. At or under reqWidth
            // no sample size is set.
            options.inSampleSize = Math.round((float) options.outWidth / reqWidth);
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
