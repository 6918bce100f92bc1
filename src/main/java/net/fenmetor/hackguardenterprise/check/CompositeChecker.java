package net.fenmetor.hackguardenterprise.check;

import android.content.Context;

import net.fenmetor.hackguardenterprise.check.impl.BaseWorker;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * Represents group or suite of others checkers.
 */
public abstract class CompositeChecker implements Checker {
	
	/**
	 * Subclass constructors must fill this before allPassed or collectResults is called.
	 */
	public BaseWorker[] checks;

	public CompositeChecker (Context context) {
		
	}

	/**
	 * check if all checkings from list of {@link BaseWorker}s returned true
	 */
	@Override
	public boolean allPassed() {
		boolean allPassed = true;

		// No early exit, so every worker runs even after a failure.
		for (BaseWorker worker : checks) {
			if (!worker.runCheck()) { //run and return result of running
				allPassed = false;
			}
		}
		return allPassed;
	}

	@Override
	public JSONArray collectResults() {
		JSONArray jsonResults = new JSONArray();

		// Alerts are flattened in worker order into one array.
		for (BaseWorker item : checks) {
			JSONArray alerts = item.getAlerts();

			if (alerts != null && alerts.length() > 0) {
				for (int i = 0; i < alerts.length(); i++) {
					try {
						jsonResults.put(alerts.get(i));
					} catch (JSONException e) {
						// An unreadable element is skipped and the rest still copied.
						e.printStackTrace();
					}
				}
			}
		}
		return jsonResults;
	}
}
