package scheduler;

import errors.ErrorWrapper;

import functions.Mapper;

import java.util.concurrent.Callable;

import schedulers.TaskScheduler;

/**
 * Optional global hooks that can replace or wrap schedulers as they are created.
 */
public final class SchedulerHooks {

    /**
     * Volatile so a hook set on one thread is seen by others. Each method reads it once into a
     * local, so a concurrent change cannot swap it between the null check and the call.
     */
    private static volatile Mapper<Callable<TaskScheduler>, TaskScheduler> callableHook;
    private static volatile Mapper<TaskScheduler, TaskScheduler> schedulerHook;

    /**
     * Any Throwable from the hook, checked or not, goes through ErrorWrapper.wrap and is rethrown.
     */
    static <T, R> R applyFunction(Mapper<T, R> f, T t) {
        try {
            return f.apply(t);
        } catch (Throwable ex) {
            throw ErrorWrapper.wrap(ex);
        }
    }

    static TaskScheduler applyCallableHook(Mapper<Callable<TaskScheduler>, TaskScheduler> f,
                                           Callable<TaskScheduler> c) {
        TaskScheduler d = applyFunction(f, c);
        if (d == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return d;
    }

    /**
     * The null-result NullPointerException is thrown inside the try, so it is also passed through
     * ErrorWrapper.wrap.
     */
    static TaskScheduler callScheduler(Callable<TaskScheduler> c) {
        try {
            TaskScheduler d = c.call();
            if (d == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return d;
        } catch (Throwable ex) {
            throw ErrorWrapper.wrap(ex);
        }
    }

    /**
     * A null callable fails at once. Without a hook the callable is called directly. A null
     * scheduler from either path is rejected.
     */
    public static TaskScheduler createScheduler(Callable<TaskScheduler> c) {
        if (c == null) {
            throw new NullPointerException("scheduler == null");
        }

        Mapper<Callable<TaskScheduler>, TaskScheduler> f = callableHook;
        if (f == null) {
            return callScheduler(c);
        }
        return applyCallableHook(f, c);
    }

    public static TaskScheduler wrapScheduler(TaskScheduler s) {
        if (s == null) {
            throw new NullPointerException("scheduler == null");
        }

        // With no hook installed, the given scheduler is returned unchanged.
        Mapper<TaskScheduler, TaskScheduler> f = schedulerHook;
        if (f == null) {
            return s;
        }
        return applyFunction(f, s);
    }

}
