/*
 * Checks ResultLog's severity threshold, Severity's numeric comparisons, and which JSON events
 * addValidEvent takes into a fresh log.
 */
package net.fenmetor.hackguardenterprise.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultLogTest {

    /** A check passes while every event is INFO; only complete queued events are taken back. */
    @Test
    public void severityCutOffsAndQueuedEvents() throws Exception {
        ResultLog log = new ResultLog();
        // The demo event counts as INFO, since the log must not yet report anything above INFO.
        log.addDemoEvent();
        assertFalse(log.hasEventAbove(Severity.INFO));
        // One LOW event lifts the log above INFO but not above LOW, so the comparison is strict.
        log.addEvent(Severity.LOW.getValue(), ResultCodes.FILE_ADDED, "FileAdded", "a.so", "{}");
        assertTrue(log.hasEventAbove(Severity.INFO));
        assertFalse(log.hasEventAbove(Severity.LOW));
        // These assertions pin the values: HIGH is 3, since it exceeds 2 but not 3, and MEDIUM is
        // 2, since it is at most 2 but not at most 1. fromValue maps 4 to CRITICAL and 5 to null.
        assertTrue(Severity.HIGH.isGreaterThan(2) && !Severity.HIGH.isGreaterThan(3));
        assertTrue(Severity.MEDIUM.isAtMost(2) && !Severity.MEDIUM.isAtMost(1));
        assertEquals(Severity.CRITICAL, Severity.fromValue(4));
        assertNull(Severity.fromValue(5));

        ResultLog queued = new ResultLog();
        // Index 1 is the LOW FileAdded event, with the demo event at 0. Copying it through its
        // string form gives the queued log its own object.
        queued.addValidEvent(new JSONObject(log.events.getJSONObject(1).toString()));
        // Of the three candidates only the copied event is kept. Neither one with just TYPE and
        // SEVERITY nor one built with a null fourth argument is added, and adding an event must
        // leave isModified false.
        queued.addValidEvent(new JSONObject().put("TYPE", "CheckSum").put("SEVERITY", 4));
        ResultLog withNull = new ResultLog();
        withNull.addEvent(Severity.HIGH.getValue(), ResultCodes.FILE_REMOVED, "FileRemoved", null, "x");
        queued.addValidEvent(withNull.events.getJSONObject(0));
        assertEquals(1, queued.events.length());
        assertFalse(queued.isModified());
        assertTrue(queued.hasEventAbove(Severity.INFO));
    }
}
