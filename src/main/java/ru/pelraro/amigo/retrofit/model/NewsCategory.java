package ru.pelraro.amigo.retrofit.model;

import com.google.d.a.c;

import java.util.ArrayList;

/**
 * One entry of "results"; "docs" may be null or empty.
 */
public class NewsCategory {

    @c(a = "doc_uid")
    private String categoryId;

    @c(a = "docs")
    private ArrayList<NewsItem> news;

    public ArrayList<NewsItem> getNews() {
        return news;
    }
}
