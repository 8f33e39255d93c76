/*
 * Plain holder of a notification's tag and id strings in public fields.
 */
package ru.pelraro.tapped.retrofit.model;

public class GCMNotificationInfo {
    public String tag;
    public String id;
}
