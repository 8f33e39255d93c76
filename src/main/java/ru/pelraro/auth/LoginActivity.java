package ru.pelraro.auth;

import android.accounts.Account;
import android.content.Context;

/**
 * The checks of the login screen, which the host app supplies (it answers ru.pelraro.auth.LOGIN);
 * the login suggestions use them too.
 */
public class LoginActivity {

    public static boolean isValidEmail(String login) {
        return login != null && Authenticator.CredentialsValidator.EMAIL_ADDRESS_PATTERN.matcher(login).matches();
    }

    /**
     * Whether this login is already signed in as an account of the type.
     */
    public static boolean hasAccount(Context context, String login, String accountType) {
        for (Account account : Authenticator.getAccountManagerWrapper(context).getAccountsByType(accountType)) {
            if (account.name.equalsIgnoreCase(login)) {
                return true;
            }
        }
        return false;
    }
}
