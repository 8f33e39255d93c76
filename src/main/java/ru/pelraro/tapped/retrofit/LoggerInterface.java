/*
 * Declares Retrofit endpoints that post to the root path. One sends a multipart upload and answers
 * through a Callback. The other sends a stat log as the request body.
 */
package ru.pelraro.tapped.retrofit;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedByteArray;

import ru.pelraro.tapped.retrofit.model.StatLog;
import ru.pelraro.tapped.retrofit.model.WebLoggerResponse;

public interface LoggerInterface
{
    @Multipart
    @POST("/")
    void upload(@Part("uid") String uid,
                @Part("description") String description,
                @Part("json") String json,
                @Part("image") TypedByteArray byteArr,
                Callback<String> callback);

    /**
     * Has no Callback parameter, so Retrofit runs it synchronously and it blocks until the
     * response is converted.
     */
    @POST("/")
    WebLoggerResponse sendStat(@Body StatLog statLog);
}
