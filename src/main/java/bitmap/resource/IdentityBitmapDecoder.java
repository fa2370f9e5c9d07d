package bitmap.resource;

import android.graphics.Bitmap;

import f2.l_2;
import j1.h_2;

/**
 * A decoder that returns the input Bitmap unchanged.
 */
public final class IdentityBitmapDecoder implements j1.j_2<Bitmap, Bitmap> {
    /**
     * Accepts every source, whatever the options.
     */
    @Override
    public boolean b(Bitmap source, h_2 options) {
        return true;
    }

    @Override
    public l1.v_2<Bitmap> a(Bitmap source, int width, int height,
                                h_2 options) {
        // Width and height are ignored; the bitmap is wrapped unchanged, with no scaling.
        return new SimpleBitmapResource(source);
    }

    private static final class SimpleBitmapResource implements l1.v_2<Bitmap> {
        private final Bitmap bitmap;

        SimpleBitmapResource(Bitmap bitmap) {
            this.bitmap = bitmap;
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
         * Releasing leaves the bitmap alone: it is neither recycled nor handed to a pool.
         */
        @Override
        public void b() {
            // Do nothing.
        }
    }
}
