/*
 * Gson model for one category in the top_news results, holding its doc_uid and its docs as
 * NewsItem objects; getNews returns null when docs is absent.
 */
package ru.pelraro.amigo.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NewsCategory {

    @SerializedName("doc_uid")
    private String categoryId;

    @SerializedName("docs")
    private ArrayList<NewsItem> news;

    public ArrayList<NewsItem> getNews() {
        return news;
    }
}
