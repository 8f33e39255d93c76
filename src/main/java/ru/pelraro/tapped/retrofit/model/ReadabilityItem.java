/*
 * Holds a single content string, which getHtml returns unchanged.
 */
package ru.pelraro.tapped.retrofit.model;

public class ReadabilityItem {
    String content;

    public String getHtml(){
        return content;
    }
}
