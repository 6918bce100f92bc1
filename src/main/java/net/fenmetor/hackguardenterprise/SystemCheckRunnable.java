package net.fenmetor.hackguardenterprise;

import net.fenmetor.hackguardenterprise.log.Logger;

class SystemCheckRunnable implements Runnable {
    SystemCheckRunnable(HGEntProbe enclosingInstance) {
        this.probe = enclosingInstance;
    }
    final HGEntProbe probe;

    @Override
    public void run() {
        Logger.debug("CHECK SYSTEM", "check system");
        // Uses probe.monitor, which start assigns before it posts this runnable.
        probe.monitor.onCheckFinished(false);
    }
}
