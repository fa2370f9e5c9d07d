/*
 * Adds a static char check that returns b_2.c for that char.
 */
package wa;

public final class a_2 extends c_2 {
    public static boolean c(char c) {
        return b_2.c(c);
    }
}
