/*
 * Serializable video model holding a url and a nested Youtube object.
 */
package ru.pelraro.tapped.retrofit.model;

import java.io.Serializable;

public class Video implements Serializable {
    String url;
    Youtube youtube;
}
