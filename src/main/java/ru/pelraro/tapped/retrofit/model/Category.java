/*
 * Serializable category model filled by Gson, with category_id mapped to id. The enabled and
 * subscribed flags can also be changed locally through setters.
 */
package ru.pelraro.tapped.retrofit.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class Category implements Serializable
{
    @SerializedName("category_id")    private Integer id;
    private Integer parent_id;
    private String title;
    private String image;
    private Boolean enabled;
    private Boolean subscribed;
    private Integer priority;

    public Integer getId() { return id;    }
    public Integer getParentId() { return parent_id;  }
    public String getName(){  return title;  }
    public String getImage()   {  return image;  }
    public Boolean isActive()  {  return enabled; }
    public void setActive(Boolean value)    {    enabled = value;  }
    public void setSubscribed(Boolean isSubscribed) {  subscribed = isSubscribed;    }
    /**
     * A missing subscribed value reads as false, while isActive returns enabled as is, which may
     * be null.
     */
    public Boolean isSubscribed() {  return subscribed != null ? subscribed : false; }
    public Integer getPriority()    {   return priority;    }
}
