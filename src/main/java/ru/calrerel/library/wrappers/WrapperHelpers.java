/*
 * Final class with no members, so it holds no state or behavior.
 */
package ru.calrerel.library.wrappers;

public final class WrapperHelpers {
}
