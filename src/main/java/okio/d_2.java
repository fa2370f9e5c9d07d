package okio;

import java.nio.channels.WritableByteChannel;

/**
 * Every write method returns a d_2, so several writes can be chained in one expression.
 */
public interface d_2 extends r_2, WritableByteChannel {
    c_2 g();

    d_2 write(byte[] source);

    d_2 write(byte[] source, int offset, int byteCount);

    long P(s_2 source);

    d_2 F(String string);

    d_2 c0(f_2 byteString);

    d_2 writeByte(int b);

    d_2 writeShort(int s);

    d_2 writeInt(int i);

    d_2 Q(long v);

    d_2 m0(long v);

    d_2 x();

    @Override
    void flush();
}
