package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs its child commands in order, each on a worker thread while this one waits for its result.
 * onExecuteCommand sees each child's result and may add the next steps; the result of the whole is
 * what the steps set, by default the last child's.
 */
public class BaseRegistrationCommand extends Command<Void, Object> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final List<Command<?, ?>> mCommands = new ArrayList<Command<?, ?>>();

    public BaseRegistrationCommand() {
        super(null);
    }

    public void addCommand(Command<?, ?> command) {
        mCommands.add(command);
    }

    public void removeAllCommands() {
        mCommands.clear();
    }

    @Override
    protected Object onExecute() {
        // The list may grow while it runs; removeAllCommands ends it.
        for (int i = 0; i < mCommands.size() && !isCancelled(); i++) {
            onExecuteCommand(mCommands.get(i));
        }
        return getResult();
    }

    protected <T> T onExecuteCommand(final Command<?, T> command) {
        T result = getResultFromFuture(EXECUTOR.submit(command::execute));
        setResult(result);
        return result;
    }

    protected <T> T getResultFromFuture(Future<T> future) {
        try {
            return future.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }
}
