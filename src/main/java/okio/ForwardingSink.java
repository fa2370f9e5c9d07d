/*
 * Wraps another Sink and passes every write, flush, timeout and close call straight to it, so
 * subclasses can override only the calls they change.
 */
package okio;

/**
 * A {@link Sink} which forwards calls to another.
 */
public abstract class ForwardingSink implements Sink {
  private final Sink delegate;

  public ForwardingSink(Sink delegate) {
    // A null delegate is rejected at construction, so every forwarded call has a target.
    if (delegate == null) {
      throw new IllegalArgumentException("delegate == null");
    }
    this.delegate = delegate;
  }

  @Override public void write(Buffer source, long byteCount) {
    delegate.write(source, byteCount);
  }

  @Override public void flush() {
    delegate.flush();
  }

  @Override public Timeout timeout() {
    return delegate.timeout();
  }

  @Override public void close() {
    delegate.close();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + delegate.toString() + ")";
  }
}
