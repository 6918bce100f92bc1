/*
 * Holds one row of the history reply as Gson maps it. Each field is filled from the JSON key named
 * in its @SerializedName and read through a getter. There are no setters or constructor arguments,
 * so the values come only from Gson filling the fields.
 */
package com.android.spillcenter.POJOs.ResponsePOJOs;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the "incidents" list in the incident history reply.
 */
public class IncidentHistory {

    @SerializedName("incidentId")
    private String incidentId;

    @SerializedName("day")
    private String day;

    @SerializedName("month")
    private String month;

    @SerializedName("address")
    private String address;

    public String getIncidentId() {
        return incidentId;
    }

    public String getDay() {
        return day;
    }

    public String getMonth() {
        return month;
    }

    public String getAddress() {
        return address;
    }
}
