/*
 * Runnable that HGEntProbe posts to the main looper. Each run calls the probe's CheckManager once
 * with false, on the main thread, using the monitor that start set before posting it.
 */
package net.fenmetor.hackguardenterprise;

import net.fenmetor.hackguardenterprise.log.Logger;

class SystemCheckRunnable implements Runnable {
    SystemCheckRunnable(HGEntProbe probe) {
        this.probe = probe;
    }
    final HGEntProbe probe;

    @Override
    public void run() {
        Logger.debug("CHECK SYSTEM", "check system");
        probe.monitor.onCheckFinished(false);
    }
}
