/*
 * Chain of waiting stages, where each constant holds its wait in seconds, a string resource for
 * its message and its successor, with null ending the chain. Constants are declared last-to-first
 * because a constructor argument may only name a constant declared earlier. From CONNECTING, the
 * cumulative waits are 1, 3, 5, 10, 15, 25 and 65 seconds.
 */
package ru.pelraro.auth.request;

import javax.annotation.Nullable;

import ru.pelraro.amigo.R;

public enum ProgressStep {
	CHECK_YOUR_INTERNET(40, R.string.check_your_internet, null),
	SOMETHING_GO_WRONG(10, R.string.something_go_wrong, CHECK_YOUR_INTERNET),
	STILL_WAITING_SERVER(5, R.string.still_waiting_for_server, SOMETHING_GO_WRONG),
	WAITING_SERVER(5, R.string.waiting_for_server, STILL_WAITING_SERVER),
	STILL_CHECKING(2, R.string.still_checking, WAITING_SERVER),
	CHECK_CREDENTIALS(2, R.string.checking_credentials, STILL_CHECKING),
	CONNECTING(1, R.string.connecting, CHECK_CREDENTIALS);

	private int mTimeout;
	private int mStrRes;
	private ProgressStep mNextStep;

	ProgressStep(int timeout, int strRes, ProgressStep nextStep) {
		mTimeout = timeout;
		mStrRes = strRes;
		mNextStep = nextStep;
	}

	public int getTimeout() {
		return mTimeout;
	}

	public int getStrRes() {
		return mStrRes;
	}


	@Nullable
	public ProgressStep getNextStep() {
		return mNextStep;
	}
}
