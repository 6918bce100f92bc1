package net.fenmetor.hackguardenterprise.log;

/**
 * Defines and divides logs in categories
 * 
 */
public enum LogLevel {
	/**
	 * Logger uses ordinals as bit positions, so reordering changes masks.
	 */
	INFO, WARN, DEBUG, ERROR, NETWORK, DATABASE, LOCATION, IMAGING;
}
