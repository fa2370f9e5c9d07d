package okio;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

/**
 * The fixed-size reads declare EOFException. Callers must handle the source ending before the
 * requested number of bytes is available.
 */
public interface e_2 extends s_2, ReadableByteChannel {
    c_2 g();

    boolean v();

    void l0(long byteCount) throws EOFException;

    byte readByte() throws EOFException;

    short readShort() throws EOFException;

    short e0() throws EOFException;

    int readInt() throws EOFException;

    int V() throws EOFException;

    long p0() throws EOFException;

    long o0(byte b);

    f_2 f(long byteCount) throws EOFException;

    void skip(long byteCount);

    void readFully(byte[] sink) throws EOFException;

    String U();

    String y(long byteCount);

    byte[] u();

    byte[] Y(long byteCount) throws EOFException;

    long g0(r_2 sink);

    InputStream r0();

    boolean J(long offset, f_2 bytes);

    String K(Charset charset);
}
