/*
 * Final class with no members, so it holds no state or behavior.
 */
package bitmap.resource;

public final class BitmapResourceUtils {

}
