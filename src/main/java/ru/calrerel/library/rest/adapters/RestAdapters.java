/*
 * Empty final class with no members in the rest adapters package.
 */
package ru.calrerel.library.rest.adapters;

public final class RestAdapters {
}
