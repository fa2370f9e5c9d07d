/*
 * Puts sequence creation and sequence operations behind one class name, so callers can write
 * ItemSequences.map and ItemSequences.emptySequence alike. Each method forwards its arguments
 * unchanged to the matching static method of SequenceFactory or SequenceOperations and returns
 * that result, with no checks of its own. All parameters and results use raw types, so element
 * types are not checked at compile time.
 */
package app.sequence;

import app.function.Producer;
import app.function.Transformer;

import java.util.Iterator;
import java.util.List;

/**
 * Static entry points that delegate to {@link SequenceFactory} and {@link SequenceOperations}.
 */
public final class ItemSequences extends SequenceOperations {
    public static ItemSequence emptySequence() {
        return SequenceFactory.emptySequence();
    }

    public static ItemSequence generateSequenceFromFunction(final Producer nextFunction) {
        return SequenceFactory.generateSequenceFromFunction(nextFunction);
    }

    public static ItemSequence generateSequenceFromSeed(final Object seed, final Transformer nextFunction) {
        return SequenceFactory.generateSequenceFromSeed(seed, nextFunction);
    }

    public static ItemSequence asSequence(Iterator iterator) {
        return SequenceFactory.asSequence(iterator);
    }

    /**
     * The SequenceOperations qualifier names the target of each forwarded call; where the parent
     * declares the same signature, an unqualified call would resolve to this class's own static
     * method and recurse until the stack overflows.
     */
    public static List toList(final ItemSequence sequence) {
        return SequenceOperations.toList(sequence);
    }

    public static List toMutableList(final ItemSequence sequence) {
        return SequenceOperations.toMutableList(sequence);
    }

    public static ItemSequence drop(final ItemSequence sequence, final int n) {
        return SequenceOperations.drop(sequence, n);
    }

    /**
     * The predicate is a raw Transformer; how its result is read as keep or drop is up to
     * SequenceOperations.
     */
    public static ItemSequence filter(final ItemSequence sequence, final Transformer predicate) {
        return SequenceOperations.filter(sequence, predicate);
    }

    public static ItemSequence filterNot(final ItemSequence sequence, final Transformer predicate) {
        return SequenceOperations.filterNot(sequence, predicate);
    }

    public static ItemSequence filterNotNull(final ItemSequence sequence) {
        return SequenceOperations.filterNotNull(sequence);
    }

    /**
     * first and last return a plain Object, so callers must cast the element to its real type.
     */
    public static Object first(ItemSequence sequence) {
        return SequenceOperations.first(sequence);
    }

    public static ItemSequence map(final ItemSequence sequence, final Transformer transform) {
        return SequenceOperations.map(sequence, transform);
    }

    public static Object last(ItemSequence sequence) {
        return SequenceOperations.last(sequence);
    }

    public static ItemSequence mapNotNull(final ItemSequence sequence, final Transformer transform) {
        return SequenceOperations.mapNotNull(sequence, transform);
    }

    public static ItemSequence onEach(final ItemSequence sequence, final Transformer action) {
        return SequenceOperations.onEach(sequence, action);
    }

    public static ItemSequence plus(final ItemSequence sequence, final Iterable elements) {
        return SequenceOperations.plus(sequence, elements);
    }

    public static ItemSequence plusElement(final ItemSequence sequence, final Object element) {
        return SequenceOperations.plusElement(sequence, element);
    }

    public static ItemSequence takeWhile(final ItemSequence sequence, final Transformer predicate) {
        return SequenceOperations.takeWhile(sequence, predicate);
    }

    public static int count(final ItemSequence sequence) {
        return SequenceOperations.count(sequence);
    }

    public static Iterable asIterable(final ItemSequence sequence) {
        return SequenceOperations.asIterable(sequence);
    }
}
