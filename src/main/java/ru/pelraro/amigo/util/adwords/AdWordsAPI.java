package ru.pelraro.amigo.util.adwords;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

import unnamed.AdWordsResponse;

/**
 * App conversion endpoint; the RestAdapter's endpoint already ends in ".../app/1.0/", so the path
 * is the endpoint itself.
 */
public interface AdWordsAPI
{
    /**
     * Synchronous. The user agent and the device's IP address go in headers, the rest in the
     * query. Null values are left out of the URL; "" is sent as an empty value.
     */
    @GET("/")
    AdWordsResponse sendEvent(@Header("User-Agent") String userAgent,
                              @Header("X-Forwarded-For") String ip,
                              @Query("dev_token") String devToken,
                              @Query("link_id") String linkId,
                              @Query("app_event_type") String appEventType,
                              @Query("rdid") String rdid,
                              @Query("id_type") String idType,
                              @Query("lat") String lat,
                              @Query("app_version") String appVersion,
                              @Query("os_version") String osVersion,
                              @Query("sdk_version") String sdkVersion,
                              @Query("timestamp") String timestamp,
                              @Query("value") String value);
}
