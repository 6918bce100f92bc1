package net.fenmetor.hackguardenterprise;

import net.fenmetor.hackguardenterprise.log.Logger;

class CrashReporter implements Thread.UncaughtExceptionHandler {
    CrashReporter(HGEntProbeMainActivity context) {
        activity = context;
    }
    final HGEntProbeMainActivity activity;

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The exception is only logged here; the handler that was replaced is not called.
        Logger.debug("uncaughtException: " + ex.getMessage());
    }
}
