/*
 * News item model filled from feed JSON by Gson. toJson writes a trimmed copy that fromJson can
 * read back. Like and dislike exclude each other: setting one first clears the other through the
 * private remove helpers, which save an UNLIKE or UNDISLIKE event. like, dislike and their public
 * removals save events through DaoSessionSingleton and then call WebLogger.sendStat, while
 * bookmark changes go to BookmarksStorage. Equality and hashing rest on docId alone.
 */
package ru.pelraro.tapped.retrofit.model;

import java.io.Serializable;
import java.util.ArrayList;

import ru.pelraro.tapped.DaoSessionSingleton;
import ru.pelraro.tapped.prefs.BookmarksStorage;
import ru.pelraro.tapped.retrofit.WebLogger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class Document implements Serializable {
    @SerializedName("doc_id")     Long docId;
    @SerializedName("source_id")  Long sourceId;

    String title;
    String snippet;
    Boolean dislike;
    Boolean like;
    Boolean bookmarked;

    String url;
    String murl;
    ArrayList<Picture> pictures;

    Video video;

    /**
     * Shallow copy: the pictures list and video object are shared with the source, so toJson can
     * null fields on the copy without changing this document.
     */
    private Document(Document that) {
        this.docId = that.docId;
        this.sourceId = that.sourceId;
        this.title = that.title;
        this.snippet = that.snippet;
        this.dislike = that.dislike;
        this.like = that.like;
        this.bookmarked = that.bookmarked;
        this.url = that.url;
        this.murl = that.murl;
        this.pictures = that.pictures;
        this.video = that.video;
    }

    /**
     * Returns null on any parse failure, because every exception is swallowed; callers must check
     * for null.
     */
    public static Document fromJson(String json) {
        Gson converter = new GsonBuilder().create();
        Document document = null;
        try {
            document = converter.fromJson(json, Document.class);

        } catch (Exception e) {
            // simply ignore
        }
        return document;
    }

    /**
     * Nulls title, snippet, the like, dislike and bookmark flags and video on the copy. Default
     * Gson skips null fields, so only ids, urls and pictures are written.
     */
    public String toJson() {
        Document doc = new Document(this);

        doc.title = null;
        doc.snippet = null;
        doc.dislike = null;
        doc.like = null;
        doc.bookmarked = null;
        doc.video = null;

        String result = new GsonBuilder().create().toJson(doc);

        return result;
    }

    public Long getId() { return docId; }
    public Long getSourceId() { return sourceId; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public Boolean getDislike() { return dislike; }
    public Boolean getLike() { return like; }
    public String getUrl() { return url; }
    public String getMurl() { return murl; }
    /**
     * First picture, or null when the list is missing or empty.
     */
    public Picture getMainImage() { return pictures != null && pictures.size() > 0 ? pictures.get(0) : null; }
    public Video getVideo() { return video; }
    public ArrayList<Picture> getImages() { return pictures; }
    public boolean isNews() {
        return true;
    }
    public boolean isImage() {
        return false;
    }
    public boolean isVideo() { return getVideo() != null; }
    /**
     * The Boolean flags may be null, and null counts as not set, the same as false.
     */
    public boolean isLiked() { return like != null && like.equals(true); }
    public boolean isDisliked() { return dislike != null && dislike.equals(true); }
    public boolean isBookmarked() { return bookmarked != null && bookmarked.equals(true); }

    /**
     * No-op when already liked. Otherwise any dislike is cleared first, with its UNDISLIKE event
     * saved before the LIKE event, and sendStat is called once after both.
     */
    public void like() {
        if (!isLiked()) {
            removeDislikeImpl();
            DaoSessionSingleton.getInstance().saveEvent(WebLogger.EventAction.LIKE, this);
            like = true;
            WebLogger.getInstance().sendStat(null);
        }
    }

    /**
     * Mirror of like: clears any like (saving UNLIKE), saves DISLIKE, then calls sendStat once;
     * no-op when already disliked.
     */
    public void dislike() {
        if (!isDisliked()) {
            removeLikeImpl();
            DaoSessionSingleton.getInstance().saveEvent(WebLogger.EventAction.DISLIKE, this);
            dislike = true;
            WebLogger.getInstance().sendStat(null);
        }
    }

    /**
     * Reports whether a like was actually removed, so removeLike sends stats only on a real change
     * and dislike can reuse it without a second sendStat.
     */
    private boolean removeLikeImpl() {
        boolean result = false;
        if (isLiked()) {
            DaoSessionSingleton.getInstance().saveEvent(WebLogger.EventAction.UNLIKE, this);
            like = null;
            result = true;
        }
        return result;
    }

    public void removeLike() {
        if (removeLikeImpl()) {
            WebLogger.getInstance().sendStat(null);
        }
    }

    private boolean removeDislikeImpl() {
        boolean result = false;
        if (isDisliked()) {
            DaoSessionSingleton.getInstance().saveEvent(WebLogger.EventAction.UNDISLIKE, this);
            dislike = null;
            result = true;
        }
        return result;
    }

    /**
     * Sets all three flags directly, with no events, storage writes or stats; false is stored as
     * false rather than null, which the is-methods treat the same.
     */
    public void setBookmarkedAndLiked(boolean bookmarked, boolean liked, boolean disliked) {
        this.bookmarked = bookmarked;
        this.like = liked;
        this.dislike = disliked;
    }

    public void removeDislike() {
        if (removeDislikeImpl()) {
            WebLogger.getInstance().sendStat(null);
        }
    }

    /**
     * No-op when already bookmarked; otherwise the flag is set before the document is added, then
     * storage is updated.
     */
    public void bookmark() {
        if (!isBookmarked()) {
            bookmarked = true;
            BookmarksStorage bookmarkStorage = BookmarksStorage.getInstance();
            bookmarkStorage.add(this);
            bookmarkStorage.update(null);
        }
    }

    /**
     * No-op unless bookmarked; the flag is reset to null, then the document is removed and storage
     * updated.
     */
    public void removeBookmark() {
        if (isBookmarked()) {
            bookmarked = null;
            BookmarksStorage bookmarkStorage = BookmarksStorage.getInstance();
            bookmarkStorage.remove(this);
            bookmarkStorage.update(null);
        }
    }

    /**
     * Compares docId only, and requires this document's docId to be non-null whenever the argument
     * is a Document.
     */
    @Override public boolean equals(Object object) {
        return (object instanceof Document ? docId.equals(((Document) object).getId()) : false);
    }

    /**
     * A null docId hashes to 0, consistent with equals comparing docId alone.
     */
    @Override public int hashCode() {
        return docId != null ? docId.hashCode() : 0;
    }
}
