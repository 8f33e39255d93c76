/*
 * Runs a wrapped command off the calling thread: onExecute hands it to a new CommandTask on a pool
 * that every instance shares, then returns at once with a null result. The task calls the wrapped
 * command's execute in the background. After the task finishes or is cancelled, it calls
 * onAsyncCommandCompleted on the main thread; subclasses override that hook. cancel marks both
 * this wrapper and the wrapped command.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.I, logTag = "AsyncTaskCmd")
public class AsyncCommand extends Command<Void, ApiResult> {


	private static final Log LOG = Log.getLog(AsyncCommand.class);

	private static final short ASYNC_TASK_POOL_SIZE = 100;
	/**
	 * Created when the class loads; with 100 threads, up to 100 wrapped commands run at once and
	 * later ones wait in the pool's queue.
	 */
	private static final ExecutorService ASYNC_TASK_POOL = Executors.newFixedThreadPool(ASYNC_TASK_POOL_SIZE);

	private boolean mRunning;

	private final Command mCommand;

	public AsyncCommand(Command<?,?> command) {
		// Params are null, so the params-based equality of Command would match every wrapper;
		// hashCode and equals below use identity instead.
		super(null);
		mCommand = command;
	}

	public boolean isAsyncCmdRunning() {
		return mRunning;
	}

	protected void setAsyncCmdRunning(boolean running) {
		mRunning = running;
	}

	@Override
	protected ApiResult onExecute() {
		mRunning = true;
		executeAsyncTask(new CommandTask(), mCommand);
		return null;
	}

	/**
	 * Runs the task on the shared thread pool.
	 */
	protected <T> void executeAsyncTask(AsyncTask<T, ?, ?> task, T... params) {
		try {
			// Only these two exceptions are caught and printed; in that case the command is never
			// run and onAsyncCommandCompleted is not called.
			task.executeOnExecutor(ASYNC_TASK_POOL, params);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDone() {
		mRunning = false;
	}

	@Override
	public void cancel() {
        super.cancel();
        // The wrapped command sees the flag only when its execute starts, or if its onExecute
        // polls isCancelled.
        mCommand.cancel();
	}

	protected void onAsyncCommandCompleted() {
	}

	public Command getmCommand() {
		return mCommand;
	}

	@Override
	public String toString() {
		return "Async " + mCommand;
	}

	@Override
	public int hashCode() {
		return superHashCode();
	}

	@Override
	public boolean equals(Object o) {
		return this == o;
	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private class CommandTask extends AsyncTask<Command, Void, Void> {

		@Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Command... commands) {
            return runCommands(commands);
        }

        /**
         * Runs a list of provided commands in sequence in background
         *
         * @param commands Commands to be executed in sequence
         * @return always null
         */
        protected Void runCommands(Command... commands) {
            for (Command cmd : commands) {
                cmd.execute();
            }
            return null;
        }

		@Override
		protected void onPostExecute(Void aVoid) {
			onCompleted(aVoid);
		}

		protected void onCompleted(Void aVoid) {
			super.onPostExecute(aVoid);
			onAsyncCommandCompleted();
		}

		@Override
		protected void onCancelled(Void commandResult) {
			onCancelledResult(commandResult);
		}

		protected void onCancelledResult(Void commandResult) {
			onAsyncCommandCompleted();
			// super.onCancelled calls the no-argument onCancelled below, which is how that log
			// line is reached.
			super.onCancelled(commandResult);
		}

        @Override
        protected void onCancelled() {
            LOG.d("AsyncTaskCmd canceled background task...");
        }
    }
}
