package ru.pelraro.auth;

/**
 * Told which provider of the chooser's list was tapped.
 */
public interface EmailServiceChooserCallback {
    void onServiceClick(EmailServiceResources.MailServiceResources service, int position);
}
