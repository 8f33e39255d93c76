/*
 * Feed reply: a list of documents plus their sources, alongside the inherited error and session
 * fields.
 */
package ru.pelraro.tapped.retrofit.model;

import java.util.ArrayList;

public class FeedResponse extends BaseResponse {
    private ArrayList<Document>feed;
    private ArrayList<Source>sources;

    public ArrayList<Document> getFeed() {
        return feed;
    }
    public ArrayList<Source> getSources() { return sources; }
}
