/*
 * Holds one feed entry's fields behind read-only getters, with getCategory resolving category_id
 * through the CategoriesStorage singleton. A private copy constructor backs both toJson, which
 * serializes a pared-down copy with Gson, and getStatCopy. The type string decides which of the
 * is* checks answers true.
 */
package ru.pelraro.tapped.retrofit.model;

import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;

import ru.pelraro.tapped.prefs.CategoriesStorage;

public class FeedItem implements Serializable {
    private long id;
    private String type;
    private int category_id;
    private String title;
    private String snippet;
    private long time;

    private String dest_url;
    private String dest_murl;

    private ArrayList<ImageInfo> images;

    private String source_id;
    private String source_title;
    private String source_image;

    private String body;
    private Video video;

    /**
     * Copies every field except images and video, so both stay null in the copy.
     */
    private FeedItem(FeedItem feedItem){
        this.id = feedItem.id;
        this.time = feedItem.time;
        this.type = feedItem.type;
        this.category_id = feedItem.category_id;
        this.title = feedItem.title;
        this.snippet = feedItem.snippet;
        this.dest_url = feedItem.dest_url;
        this.dest_murl = feedItem.dest_murl;
        this.source_id = feedItem.source_id;
        this.source_title = feedItem.source_title;
        this.source_image = feedItem.source_image;
        this.body = feedItem.body;
    }

    // Serializes a copy with the content fields stripped out
    public String toJson(){
        // Since the copy never gets images or video, the JSON keeps only id, type, category_id,
        // time, the two URLs and source_id; Gson omits null fields by default.
        FeedItem feedItem = new FeedItem(this);
        feedItem.body = null;
        feedItem.images = null;
        feedItem.title = null;
        feedItem.source_title = null;
        feedItem.source_image = null;
        feedItem.snippet = null;
        return new GsonBuilder().create().toJson(feedItem);
    }

    /**
     * The copy keeps text and source fields but has no images or video, so getMainImage returns
     * null and isVideo returns false on it.
     */
    public FeedItem getStatCopy(){
        return new FeedItem(this);
    }

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet(){
        return snippet;
    }

    public long getTime() {
        return time;
    }

    public Category getCategory() {
        return CategoriesStorage.getInstance().getCategoryById(category_id);
    }

    public String getDestUrl() {
        return dest_url;
    }

    public String getDestMobileUrl() {
        return dest_murl;
    }

    public ImageInfo getMainImage() {
        // Gives the first image, or null when the list is absent or empty.
        return images != null && images.size() > 0 ? images.get(0) : null;
    }

    public ArrayList<ImageInfo> getImages() {
        return images;
    }

    public String getSourceId() {
        return source_id;
    }

    public String getSourceTitle() {
        return source_title;
    }

    public String getSourceImage() {
        return source_image;
    }

    public String getBody() {
        return body;
    }

    public Video getVideo(){
        return this.video;
    }

    public boolean isImage(){
        // Each type check calls equals on type, so a null type throws NullPointerException.
        return type.equals("img");
    }

    public boolean isNews(){
        return type.equals("text");
    }

    public boolean isGif(){
        return type.equals("gif");
    }

    public boolean isVideo(){
        // Also needs a video object; a "video" type without one answers false to all four checks.
        return type.equals("video") && video != null;
    }
}
