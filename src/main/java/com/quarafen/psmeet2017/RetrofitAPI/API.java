/*
 * Declares the one asynchronous Retrofit call for an event's e-kits. The key, token and client id
 * travel as headers and the event id as a query parameter, and the answer reaches the Callback
 * instead of being returned.
 */
package com.quarafen.psmeet2017.RetrofitAPI;

import com.quarafen.psmeet2017.BCCMEvent.Model.EkitDataResp;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

/** The event server's API, at R.string.base_url. */
public interface API {

    @GET("/e_kits")
    void getekits(@Header("Key") String key, @Header("Authentication-Token") String token,
                  @Header("Client-Id") String clientId, @Query("event_id") String event_id,
                  Callback<EkitDataResp> callback);
}
