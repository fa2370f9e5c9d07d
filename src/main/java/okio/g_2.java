package okio;

/**
 * A {@link r_2} which forwards calls to another.
 */
public abstract class g_2 implements r_2 {
  private final r_2 delegate;

  /**
   * Rejects a null delegate when the object is built, so every forwarding call below has a target.
   */
  public g_2(r_2 delegate) {
    if (delegate == null) {
      throw new IllegalArgumentException("delegate == null");
    }
    this.delegate = delegate;
  }

  @Override public void M(c_2 source, long byteCount) {
    delegate.M(source, byteCount);
  }

  @Override public void flush() {
    delegate.flush();
  }

  @Override public t_2 h() {
    return delegate.h();
  }

  @Override public void close() {
    delegate.close();
  }

  @Override
  public String toString() {
    // Shows the subclass name around the delegate's text, for example "MySink(delegate)".
    return getClass().getSimpleName() + "(" + delegate.toString() + ")";
  }
}
