/*
 * Declares the reading side of a buffered byte source: checks on what remains, typed fixed-size
 * reads, byte searches, skips and whole-content reads, plus stream and channel access.
 */
package okio;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

/**
 * The fixed-size reads declare EOFException. Callers must handle the source ending before the
 * requested number of bytes is available.
 */
public interface BufferedSource extends Source, ReadableByteChannel {
    Buffer buffer();

    boolean exhausted();

    /**
     * Throws EOFException when the source ends before byteCount bytes are buffered.
     */
    void require(long byteCount) throws EOFException;

    byte readByte() throws EOFException;

    short readShort() throws EOFException;

    short readShortLe() throws EOFException;

    int readInt() throws EOFException;

    int V() throws EOFException;

    long p0() throws EOFException;

    /**
     * Gives -1 when the byte is not found.
     */
    long indexOf(byte b);

    ByteString readByteString(long byteCount) throws EOFException;

    void skip(long byteCount);

    void readFully(byte[] sink) throws EOFException;

    String U();

    String y(long byteCount);

    /**
     * Reads everything that remains and declares no EOFException, unlike the counted form below.
     */
    byte[] readByteArray();

    byte[] readByteArray(long byteCount) throws EOFException;

    long readAll(Sink sink);

    InputStream inputStream();

    boolean rangeEquals(long offset, ByteString bytes);

    String readString(Charset charset);
}
