/*
 * Retrofit declarations for the notification service: each method POSTs its model as the request
 * body to a path under ENDPOINT and synchronously returns the parsed WebLoggerResponse.
 */
package ru.pelraro.tapped.retrofit;

import retrofit.http.Body;
import retrofit.http.POST;

import ru.pelraro.tapped.retrofit.model.SiliconeLogin;
import ru.pelraro.tapped.retrofit.model.SiliconeNotificationAction;
import ru.pelraro.tapped.retrofit.model.SiliconeRegister;
import ru.pelraro.tapped.retrofit.model.WebLoggerResponse;

public interface SiliconeServerInterface {

    @POST("/activity")
    WebLoggerResponse action(@Body SiliconeNotificationAction action);

    @POST("/register")
    WebLoggerResponse register(@Body SiliconeRegister siliconeRegister);

    @POST("/login")
    WebLoggerResponse login(@Body SiliconeLogin siliconeLogin);
}
