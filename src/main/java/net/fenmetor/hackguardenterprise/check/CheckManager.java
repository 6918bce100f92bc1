/*
 * Builds a list holding one default checker and merges every checker's JSON alert arrays into one
 * array. Pass or fail comes from running the default checker alone.
 */
package net.fenmetor.hackguardenterprise.check;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import net.fenmetor.hackguardenterprise.app.model.RiskLevel;
import net.fenmetor.hackguardenterprise.launch.activity.LauncherActivity;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Manages all the checkers.
 */
public class CheckManager {

	private DefaultChecker defaultChecker;
	/**
	 * collectResults reads each element back as a CompositeChecker, so adding any other type would
	 * throw there.
	 */
	private ArrayList checkers;
	private Context context;

	public CheckManager(Context context) {
		defaultChecker = new DefaultChecker(context);
		checkers = new ArrayList();
		checkers.add(defaultChecker);
		this.context = context;
	}

	@SuppressWarnings("unused")
	private void launchWarningActivity() {
		Intent intent = new Intent(this.context, LauncherActivity.class);
		// The stored context may not be an Activity, and starting an activity from such a context
		// needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putString("KEY_PACKAGE_NAME", this.context.getPackageName());
		bundle.putSerializable("KEY_APP_STATUS", RiskLevel.HACK);
		intent.putExtras(bundle);
		this.context.startActivity(intent);
	}

	public void onCheckFinished (boolean forceAlert) {
		if (allPassed() == false || forceAlert == true) {
		}
	}

	public JSONArray collectResults () {

		JSONArray results = new JSONArray();

		for (CompositeChecker checker : (ArrayList<CompositeChecker>)checkers) { // iterate over all registered checkers

			JSONArray checkerResults = checker.collectResults();

			// Null or empty results are skipped, and each element is appended on its own, so the
			// output is one flat array.
			if (checkerResults != null && checkerResults.length() > 0) {

				for (int i = 0; i < checkerResults.length(); i ++) {

					try {
						results.put(checkerResults.get(i));
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
			}
		}

		return results;
	}

	public boolean allPassed () {

		// Only the default checker is consulted, and it runs each of its workers on every call.
		return defaultChecker.allPassed();
	}
}
