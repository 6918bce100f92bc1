/*
 * Click handler that finishes the activity held by its ApplicationCheckResultFragment, which
 * closes the check result screen.
 */
package net.fenmetor.hackguardenterprise.launch.fragment;

import android.view.View;

/**
 * Leaves the check result screen by finishing the fragment's host activity.
 */
class ExitClickListener implements View.OnClickListener {
    final ApplicationCheckResultFragment activityFragment;

    ExitClickListener(ApplicationCheckResultFragment activityFragment) {
        this.activityFragment = activityFragment;
    }

    @Override
    public void onClick(View view) {
        // Reads the fragment's activity field when the click happens, not when the listener is
        // built, so it uses whatever the fragment holds at that moment.
        activityFragment.activity.finish();
    }
}
