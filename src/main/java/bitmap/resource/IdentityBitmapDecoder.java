/*
 * Decoder that accepts any Bitmap and wraps it as-is in a resource whose recycle does nothing, so
 * releasing it never puts the bitmap into a pool.
 */
package bitmap.resource;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Util;

/**
 * A decoder that returns the input Bitmap unchanged.
 */
public final class IdentityBitmapDecoder implements ResourceDecoder<Bitmap, Bitmap> {
    @Override
    public boolean handles(Bitmap source, Options options) {
        // Claims every source, whatever the options.
        return true;
    }

    @Override
    public Resource<Bitmap> decode(Bitmap source, int width, int height,
                                Options options) {
        // width and height are ignored; the bitmap keeps its own size.
        return new SimpleBitmapResource(source);
    }

    private static final class SimpleBitmapResource implements Resource<Bitmap> {
        private final Bitmap bitmap;

        SimpleBitmapResource(Bitmap bitmap) {
            this.bitmap = bitmap;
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
         * Release leaves the bitmap untouched, so it stays usable after the resource is released.
         */
        @Override
        public void recycle() {
            // Do nothing.
        }
    }
}
