/*
 * Builds the statistics upload body from stored database events. Each EventEntity's item string is
 * parsed back into a Document. Its ids, url and main picture simhash are copied into a
 * StatLogEvent together with the event's action and time. Events whose item fails to parse are
 * dropped, and a null list gives an empty events list.
 */
package ru.pelraro.tapped.retrofit.model;

import greendao.EventEntity;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class StatLog {
    public class StatLogEvent {
        @SerializedName("doc_id")     private Long docId;
        @SerializedName("source_id")     private Long sourceId;
        @SerializedName("timestamp_ms")   private Long time;
        private String action;
        private String url;
        private String simhash;
    }

    private String user_hash;
    private ArrayList<StatLogEvent> events;
    private String appType;
    private String appVersion;
    private String clientVersion;

    public StatLog(String user_hash, String appType, String appVersion, String clientVersionName, List<EventEntity> events) {
        this.appType = appType;
        this.appVersion = appVersion;
        // String concatenation turns a null version name into the text "null" rather than a null
        // field.
        this.clientVersion = "" + clientVersionName;
        this.user_hash = user_hash;

        this.events = new ArrayList<>();

        if (events != null) {
            for (EventEntity dbEvent : events) {
                // fromJson yields null on bad JSON, which the check below uses to skip the event.
                Document currentDoc = Document.fromJson(dbEvent.getItem());

                if (currentDoc != null) {
                    StatLogEvent event = new StatLogEvent();
                    event.action = dbEvent.getAction();
                    event.time = dbEvent.getTime();
                    event.docId = currentDoc.getId();
                    event.sourceId = currentDoc.getSourceId();
                    // Falls back to murl only when url is null.
                    event.url = currentDoc.getUrl() != null ? currentDoc.getUrl() : currentDoc.getMurl();

                    // The simhash comes from the first picture; a document without pictures gives
                    // null.
                    event.simhash = currentDoc.getMainImage() != null ? currentDoc.getMainImage().getSimhash() : null;

                    this.events.add(event);
                }
            }
        }
    }
}
