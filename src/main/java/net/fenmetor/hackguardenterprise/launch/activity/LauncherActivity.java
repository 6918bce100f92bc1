package net.fenmetor.hackguardenterprise.launch.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import net.fenmetor.hackguardenterprise.launch.fragment.ApplicationCheckResultFragment;

public class LauncherActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container is needed on recreation too, where the restored fragment goes back in it.
        FrameLayout fragmentContainer = new FrameLayout(getApplicationContext());
        fragmentContainer.setId(1234);
        setContentView(fragmentContainer);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would create a second copy.
        if (savedInstanceState == null) {
            // create the fragment that shows the pre-launch check result
            ApplicationCheckResultFragment checkResultFragment = new ApplicationCheckResultFragment();
            // Passes the launching intent's extras on, including KEY_PACKAGE_NAME and
            // KEY_APP_STATUS, which the fragment reads in onCreate.
            checkResultFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(fragmentContainer.getId(), checkResultFragment).commit();
        }

    }
}
