package ru.pelraro.auth;

/**
 * The account a strategy signs in: its login and its account type, as AccountManager names them.
 */
public class MailAccount {
    public final String name;
    public final String type;

    public MailAccount(String name, String type) {
        this.name = name;
        this.type = type;
    }
}
