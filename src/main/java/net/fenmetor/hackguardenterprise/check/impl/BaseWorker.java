/*
 * Base check worker holding the Context given at construction and a workerType label that
 * subclasses set.
 */
package net.fenmetor.hackguardenterprise.check.impl;

import android.content.Context;

public abstract class BaseWorker implements CheckTask{
	public String workerType;
	public Context context;

	
	public BaseWorker(Context appContext) {
		context = appContext;
	}
}
