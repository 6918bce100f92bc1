/*
 * Request body for reporting an incident at a position, which Gson serializes with the key names
 * in its annotations. The client id and version come from constants, so callers supply only the
 * token, coordinates and test flag.
 */
package com.android.spillcenter.POJOs.NetworkPOJOs;

import com.android.spillcenter.util.StringConstants;
import com.google.gson.annotations.SerializedName;

public class IncidentReport {


    @SerializedName("token")
    private String token;

    @SerializedName("clientId")
    private String clientId;

    @SerializedName("Lat")
    private String lat;

    @SerializedName("Lon")
    private String lon;

    @SerializedName("Version")
    private String version;

    @SerializedName("testmode")
    private String testMode;


    public IncidentReport(String token, String lat, String lon, boolean testMode) {
        this.token      =   token;
        this.clientId   =   StringConstants.CLIENT_ID;
        this.lat        =   lat;
        this.lon        =   lon;
        this.version    =   "1.0";
        // The flag is sent as the string "true" or "false", not as a JSON boolean, because the
        // field is a String.
        this.testMode   =   Boolean.toString(testMode);
    }
}
