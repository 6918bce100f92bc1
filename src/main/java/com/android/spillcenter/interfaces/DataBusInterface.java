/*
 * Callbacks for passing on an incident report payload and for requesting a photo upload for an
 * incident id.
 */
package com.android.spillcenter.interfaces;

public interface DataBusInterface {

    public void incidentReportData(String payload);
    public void uploadPhoto(String incidentId);
}
