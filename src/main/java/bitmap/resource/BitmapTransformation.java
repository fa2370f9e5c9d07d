/*
 * Base for bitmap transformations: the public transform resolves the target size, fetches the
 * app-wide bitmap pool, and hands the raw bitmap to the subclass hook. It rewraps the hook's
 * output only when that output is a different bitmap.
 */
package bitmap.resource;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.util.Util;

/**
 * A {@link Transformation} that transforms {@link Bitmap}s directly.
 */
public abstract class BitmapTransformation implements Transformation<Bitmap> {

    @Override
    public final Resource<Bitmap> transform(Context context,
                                       Resource<Bitmap> resource,
                                       int outWidth,
                                       int outHeight) {
        // Rejects sizes that Glide's Util deems invalid, which per the message are zero or
        // negative values other than the original-size marker.
        if (!Util.isValidDimensions(outWidth, outHeight)) {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth + " or height: " + outHeight
                    + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }
        BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
        Bitmap toTransform = resource.get();
        // Integer.MIN_VALUE stands for the original size
        int targetWidth = outWidth == Integer.MIN_VALUE ? toTransform.getWidth() : outWidth;
        // Example: a 400x300 bitmap with outWidth MIN_VALUE and outHeight 200 gives a 400x200
        // target.
        int targetHeight = outHeight == Integer.MIN_VALUE ? toTransform.getHeight() : outHeight;

        Bitmap transformed = transform(bitmapPool, toTransform, targetWidth, targetHeight);

        final Resource<Bitmap> result;
        // Returning the caller's resource when the hook gave back the same bitmap keeps one bitmap
        // from being wrapped in two resources.
        if (toTransform.equals(transformed)) {
            result = resource;
        } else {
            // A new bitmap is tied to the pool so releasing it puts it back there; a null from the
            // hook makes create return null.
            result = BitmapResource.create(transformed, bitmapPool);
        }

        return result;
    }

    protected abstract Bitmap transform(
            BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight);
}
