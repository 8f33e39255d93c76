/*
 * Linked credential entry from the account-info reply: an id and its type string.
 */
package ru.pelraro.tapped.retrofit.model;

public class UserCredAccountInfo {
    String id;
    String type;

    public String getType() { return type;}
    public String getId() { return id; }
}
