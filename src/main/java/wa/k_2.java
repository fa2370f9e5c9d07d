/*
 * Gathers string helpers behind one class: every method is static and passes its arguments
 * unchanged to the same-named method of u_2, t_2, s_2, q_2, l_2 or w_2, returning that method's
 * result. It adds no state and no logic of its own, so behaviour, null handling and exceptions all
 * come from those targets. It extends w_2, yet g0 calls the w_2 version by name.
 */
package wa;

import java.io.IOException;

public final class k_2 extends w_2 {
    /**
     * E through Z, plus c0, d0, e0, f0, u, v, x, y and z, all go to u_2.
     */
    public static int E(CharSequence sequence, char ch, int index, boolean flag, int mask, Object marker) {
        return u_2.E(sequence, ch, index, flag, mask, marker);
    }

    public static int K(CharSequence sequence, String text, int index, boolean flag, int mask, Object marker) {
        return u_2.K(sequence, text, index, flag, mask, marker);
    }

    public static String N(String text, int length, char ch) {
        return u_2.N(text, length, ch);
    }

    public static String P(String text, CharSequence sequence) {
        return u_2.P(text, sequence);
    }

    public static boolean S(CharSequence sequence, char ch, boolean flag, int mask, Object marker) {
        return u_2.S(sequence, ch, flag, mask, marker);
    }

    public static String V(String text, String first, String second) {
        return u_2.V(text, first, second);
    }

    public static String W(String text, char ch, String other, int mask, Object marker) {
        return u_2.W(text, ch, other, mask, marker);
    }

    public static String X(String text, String first, String second, int mask, Object marker) {
        return u_2.X(text, first, second, mask, marker);
    }

    public static String Z(String text, char ch, String other, int mask, Object marker) {
        return u_2.Z(text, ch, other, mask, marker);
    }

    /**
     * Any IOException thrown by l_2.a while appending reaches the caller unchanged, as the throws
     * clause allows.
     */
    public static void a(Appendable appendable, Object element, e8.l_2 transform) throws IOException {
        l_2.a(appendable, element, transform);
    }

    public static StringBuilder b(StringBuilder builder, String... values) {
        return q_2.b(builder, values);
    }

    /**
     * c and e forward to s_2 and return a boxed Integer and a boxed Long.
     */
    public static Integer c(String text) {
        return s_2.c(text);
    }

    public static String c0(String text, char ch, String other, int mask, Object marker) {
        return u_2.c0(text, ch, other, mask, marker);
    }

    public static String d0(String text, String first, String second, int mask, Object marker) {
        return u_2.d0(text, first, second, mask, marker);
    }

    public static Long e(String text) {
        return s_2.e(text);
    }

    public static String e0(String text, String first, String second) {
        return u_2.e0(text, first, second);
    }

    public static CharSequence f0(CharSequence sequence) {
        return u_2.f0(sequence);
    }

    /**
     * This is the only call to w_2, the class this one extends.
     */
    public static char g0(CharSequence sequence) {
        return w_2.g0(sequence);
    }

    /**
     * h, i, j, l, o, p and r go to t_2.
     */
    public static boolean h(String text, String other, boolean flag, int mask, Object marker) {
        return t_2.h(text, other, flag, mask, marker);
    }

    public static boolean i(String text, String other, boolean flag) {
        return t_2.i(text, other, flag);
    }

    public static boolean j(CharSequence sequence) {
        return t_2.j(sequence);
    }

    public static String l(CharSequence sequence, int count) {
        return t_2.l(sequence, count);
    }

    public static String o(String text, char ch, char replacement, boolean flag, int mask, Object marker) {
        return t_2.o(text, ch, replacement, flag, mask, marker);
    }

    public static String p(String text, String first, String second, boolean flag, int mask, Object marker) {
        return t_2.p(text, first, second, flag, mask, marker);
    }

    public static boolean r(String text, String other, boolean flag, int mask, Object marker) {
        return t_2.r(text, other, flag, mask, marker);
    }

    public static boolean u(CharSequence sequence, char ch, boolean flag, int mask, Object marker) {
        return u_2.u(sequence, ch, flag, mask, marker);
    }

    public static boolean v(CharSequence sequence, CharSequence other, boolean flag, int mask, Object marker) {
        return u_2.v(sequence, other, flag, mask, marker);
    }

    public static boolean x(CharSequence sequence, char ch, boolean flag, int mask, Object marker) {
        return u_2.x(sequence, ch, flag, mask, marker);
    }

    public static j8.d_2 y(CharSequence sequence) {
        return u_2.y(sequence);
    }

    public static int z(CharSequence sequence) {
        return u_2.z(sequence);
    }
}
