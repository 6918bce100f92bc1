/*
 * Checks Logger's conversion between an EnumSet of LogLevel and an int bitmask, and which logging
 * calls reach android.util.Log as captured by ShadowLog under the tag "masks".
 */
package net.fenmetor.hackguardenterprise.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Log;

import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    /** Masks follow the enabled levels; a set with any disabled level logs nothing. */
    @Test
    public void masksDecideWhatIsLogged() {
        // 188 is binary 10111100, which has five bits set. Converting back must give exactly
        // ENABLED_LEVELS.
        assertEquals(Integer.valueOf(188), Logger.toBitmask(Logger.ENABLED_LEVELS));
        assertEquals(Logger.ENABLED_LEVELS, Logger.fromBitmask(188, LogLevel.class));
        assertNull(Logger.toBitmask(null));

        // Of these five calls only the NETWORK+ERROR set and DATABASE produce output. DEBUG+INFO,
        // WARN and a null debug message leave nothing, so the tag holds two items in call order,
        // at ERROR and DEBUG priority.
        Logger.logWithLevels("masks", "hidden", EnumSet.of(LogLevel.DEBUG, LogLevel.INFO));
        Logger.logWithLevels("masks", "error", EnumSet.of(LogLevel.NETWORK, LogLevel.ERROR));
        Logger.logWithLevel("masks", "warn", LogLevel.WARN);
        Logger.logWithLevel("masks", "database", LogLevel.DATABASE);
        Logger.debug("masks", null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("masks");
        assertEquals(2, logs.size());
        assertEquals("error", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(0).type);
        assertEquals("database", logs.get(1).msg);
        assertEquals(Log.DEBUG, logs.get(1).type);
    }
}
