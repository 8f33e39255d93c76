/*
 * Declares the single GET endpoint of the feed API that MailRuFeed calls, with every request
 * option passed as a query parameter.
 */
package ru.pelraro.tapped.retrofit;

import retrofit.http.GET;
import retrofit.http.Query;

import com.google.gson.JsonObject;

public interface MailRuFeedInterface
{
    /**
     * Blocking method that returns the raw JSON body. Retrofit leaves every parameter passed as
     * null out of the URL, so one signature serves every query type.
     */
    @GET("/mobile")
    JsonObject getFeed(@Query("query_type") String query_type,
                       @Query("session") String session,
                       @Query("categories") String categories,
                       @Query("add_list") String add_list,
                       @Query("remove_list") String remove_list,
                       @Query("preset") String preset,
                       @Query("q") String q,
                       @Query("n") String n,
                       @Query("doc_id") String doc_id,
                       @Query("gender") String gender,
                       @Query("age") String age,
                       @Query("external_id") String external_id,
                       @Query("external_type") String external_type,
                       @Query("code") String code,
                       @Query("debugstepan") String debugstepan,
                       @Query("no_cookies") String disableCookies,
                       @Query("reset") String reset);
}
