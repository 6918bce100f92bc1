package net.fenmetor.hackguardenterprise.check;

import android.content.Context;

import net.fenmetor.hackguardenterprise.check.impl.BaseWorker;
import net.fenmetor.hackguardenterprise.check.impl.IntegrityCheckWorker;

/**
 * This class represents list of checkers. In new checkers should be added here.
 */

public class DefaultChecker extends CompositeChecker {

	public DefaultChecker(Context context) {
		super(context);
		// Workers run and report alerts in this array's order.
		this.checks = new BaseWorker[] {

		new IntegrityCheckWorker(context) };
	}
}
