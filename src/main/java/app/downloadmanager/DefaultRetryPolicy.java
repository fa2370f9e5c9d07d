package app.downloadmanager;

/**
 * A 10 s timeout and one more attempt after a network error.
 */
public class DefaultRetryPolicy implements RetryPolicy {
    private int retries = 1;

    @Override
    public int getCurrentTimeout() {
        return 10000;
    }

    @Override
    public boolean retry() {
        return retries-- > 0;
    }
}
