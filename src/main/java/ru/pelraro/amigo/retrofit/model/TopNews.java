/*
 * Gson model of the top_news object. Only its results list, read as NewsCategory entries, is
 * exposed, and it is null when absent.
 */
package ru.pelraro.amigo.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TopNews {

    private int count;
    private int count_show;

    @SerializedName("results")
    private ArrayList<NewsCategory> newsCategories;


    public ArrayList<NewsCategory> getNewsCategories() {
        return newsCategories;
    }
}
