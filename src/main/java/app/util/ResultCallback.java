/*
 * A callback that receives one untyped result object, which callers must cast themselves.
 */
package app.util;

public interface ResultCallback {
    void onResult(Object data);
}
