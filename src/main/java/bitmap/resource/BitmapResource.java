package bitmap.resource;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.util.Preconditions;
import com.bumptech.glide.util.Util;

/**
 * A {@link Resource} wrapping a {@link Bitmap}.
 */
public class BitmapResource implements Resource<Bitmap>, Initializable {
    private final Bitmap bitmap;
    private final BitmapPool bitmapPool;

    /**
     * Returns a new {@link BitmapResource} wrapping the given {@link Bitmap} if the Bitmap is
     * non-null or null if the given Bitmap is null.
     *
     * @param bitmap     A Bitmap.
     * @param bitmapPool A non-null {@link BitmapPool}.
     */
    public static BitmapResource create(Bitmap bitmap,
                                      BitmapPool bitmapPool) {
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
     * @param bitmapPool A {@link BitmapPool} the Bitmap is handed back to when the resource is released.
     */
    public BitmapResource(Bitmap bitmap, BitmapPool bitmapPool) {
        this.bitmap = Preconditions.checkNotNull(bitmap, "Bitmap must not be null");
        this.bitmapPool = Preconditions.checkNotNull(bitmapPool, "BitmapPool must not be null");
    }

    @Override
    public Class<Bitmap> getResourceClass() {
        return Bitmap.class;
    }

    @Override
    public Bitmap get() {
        return bitmap;
    }

    @Override
    public int getSize() {
        return Util.getBitmapByteSize(bitmap);
    }

    /**
     * Hands the bitmap back to the pool; after release this resource no longer owns it.
     */
    @Override
    public void recycle() {
        bitmapPool.put(bitmap);
    }

    /**
     * prepareToDraw lets the framework prepare the bitmap for drawing ahead of its first draw.
     */
    @Override
    public void initialize() {
        bitmap.prepareToDraw();
    }
}
