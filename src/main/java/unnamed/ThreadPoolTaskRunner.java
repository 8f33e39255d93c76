/*
 * Runs submitted commands on a single worker thread with an unbounded queue, so they execute one
 * at a time in submission order.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolTaskRunner implements TaskRunner {

    private final ThreadPoolExecutor executor;
    private int poolSize = 1;

    public ThreadPoolTaskRunner() {
        // Core and maximum size are both poolSize, read once here, so later changes to the field
        // do not resize the executor.
        this.executor = new ThreadPoolExecutor(poolSize, poolSize, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    @Override
    public <R> Future<R> submit(final Command<?, R> command) {
        FutureTask<R> task = new FutureTask<R>(new Callable<R>() {
            @Override
            public R call() {
                return command.execute();
            }
        });
        executor.execute(task);
        return task;
    }

    @Override
    public Object execute(BaseRegistrationCommand command) {
        // Runs on the caller's thread, bypassing the executor and its queue.
        return command.execute();
    }

}
