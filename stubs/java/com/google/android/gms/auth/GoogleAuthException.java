// Stand-in for Google Play services' GoogleAuthException (com.google.android.gms.auth): a plain
// exception, the base of the auth exceptions.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
