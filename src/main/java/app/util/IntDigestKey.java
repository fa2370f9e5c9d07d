/*
 * A Glide cache key wrapping an int: equal ints give equal keys and hash codes, and the disk cache
 * digest is fed a 32-byte buffer whose first four bytes hold the value.
 */
package app.util;

import com.bumptech.glide.load.Key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class IntDigestKey implements Key {

    private int value;

    public IntDigestKey(int value) {
        this.value = value;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ByteBuffer.allocate(32).putInt(value).array());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntDigestKey && ((IntDigestKey) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
