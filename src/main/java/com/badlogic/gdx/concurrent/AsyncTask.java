package com.badlogic.gdx.concurrent;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Predicate;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * A reusable task around one job. Executing it makes it pending until its result is fetched with
 * {@link #await(Consumer)}; then it is ready to be executed again.
 */
public class AsyncTask<T extends AsyncTaskJob<T>> {

    private final T job;
    private volatile Future<T> future;

    public AsyncTask(T job) {
        this.job = job;
    }

    void execute(ExecutorService service) {
        future = service.submit(() -> {
            T result = job.call();
            job.completed();
            return result;
        });
    }

    /** True if the task was executed and its result was not fetched yet. */
    public boolean isPending() {
        return future != null;
    }

    /** True if the task was executed and has finished, so await does not block. */
    public boolean isCompleted() {
        Future<T> f = future;
        return f != null && f.isDone();
    }

    /** True if the task is not pending, so it may be executed. */
    public boolean isReady() {
        return future == null;
    }

    /**
     * Waits for the pending execution to finish and passes its result to the consumer, on the
     * calling thread. Does nothing if the task is not pending. An exception thrown by the job is
     * rethrown as a GdxRuntimeException.
     */
    public void await(Consumer<T> consumer) throws InterruptedException {
        Future<T> f = future;
        if (f == null) return;
        T result;
        try {
            result = f.get();
        } catch (ExecutionException e) {
            future = null;
            throw new GdxRuntimeException(e.getCause());
        }
        future = null;
        consumer.accept(result);
    }

    /** Passes the job to the consumer, whether or not it is executing. */
    public void consumeJob(Consumer<T> consumer) {
        consumer.accept(job);
    }

    /** Passes the job to the predicate, and returns its answer. */
    public boolean consumeJobPredicate(Predicate<T> predicate) {
        return predicate.test(job);
    }
}
