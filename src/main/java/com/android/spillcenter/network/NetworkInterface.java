/*
 * Retrofit service declaring four POST endpoints under jsapi/3.0, resolved against the Retrofit
 * base URL. Each one takes a request body object for the configured converter to serialize. Each
 * returns the raw ResponseBody, so parsing the reply is left to the caller.
 */
package com.android.spillcenter.network;

import com.android.spillcenter.POJOs.NetworkPOJOs.HistoryPOJO;
import com.android.spillcenter.POJOs.NetworkPOJOs.IncidentPhoto;
import com.android.spillcenter.POJOs.NetworkPOJOs.IncidentReport;
import com.android.spillcenter.POJOs.NetworkPOJOs.UserLogin;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface NetworkInterface {


    @POST("jsapi/3.0/incidentPhoto.php")
    Call<ResponseBody> uploadIncidentPhoto(@Body IncidentPhoto payload);


    @POST("jsapi/3.0/incidentHistory.php")
    Call<ResponseBody> getIncidentHistory(@Body HistoryPOJO payload);


    // Login & Incident Report Interface
    @POST("jsapi/3.0/reportIncident.json")
    Call<ResponseBody> reportIncident(@Body IncidentReport payload);

    /**
     * Only login sets the content type header explicitly; the other endpoints rely on the
     * converter's default.
     */
    @Headers({"Content-type: application/json"})
    @POST("jsapi/3.0/login.php")
    Call<ResponseBody> loginUser(@Body UserLogin payload);

}
