package com.badlogic.gdx.concurrent;

import com.badlogic.gdx.utils.Disposable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A fixed pool of daemon threads named "&lt;name&gt;-&lt;n&gt;" running {@link AsyncTask}s.
 */
public class AsyncTaskExecutor implements Disposable {

    private final ExecutorService service;

    public AsyncTaskExecutor(int numThreads, String name) {
        AtomicInteger count = new AtomicInteger();
        service = Executors.newFixedThreadPool(numThreads, runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        });
    }

    public void execute(AsyncTask<?> task) {
        task.execute(service);
    }

    /** Runs the job on one of the pool threads. */
    public void executeJob(Runnable job) {
        service.execute(job);
    }

    /** Lets queued tasks finish, waiting for them a few seconds at most. */
    @Override
    public void dispose() {
        service.shutdown();
        try {
            service.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
