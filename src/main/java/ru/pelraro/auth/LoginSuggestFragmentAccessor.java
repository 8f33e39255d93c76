/*
 * Removes a given suggest fragment when its settings enable neither suggestion source, and
 * otherwise leaves it in place. The check runs on demand through access().
 */
package ru.pelraro.auth;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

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
        // When excluded and an instance exists, the result of executePendingTransactions() is
        // returned. Otherwise it returns true, including when excluded with no instance.
        if (shouldBeExcludeSuggestFragment() && mPotentialInstance != null) {
            FragmentManager manager =
                    mPotentialInstance.getFragmentManager();
            // commitAllowingStateLoss lets the removal go through even after the host saved its
            // state, and executePendingTransactions applies it at once.
            manager.beginTransaction().remove(mPotentialInstance).commitAllowingStateLoss();
            return manager.executePendingTransactions();
        }
        return true;
    }

    protected boolean shouldBeExcludeSuggestFragment() {
        return !shouldBeIncludeSuggestFragment();
    }

    /**
     * Null settings count as excluded; either source enabled keeps the fragment.
     */
    protected boolean shouldBeIncludeSuggestFragment(){
        return mSettings != null && (mSettings.isSmartLockEnabled() || mSettings.isAccountManagerEnabled());
    }
}
