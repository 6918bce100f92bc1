/*
 * Checked exception carrying only a message; Logger.error wraps text in it.
 */
package net.fenmetor.hackguardenterprise.log;

public class LogException extends Exception {
	private static final long serialVersionUID = 1L;

	public LogException(String msg) {
		super(msg);
	}
}
