/*
 * Holds one Retrofit REST adapter for go.pelraro.ru and exposes its news endpoint as a blocking
 * call. The single instance is built eagerly when the class loads. Every request gets a JSON
 * Accept header, plus a Cache-Control header that depends on whether the device is online.
 */
package ru.pelraro.amigo.retrofit;

import java.util.ArrayList;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

import ru.pelraro.amigo.retrofit.model.NewsItem;
import ru.pelraro.amigo.retrofit.model.NewsPage;
import unnamed.NetworkUtils;

public class MailRuWeb {

    private static MailRuWeb mInstance = new MailRuWeb();

    private MailRuWebInterface mailRuWebInterface;
    private RestAdapter restAdapter;

    public static MailRuWeb getInstance() {
        return mInstance;
    }

    private MailRuWeb() {
        restAdapter = new RestAdapter.Builder()
                .setEndpoint("http://go.pelraro.ru/")
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // The versions=1 parameter is sent with every request, online or offline.
                        request.addHeader("Accept", "application/json;versions=1");
                        // When online, responses may be cached for 60 s. Otherwise only the
                        // cache is used, accepting entries up to 60*60*24*28 = 2,419,200 s old.
                        // With only-if-cached, a cache miss fails instead of reaching the network.
                        if (NetworkUtils.isOnline()) {
                            int maxAge = 60;
                            request.addHeader("Cache-Control", "public, max-age=" + maxAge);
                        } else {
                            int maxStale = 60 * 60 * 24 * 28; // tolerate 4-weeks stale
                            request.addHeader("Cache-Control", "public, only-if-cached, max-stale=" + maxStale);
                        }
                    }
                })
                .build();
        mailRuWebInterface = restAdapter.create(MailRuWebInterface.class);
    }

    /**
     * Runs the request synchronously on the calling thread. A network failure or an offline cache
     * miss surfaces as a Retrofit error thrown from here. Otherwise it returns one item per
     * non-empty category.
     */
    public ArrayList<NewsItem> getNews() {
        NewsPage page = mailRuWebInterface.getNews();
        return page.getNews();
    }
}
