/*
 * Collects scan result events in one JSONArray as JSON objects with SEVERITY, DESCRIPTION, TYPE,
 * PREVIOUSVALUE and NEWVALUE keys. addEvent and addDemoEvent build events and set modified.
 * addValidEvent appends an event built elsewhere only when all five keys are present, and leaves
 * modified unchanged. hasEventAbove checks the events against a Severity cutoff, and logEvents
 * writes each event to the debug log.
 */
package net.fenmetor.hackguardenterprise.report;

import net.fenmetor.hackguardenterprise.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultLog {

    public boolean modified = false;

    public JSONArray events = new JSONArray();

    public void addDemoEvent() {
        modified = true;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SEVERITY", Severity.INFO.getValue());
            // DESCRIPTION holds a ResultCodes value, here DEMO.
            jsonObject.put("DESCRIPTION", ResultCodes.DEMO);
            jsonObject.put("TYPE", "DEMO");
            jsonObject.put("PREVIOUSVALUE", "0");
            jsonObject.put("NEWVALUE", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        events.put(jsonObject);
    }

    public ResultLog() {

    }

    public boolean isModified() {
        return modified;
    }

    public void logEvents() {
        try {
            for (int i = 0; i < this.events.length(); i++) {
                // A JSONException on any element silently stops logging the rest.
                JSONObject jsonObject = (JSONObject) this.events.get(i);
                Logger.debug(jsonObject.toString());
            }
        } catch (JSONException e) {
        }
    }

    public void addEvent(int severity, int code, String eventType, Object previousValue, Object newValue) {
        modified = true;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SEVERITY", severity);
            jsonObject.put("DESCRIPTION", code);
            jsonObject.put("TYPE", eventType);
            // JSONObject.put with null removes the key, so a null previousValue or newValue leaves
            // that key out, and the event would then fail addValidEvent's checks.
            jsonObject.put("PREVIOUSVALUE", previousValue);
            jsonObject.put("NEWVALUE", newValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        events.put(jsonObject);
    }

    public boolean hasEventAbove(Severity cutoff) {
        boolean hasEvent = false;
        try {
            for (int i = 0; i < this.events.length(); i++) {
                JSONObject jsonObject = (JSONObject) this.events.get(i);
                if (jsonObject != null && jsonObject.has("SEVERITY")) {
                    // Counts only severities strictly above the cutoff. Example: cutoff MEDIUM (2)
                    // and SEVERITY 3 gives 2 < 3, so true; SEVERITY 2 does not count.
                    int cur = (int) jsonObject.get("SEVERITY");
                    if (cutoff.isBelow(cur)) {
                        hasEvent = true;
                        break;
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A read failure is answered as if a serious event were found, so the method returns
            // true.
            hasEvent = true;
        }
        return hasEvent;
    }

    public void addValidEvent(JSONObject validEvent) {
        // Each of the five keys must be present; if any is missing, the event is dropped without
        // notice.
        if (validEvent != null
                && validEvent.has("SEVERITY")
                && validEvent.has("DESCRIPTION")
                && validEvent.has("TYPE")
                && validEvent.has("PREVIOUSVALUE")
                && validEvent.has("NEWVALUE")
                ) {
            events.put(validEvent);
        }
    }
}
