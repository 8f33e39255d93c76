/*
 * Retrofit interface declaring one synchronous GET that fetches main_mobile.json and parses it
 * into a NewsPage.
 */
package ru.pelraro.amigo.retrofit;

import retrofit.http.GET;

import ru.pelraro.amigo.retrofit.model.NewsPage;

public interface MailRuWebInterface {

    @GET("/main_mobile.json")
    NewsPage getNews();

}
