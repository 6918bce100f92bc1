package net.fenmetor.hackguardenterprise.app.model;

/**
 * CheckManager sends HACK as a Serializable intent extra.
 */
public enum RiskLevel {
	// asumption safe enough
	OK,
	// warn for possible risk
	WARN,
	// notice if hack is detected
	HACK;
}
