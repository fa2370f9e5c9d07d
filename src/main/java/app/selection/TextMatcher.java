/*
 * Single-method test of whether a given string value matches.
 */
package app.selection;

public interface TextMatcher {
    boolean matches(String value);
}
