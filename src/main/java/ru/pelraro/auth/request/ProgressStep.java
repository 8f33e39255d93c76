package ru.pelraro.auth.request;

import javax.annotation.Nullable;

import unnamed.AppResources;

/**
 * Constants are declared last-to-first because a constant's arguments may only name constants
 * declared before it. Reordering them breaks compilation.
 */
public enum ProgressStep {
	CHECK_YOUR_INTERNET(40, AppResources.StringIds.check_your_internet, null),
	SOMETHING_GO_WRONG(10, AppResources.StringIds.something_go_wrong, CHECK_YOUR_INTERNET),
	STILL_WAITING_SERVER(5, AppResources.StringIds.still_waiting_for_server, SOMETHING_GO_WRONG),
	WAITING_SERVER(5, AppResources.StringIds.waiting_for_server, STILL_WAITING_SERVER),
	STILL_CHECKING(2, AppResources.StringIds.still_checking, WAITING_SERVER),
	CHECK_CREDENTIALS(2, AppResources.StringIds.checking_credentials, STILL_CHECKING),
	CONNECTING(1, AppResources.StringIds.connecting, CHECK_CREDENTIALS);

	private int mTimeout;
	private int mStrRes;
	private ProgressStep mNextStep;

	ProgressStep(int timeout, int strRes, ProgressStep nextStep) {
		mTimeout = timeout;
		mStrRes = strRes;
		mNextStep = nextStep;
	}

	/**
	 * In seconds: ProgressLoginCmd waits with TimeUnit.SECONDS.
	 */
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
