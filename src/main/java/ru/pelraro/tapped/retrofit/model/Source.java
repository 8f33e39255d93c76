/*
 * Feed source model: Gson fills id, title, image and category id, and a color can be attached
 * locally.
 */
package ru.pelraro.tapped.retrofit.model;

import ru.pelraro.tapped.prefs.CategoriesStorage;

import com.google.gson.annotations.SerializedName;

public class Source {
    @SerializedName("source_id")    Long id;
    String title;
    String image;
    @SerializedName("category_id")    Integer categoryId;
    /**
     * transient keeps Gson from reading or writing the color; it stays null until setColor is
     * called.
     */
    transient Integer notSerializableColor = null;

    public Long getId() { return id; }
    public String getTitle() { return title; }
    public String getImage() { return image; }
    /**
     * Looks the category up in CategoriesStorage on every call instead of storing it.
     */
    public Category getCategory() { return CategoriesStorage.getInstance().getCategoryById(categoryId); }

    public Integer getColor() {
        return notSerializableColor;
    }
    public void setColor(int color) {
        notSerializableColor = color;
    }
}
