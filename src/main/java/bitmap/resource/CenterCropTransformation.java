/*
 * Center-crop transformation that passes scaling and cropping to Glide's TransformationUtils,
 * which can reuse pooled bitmaps.
 */
package bitmap.resource;

import android.graphics.Bitmap;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * A {@link BitmapTransformation} that center-crops the image to the target size.
 */
public class CenterCropTransformation extends BitmapTransformation {
  /**
   * Fixed bytes fed into the disk cache key, so cached results of this crop match across runs.
   */
  private static final byte[] ID_BYTES =
      "com.bumptech.glide.load.resource.bitmap.CenterCrop".getBytes(Key.CHARSET);

  @Override
  protected Bitmap transform(
      BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
    return TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
  }

  @Override
  public boolean equals(Object o) {
    // Every instance equals every other, which fits the fixed hashCode, so caches treat them as
    // one transformation.
    return o instanceof CenterCropTransformation;
  }

  @Override
  public int hashCode() {
    return -599754482;
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    messageDigest.update(ID_BYTES);
  }
}
