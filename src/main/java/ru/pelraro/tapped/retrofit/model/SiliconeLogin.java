/*
 * Login request body: the constructor fixes action to "login" and wraps the given hash in a user
 * id whose type is always "stepan".
 */
package ru.pelraro.tapped.retrofit.model;

public class SiliconeLogin {
    public class UserId {
        String type;
        String id;
    }
    String token;
    String action = "login";
    String application_id;
    UserId user_id;

    public SiliconeLogin(String token, String application, String hash) {
        this.token = token;
        application_id = application;
        user_id = new UserId();
        user_id.type = "stepan";
        user_id.id = hash;
    }
}
