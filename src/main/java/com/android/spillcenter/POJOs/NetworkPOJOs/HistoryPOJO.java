/*
 * Request body for the incident history call; Gson serializes its single token field as JSON.
 */
package com.android.spillcenter.POJOs.NetworkPOJOs;

import com.google.gson.annotations.SerializedName;

public class HistoryPOJO {


    @SerializedName("token")
    String token;

    public HistoryPOJO(String token) {
        this.token = token;
    }
}
