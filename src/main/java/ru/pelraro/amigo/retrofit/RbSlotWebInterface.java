/*
 * Declares the single GET request that RbSlotWeb turns into its service proxy.
 */
package ru.pelraro.amigo.retrofit;

import retrofit.http.GET;
import retrofit.http.Query;

public interface RbSlotWebInterface {
    @GET("/adi/6359")
    public RbSlotWeb.RbSlotBookmark getBookmark(@Query("rnd") Integer rnd);
}
