package bitmap.resource;

import android.content.Context;
import android.graphics.Bitmap;

import f2.l_2;
import m1.d_2;

/**
 * An {@link j1.l_2} that transforms {@link Bitmap}s directly.
 */
public abstract class BitmapTransformation implements j1.l_2<Bitmap> {

    /**
     * Returns the same resource when transform hands back the input bitmap; otherwise it wraps the
     * new bitmap with the same pool.
     */
    @Override
    public final l1.v_2<Bitmap> b(Context context,
                                       l1.v_2<Bitmap> resource,
                                       int outWidth,
                                       int outHeight) {
        if (!l_2.u(outWidth, outHeight)) {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth + " or height: " + outHeight
                    + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }
        d_2 bitmapPool = com.bumptech.glide.b_2.c(context).f();
        Bitmap toTransform = resource.get();
        // Integer.MIN_VALUE stands for the original size
        int targetWidth = outWidth == Integer.MIN_VALUE ? toTransform.getWidth() : outWidth;
        int targetHeight = outHeight == Integer.MIN_VALUE ? toTransform.getHeight() : outHeight;

        Bitmap transformed = transform(bitmapPool, toTransform, targetWidth, targetHeight);

        final l1.v_2<Bitmap> result;
        // Reusing the input resource avoids two resources wrapping one bitmap, which would return
        // it to the pool twice on release.
        if (toTransform.equals(transformed)) {
            result = resource;
        } else {
            result = BitmapResource.create(transformed, bitmapPool);
        }

        return result;
    }

    /**
     * Receives concrete sizes, because the original-size marker is already replaced. For example,
     * an outWidth of Integer.MIN_VALUE on a 640x480 bitmap arrives as 640.
     */
    protected abstract Bitmap transform(
            d_2 pool, Bitmap toTransform, int outWidth, int outHeight);
}
