/*
 * Static helpers that write to Android's log. They filter by comparing sets of log levels as
 * bitmasks of enum ordinals.
 */
package net.fenmetor.hackguardenterprise.log;

import android.util.Log;
import android.util.SparseArray;

import java.util.EnumSet;
import java.util.Set;

public class Logger {
	private static final String TAG = "AppLogger";
	public static final boolean ENABLED = true;

	/**
	 * In LogLevel's order these are ordinals 2, 3, 4, 5 and 7, so ENABLED_MASK is 4+8+16+32+128 =
	 * 188; INFO, WARN and LOCATION are off.
	 */
	public static final EnumSet ENABLED_LEVELS = EnumSet.of(
			LogLevel.DEBUG, 
			LogLevel.ERROR, 
			LogLevel.NETWORK,
			LogLevel.DATABASE, 
			LogLevel.IMAGING);

	private static final int ENABLED_MASK = toBitmask(ENABLED_LEVELS);
	
	public static EnumSet fromBitmask(int bitmask, Class enumClass) {
		SparseArray enums = new SparseArray();
		for (Enum e : (Set<Enum>) EnumSet.allOf(enumClass)) {
			enums.put(e.ordinal(), e);
		}
		EnumSet enumSet = EnumSet.noneOf(enumClass);
		int position = 0;
		int offset = 1;
		// Walks all 32 bit positions until the shift overflows to zero. Each set bit must match an
		// existing ordinal, since a missing one yields null, which EnumSet rejects; for example,
		// 12 gives {DEBUG, ERROR}.
		while (offset != 0) {
			if ((offset & bitmask) != 0) {
				enumSet.add(enums.get(position));
			}
			position++;
			offset <<= 1;
		}
		return enumSet;
	}

	public static void logWithLevels(String tag, String logString, EnumSet levels) {
		if (Logger.isEnabled(levels)) {
			// An ERROR anywhere in the set sends the message to the error log.
			if (levels.contains(LogLevel.ERROR)) {
				Log.e(tag, logString);
			} else {
				Logger.debug(tag, logString);
			}
		}
	}

	public static void logWithLevel(String tag, String logString, LogLevel level) {
		if (Logger.ENABLED_LEVELS.contains(level)) {
			if (level == LogLevel.ERROR) {
				Log.e(tag, logString);
			} else {
				Logger.debug(tag, logString);
			}
		}
	}

	public static void logException(String tag, Throwable throwable) {
		logThrowableWithTag(tag, throwable, true);
	}

	public static void logThrowableWithTag(String tag, Throwable throwable,
			boolean printStackTrace) {
		// A null message is not logged, but the stack trace can still be printed.
		if ((throwable != null) && (throwable.getMessage() != null)) {
			Log.e(tag, throwable.getMessage());
		}

		if ((throwable != null) && printStackTrace) {
			throwable.printStackTrace();
		}
	}

	public static void logMessage(String message, LogLevel logLevel) {
		// Logs whatever ENABLED_LEVELS holds.
		if (logLevel == LogLevel.ERROR) {
			Log.e(TAG, message);
		} else {
			Logger.debug(TAG, message);
		}
	}

	public static void logThrowable(Throwable throwable) {
		logThrowableOptional(throwable, false);
	}

	public static void logThrowableOptional(Throwable throwable,
			boolean printStackTrace) {
		logThrowableWithTag(TAG, throwable, printStackTrace);
	}

	private static boolean isEnabled(EnumSet enums) {
		int bitmask = toBitmask(enums);
		// True only if every requested level is enabled. {DEBUG, LOCATION} is 4|64 = 68, and 188 &
		// 68 = 4, so it is rejected; an empty set passes, and null fails when unboxed.
		return ((Logger.ENABLED_MASK & bitmask) == bitmask);
	}

	public static Integer toBitmask(EnumSet enumSet) {
		if (enumSet != null) {
			int bitmask = 0x00;
			for (Enum e : (Set<Enum>) enumSet) {
				bitmask = bitmask | (1 << e.ordinal());
			}
			return bitmask;
		}
		return null;
	}

	public static void debug(String logString) {
		Logger.debug(Logger.TAG, logString);
	}

	public static void debug(String tag, String logString) {
		// Null strings are dropped without a message.
		if (logString != null) {
			Log.d(tag, logString);
		}
	}

	public static void error(String tag, String logString) {
		// The printed stack trace belongs to this new exception, so it points at the caller of
		// error.
		Logger.logException(tag, new LogException(logString));
	}
}
