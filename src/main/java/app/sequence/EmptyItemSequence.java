/*
 * Singleton sequence with no elements: iterating it yields the shared empty iterator, and dropping
 * any number of items returns the same instance.
 */
package app.sequence;

import java.util.Iterator;

import app.collections.NoItemsIterator;

/**
 * A sequence that returns no values.
 */
final class EmptyItemSequence implements ItemSequence, DroppableSequence {
    public static final EmptyItemSequence INSTANCE = new EmptyItemSequence();

    private EmptyItemSequence() {
    }

    @Override
    public EmptyItemSequence drop(final int n) {
        return INSTANCE;
    }

    @Override
    public Iterator iterator() {
        return NoItemsIterator.INSTANCE;
    }
}
