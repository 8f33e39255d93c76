package ru.pelraro.auth;

import android.support.v4.app.Fragment;

import unnamed.bh;

/**
 * Decides whether the suggest fragment stays: it stays when settings enable Smart Lock or
 * AccountManager.
 */
public class LoginSuggestFragmentAccessor implements LoginSuggestFragment.FragmentAccessor{
    private final Fragment mPotentialInstance;
    private final LoginSuggestFragment.LoginSuggestSettings mSettings;

    public LoginSuggestFragmentAccessor(final Fragment potentialInstance,
                                        final LoginSuggestFragment.LoginSuggestSettings settings){
        mPotentialInstance = potentialInstance;
        mSettings = settings;
    }

    @Override
    public boolean access() {
        // When excluded and an instance exists, the result of manager.b() is returned. Otherwise
        // it returns true, including when excluded with no instance.
        if (shouldBeExcludeSuggestFragment() && mPotentialInstance != null) {
            bh manager =
                    mPotentialInstance.getFragmentManager();
            manager.a().a(mPotentialInstance).c();
            return manager.b();
        }
        return true;
    }

    protected boolean shouldBeExcludeSuggestFragment() {
        return !shouldBeIncludeSuggestFragment();
    }

    protected boolean shouldBeIncludeSuggestFragment(){
        // Null settings count as both sources disabled.
        return mSettings != null && (mSettings.isSmartLockEnabled() || mSettings.isAccountManagerEnabled());
    }
}
