package net.fenmetor.hackguardenterprise;

import net.fenmetor.hackguardenterprise.log.Logger;

class CrashReporter implements Thread.UncaughtExceptionHandler {
    CrashReporter(HGEntProbeMainActivity service) {
        this.service = service;
    }
    final HGEntProbeMainActivity service;
    // The handler this one replaces, read before the service installs this one.
    final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The exception is logged, then handed to the handler that was replaced, which ends the
        // process as it would have without this one.
        Logger.debug("uncaughtException: " + ex.getMessage());
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
