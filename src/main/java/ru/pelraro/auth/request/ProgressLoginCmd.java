/*
 * Runs a set of authorization requests as one command while telling observers which waiting stage
 * it is in. getResultFromFuture waits on a future in ProgressStep stages, starting at CONNECTING.
 * Each stage is announced to the observers and then awaited for its timeout in seconds. A timeout
 * moves the wait to the next stage, and the base class wait takes over once the chain ends.
 * Interruption, failure or cancellation becomes an ApiResult stored as the result, and the
 * registered commands are cleared.
 */
package ru.pelraro.auth.request;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nullable;

import unnamed.ApiResult;
import unnamed.BaseRegistrationCommand;
import unnamed.Observable;
import unnamed.Observer;

public class ProgressLoginCmd extends BaseRegistrationCommand implements Observable<ProgressStep> {

	private final CopyOnWriteArrayList<Observer<ProgressStep>> mProgressObservers;

	/**
	 * Delegates to the no-argument constructor so the observer list exists, then registers each
	 * request in argument order.
	 */
	public ProgressLoginCmd(SingleRequest<?, ?>... authRequests) {
		this();
		for (SingleRequest<?, ?> authRequest : authRequests) {
			addCommand(authRequest);
		}
	}

	public ProgressLoginCmd() {
		mProgressObservers = new CopyOnWriteArrayList<Observer<ProgressStep>>();
	}

	@Override
	public void addObserver(Observer<ProgressStep> observer) {
		mProgressObservers.add(observer);
	}

	public void addObservers(Collection<Observer<ProgressStep>> observers) {
		for (Observer<ProgressStep> observer : observers) {
			addObserver(observer);
		}
	}

	public void removeObserver(Observer<ProgressStep> observer) {
		mProgressObservers.remove(observer);
	}

	public List<Observer<ProgressStep>> getObservers() {
		return mProgressObservers;
	}

	@Override
	public void notifyObservers(ProgressStep progressStep) {
		// Iterates a snapshot of the copy-on-write list, so observers added or removed inside
		// update do not change the current pass; null entries are skipped.
		for (Observer<ProgressStep> observer : mProgressObservers) {
			if (observer != null) {
				observer.update(progressStep);
			}
		}
	}

	@Override
	@Nullable
	protected <T> T getResultFromFuture(Future<T> future) {
		T result = getResultFromAuthorizeRequest(future, ProgressStep.CONNECTING);
		setResult(result);
		return result;
	}

	@Nullable
	@SuppressWarnings("unchecked")
	private <T> T getResultFromAuthorizeRequest(Future<T> future, @Nullable ProgressStep nextState) {
		T result = null;
		ApiResult<?> errorResult = null;
		Exception exception = null;
		try {
			if (nextState == null) {
				result = super.getResultFromFuture(future);
			} else {
				notifyObservers(nextState);
				result = future.get(nextState.getTimeout(), TimeUnit.SECONDS);
			}
			return result;
		} catch (InterruptedException | ExecutionException e) {
			errorResult = new ApiResult.ValueHolderResult<>(e);
			exception = e;
		} catch (final CancellationException e) {
			errorResult = new ApiResult.EmptyResult<>();
			exception = e;
		} catch (final TimeoutException e) {
			return getResultFromAuthorizeRequest(future, nextState.getNextStep());
		}
		setErrorResult(errorResult, exception);
		// Returned as the step's result, so the callers' setResult keeps the error.
		return (T) errorResult;
	}

	private void setErrorResult(ApiResult<?> errorResult, Exception exception) {
		exception.printStackTrace();
		setResult(errorResult);
		removeAllCommands();
	}
}
