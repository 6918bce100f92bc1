/*
 * Request body for uploading one photo to an incident. Gson writes its four fields under the JSON
 * keys named in their annotations.
 */
package com.android.spillcenter.POJOs.NetworkPOJOs;

import com.google.gson.annotations.SerializedName;

public class IncidentPhoto {


    @SerializedName("token")
    private     String      token;

    @SerializedName("incidentId")
    private     String      incidentId;

    @SerializedName("MIMEtype")
    private     String      mimeType;

    @SerializedName("Base64Image")
    private     String      base64Image;

    public IncidentPhoto(String token, String incidentId, String base64Image) {
        this.token = token;
        this.incidentId = incidentId;
        // The MIME type is fixed, so the Base64 data passed in must be PNG-encoded to match it.
        this.mimeType = "image/png";
        this.base64Image = base64Image;
    }

}
