/*
 * Creates and wraps RxJava schedulers through two optional hooks held in volatile fields.
 * createScheduler calls the supplied Callable directly when no callable hook is set, and otherwise
 * hands it to the hook; wrapScheduler returns its argument or the scheduler hook's result. Both
 * reject null input with a NullPointerException, and errors thrown by the calls go through
 * Exceptions.propagate.
 */
package scheduler;

import io.reactivex.exceptions.Exceptions;

import io.reactivex.functions.Function;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;

public final class SchedulerHooks {

    private static volatile Function<Callable<Scheduler>, Scheduler> callableHook;
    private static volatile Function<Scheduler, Scheduler> schedulerHook;

    /**
     * Any Throwable from the hook, checked or not, goes through Exceptions.propagate and is rethrown.
     */
    static <T, R> R applyFunction(Function<T, R> f, T t) {
        try {
            return f.apply(t);
        } catch (Throwable ex) {
            // Exceptions.propagate rethrows RuntimeException and Error unchanged and wraps any
            // other Throwable in a RuntimeException.
            throw Exceptions.propagate(ex);
        }
    }

    static Scheduler applyCallableHook(Function<Callable<Scheduler>, Scheduler> f,
                                       Callable<Scheduler> c) {
        Scheduler d = applyFunction(f, c);
        // Unlike callScheduler, this check runs after the try, so its NullPointerException is not
        // passed through Exceptions.propagate.
        if (d == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return d;
    }

    /**
     * The null-result NullPointerException is thrown inside the try, so it is also passed through
     * Exceptions.propagate.
     */
    static Scheduler callScheduler(Callable<Scheduler> c) {
        try {
            Scheduler d = c.call();
            if (d == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return d;
        } catch (Throwable ex) {
            throw Exceptions.propagate(ex);
        }
    }

    public static Scheduler createScheduler(Callable<Scheduler> c) {
        if (c == null) {
            throw new NullPointerException("scheduler == null");
        }

        // The volatile hook is read once into a local, so the null test and the call always use
        // the same hook even if it changes meanwhile.
        Function<Callable<Scheduler>, Scheduler> f = callableHook;
        if (f == null) {
            return callScheduler(c);
        }
        return applyCallableHook(f, c);
    }

    public static Scheduler wrapScheduler(Scheduler s) {
        if (s == null) {
            throw new NullPointerException("scheduler == null");
        }

        Function<Scheduler, Scheduler> f = schedulerHook;
        if (f == null) {
            return s;
        }
        // The hook's result is returned without a null check.
        return applyFunction(f, s);
    }

}
