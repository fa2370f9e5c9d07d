package bitmap.resource;

import android.graphics.Bitmap;

import java.security.MessageDigest;

import m1.d_2;
import bitmap.resource.a0_2;

/**
 * A {@link BitmapTransformation} that center-crops the image to the target size.
 */
public class CenterCropTransformation extends BitmapTransformation {
  /**
   * Written into the cache-key digest. All instances share it, matching equals and hashCode.
   */
  private static final byte[] ID_BYTES =
      "com.bumptech.glide.load.resource.bitmap.CenterCrop".getBytes(j1.f_2.a);

  @Override
  protected Bitmap transform(
      d_2 pool, Bitmap toTransform, int outWidth, int outHeight) {
    return a0_2.b(pool, toTransform, outWidth, outHeight);
  }

  /**
   * Holds no state, so every instance is equal, and hashCode returns a matching constant.
   */
  @Override
  public boolean equals(Object o) {
    return o instanceof CenterCropTransformation;
  }

  @Override
  public int hashCode() {
    return -599754482;
  }

  @Override
  public void a(MessageDigest messageDigest) {
    messageDigest.update(ID_BYTES);
  }
}
