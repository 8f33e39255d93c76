package ru.pelraro.auth.request;

import android.content.Context;

import unnamed.Command;

/**
 * A step of signing in: the one command it wraps, run with the progress steps of ProgressLoginCmd.
 */
public abstract class AuthorizeRequest<C extends Command> extends ProgressLoginCmd {

    private final Context mAppContext;

    protected AuthorizeRequest(Context context, C command) {
        mAppContext = context.getApplicationContext();
        addCommand(command);
    }

    public Context getAppContext() {
        return mAppContext;
    }
}
