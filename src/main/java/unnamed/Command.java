package unnamed;

import ru.pelraro.util.log.Log;

/**
 * Represents common Command contract.
 * 
 * Use {@link #execute()} method to start your command execution.
 * 
 * Override {@link #onExecute()} method to provide any logic.
 * 
 * Default implementation executes sequential {@link #onExecute()} and
 * {@link #onDone()} methods.
 * 
 * Use {@link #isCancelled()} method to check is command cancelled. This can be
 * helpful to break long-running overriden {@link #onExecute()} execution if
 * {@link #cancel()} method was called.
 */

public abstract class Command<P, V> {
    private final P mParams;

    private boolean mCancelled = false;

    private static final Log LOG = Log.getLog(Command.class);
    
    protected abstract V onExecute();

    private V mResult;

    /**
     * params may be null, in which case equality and hashCode depend only on the class.
     */
    public Command(P params) {
        mParams = params;

    }

    /**
     * Default implementation executes sequential {@link #onExecute()} and
     * {@link #onDone()} methods. If command {@link #isCancelled()} then both
     * methods wont be called and null is returned.
     */
    public final V execute() {
        // Cancellation is checked once, before onExecute. A cancel during onExecute does not skip
        // onDone or discard the result.
        if (!isCancelled()) {
            setResult(onExecute());
            onDone();
            return mResult;
        }
        return null;
    }

    public synchronized V getResult() {
        return mResult;
    }

    protected synchronized void setResult(V result) {
        this.mResult = result;
    }

    /**
     * Default implementation does nothing.
     */
    protected void onDone() {
    }

    public void cancel() {
        synchronized (this) {
            mCancelled = true;
            LOG.d(this + " Cancelled");
            // The new Throwable records the caller's stack in the verbose log.
            LOG.v("Cancel", new Throwable());
        }
    }

    public boolean isCancelled() {
        synchronized (this) {
            return mCancelled;
        }
    }

    public P getParams() {
        return mParams;
    }

    /**
     * Call instance hash code to make it still work after of common Command
     * hashCode logic overriding.
     */
    protected int superHashCode() {
        return super.hashCode();
    }

    /**
     * Two commands of the same class with equal params are equal, so they collide as set elements
     * or map keys.
     */
    @Override
    public int hashCode() {
        int result = getClass().hashCode();
        result = 31 * result + (mParams != null ? mParams.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Command command = (Command) o;

        if (mParams != null ? !mParams.equals(command.getParams()) : command.getParams() != null) return false;

        return true;
    }

    /**
     * Null when the concrete class carries no ExecutionPool annotation.
     */
    public ExecutionPool getExecutionPool() {
        return getClass().getAnnotation(ExecutionPool.class);
    }
}
