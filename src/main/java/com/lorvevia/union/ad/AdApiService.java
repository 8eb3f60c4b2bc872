/*
 * Retrofit interface with two GET calls: one fetches ads by a position path segment plus a tag
 * query, the other fetches any URL given at call time.
 */
package com.lorvevia.union.ad;

import com.lorvevia.union.ad.model.ApiResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface AdApiService {

    @GET("v1/lorvevia/ads/{position}")
    Call<ApiResponse<String>> fetchAdsByPosition(@Path("position") String position, @Query("tag") String tag);

    @GET
    Call<Object> fetchByUrl(@Url String url);

}
