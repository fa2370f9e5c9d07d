package bitmap.resource;

import android.graphics.Bitmap;

import f2.k_2;
import f2.l_2;
import l1.r_2;
import l1.v_2;
import m1.d_2;

/**
 * A {@link l1.v_2} wrapping a {@link Bitmap}.
 */
public class BitmapResource implements v_2<Bitmap>, r_2 {
    private final Bitmap bitmap;
    private final d_2 bitmapPool;

    /**
     * Returns a new {@link BitmapResource} wrapping the given {@link Bitmap} if the Bitmap is
     * non-null or null if the given Bitmap is null.
     *
     * @param bitmap     A Bitmap.
     * @param bitmapPool A non-null {@link m1.d_2}.
     */
    public static BitmapResource create(Bitmap bitmap,
                                      d_2 bitmapPool) {
        // Null in gives null out, so a failed decode can be passed straight through without a
        // check.
        if (bitmap == null) {
            return null;
        } else {
            return new BitmapResource(bitmap, bitmapPool);
        }
    }

    /**
     * Constructor for BitmapResource.
     *
     * @param bitmap     A {@link android.graphics.Bitmap} that will be wrapped by the
     *                   BitmapResource.
     * @param bitmapPool A {@link m1.d_2} the Bitmap is handed back to when the resource is released.
     */
    public BitmapResource(Bitmap bitmap, d_2 bitmapPool) {
        this.bitmap = k_2.e(bitmap, "Bitmap must not be null");
        this.bitmapPool = k_2.e(bitmapPool, "BitmapPool must not be null");
    }

    @Override
    public Class<Bitmap> d() {
        return Bitmap.class;
    }

    @Override
    public Bitmap get() {
        return bitmap;
    }

    @Override
    public int c() {
        return l_2.h(bitmap);
    }

    /**
     * Hands the bitmap back to the pool; after release this resource no longer owns it.
     */
    @Override
    public void b() {
        bitmapPool.c(bitmap);
    }

    /**
     * prepareToDraw lets the framework prepare the bitmap for drawing ahead of its first draw.
     */
    @Override
    public void a() {
        bitmap.prepareToDraw();
    }
}
