package okio;

import java.nio.channels.WritableByteChannel;

/**
 * Every write method returns a BufferedSink, so several writes can be chained in one expression.
 */
public interface BufferedSink extends Sink, WritableByteChannel {
    Buffer buffer();

    BufferedSink write(byte[] source);

    BufferedSink write(byte[] source, int offset, int byteCount);

    long writeAll(Source source);

    BufferedSink writeUtf8(String string);

    BufferedSink write(ByteString byteString);

    BufferedSink writeByte(int b);

    BufferedSink writeShort(int s);

    BufferedSink writeInt(int i);

    BufferedSink Q(long v);

    BufferedSink m0(long v);

    BufferedSink x();

    @Override
    void flush();
}
