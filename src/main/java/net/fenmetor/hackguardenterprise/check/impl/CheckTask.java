/*
 * A check runs through runCheck, which returns pass or fail, and exposes its events through
 * getAlerts.
 */
package net.fenmetor.hackguardenterprise.check.impl;

import org.json.JSONArray;

public interface CheckTask {
	public boolean runCheck();
	public JSONArray getAlerts();
}
