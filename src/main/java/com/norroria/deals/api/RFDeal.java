/*
 * Retrofit endpoints that fetch deal arrays asynchronously into a Callback: the main deal list and
 * the trendy category, each without parameters or with page, perPage and createdAt query
 * parameters.
 */
package com.norroria.deals.api;

import com.norroria.deals.bean.Deal;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface RFDeal {

    @GET("/api/deals.json")
    void get(final Callback<Deal[]> callback);

    @GET("/api/deals.json")
    void get(@Query("page") int page, @Query("perPage") int perPage, @Query("createdAt") String createdAt, final Callback<Deal[]> callback);

    @GET("/api/deals/category/trendy.json")
    void getPopular(final Callback<Deal[]> callback);

    @GET("/api/deals/category/trendy.json")
    void getPopular(@Query("page") int page, @Query("perPage") int perPage, @Query("createdAt") String createdAt, final Callback<Deal[]> callback);
}
