package ru.pelraro.amigo.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import unnamed.UrlUtils;

public class NewsPage {

    @SerializedName("top_news")
    private TopNews topNews;


    /**
     * Expects top_news with a results list. Keeps only the first item of each non-empty category
     * and overwrites its url with a go.pelraro.ru link for the title.
     */
    public ArrayList<NewsItem> getNews() {
        ArrayList<NewsItem> news = new ArrayList<>();
        for (NewsCategory cat : topNews.getNewsCategories()) {
            if (cat.getNews() != null && cat.getNews().size() > 0) {
                NewsItem item = cat.getNews().get(0);
                item.setUrl(UrlUtils.buildGoMailRuUrl("mnews_app", item.getTitle()));
                news.add(item);
            }
        }

        return news;
    }
}
