/*
 * Reply holding a single public status string.
 */
package ru.pelraro.tapped.retrofit.model;

public class WebLoggerResponse {
    public String status;
}
