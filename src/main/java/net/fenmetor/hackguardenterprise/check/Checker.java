package net.fenmetor.hackguardenterprise.check;

import org.json.JSONArray;

/**
 * Basic checker type interface
 * 
 */
public interface Checker {

	/**
	 * True only if every contained check passes.
	 */
	public boolean allPassed();

	public JSONArray collectResults();
}
