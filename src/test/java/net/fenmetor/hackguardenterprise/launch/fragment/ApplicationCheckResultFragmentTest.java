/*
 * Starts LauncherActivity with a package name and a RiskLevel as intent extras, then inspects the
 * ApplicationCheckResultFragment it hosts under id 1234. A fake package is registered through
 * Robolectric's PackageManager shadow so the fragment can find the app being checked. The first
 * test also gives that package a MAIN/LAUNCHER activity so the start button can resolve a launch
 * intent. It checks the icon colour, message prefix, button text and visibility, and the alert
 * icon for each status, then covers an unknown package. The second test covers an app without a
 * launch activity and recreation of the activity.
 */
package net.fenmetor.hackguardenterprise.launch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import net.fenmetor.hackguardenterprise.app.model.RiskLevel;
import net.fenmetor.hackguardenterprise.launch.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ApplicationCheckResultFragmentTest {

    private static final String PKG = "com.example.checked";

    /**
     * setup() drives the activity through create, start and resume, so the fragment's views exist
     * when this returns. The extra keys must match those LauncherActivity reads.
     */
    private LauncherActivity launch(String pkg, RiskLevel status) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class)
                .putExtra("KEY_PACKAGE_NAME", pkg).putExtra("KEY_APP_STATUS", status);
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    /**
     * Compares only the centre pixel of the status icon. The drawable must be a BitmapDrawable, or
     * the cast throws ClassCastException.
     */
    private static int centre(ImageView view) {
        Bitmap bmp = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
    }

    private static ApplicationCheckResultFragment fragment(LauncherActivity activity) {
        // The fragment is found by its container id 1234. If it is not there, the cast yields null
        // and the caller fails on first use.
        return (ApplicationCheckResultFragment) activity.getSupportFragmentManager().findFragmentById(1234);
    }

    /** Icon, message and buttons per status; Start launches the app, Exit leaves. */
    @Test
    public void showsStatusAndStartsOrExits() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        // The chained assignment gives sourceDir and publicSourceDir the same fake APK path.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = "/data/app/" + PKG + "/base.apk";
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        // Without this activity and its MAIN/LAUNCHER filter, no launch intent exists for PKG; the
        // second test relies on exactly that.
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);

        // Both arrays are indexed by status.ordinal(), so their order must follow RiskLevel's
        // declaration order: OK is 0, WARN is 1, HACK is 2. For example, WARN maps to rgb(0xff,
        // 0xa0, 0x00) and "WARNINGS found".
        int[] colours = { Color.rgb(0x2e, 0x9d, 0x32), Color.rgb(0xff, 0xa0, 0x00), Color.rgb(0xd3, 0x1a, 0x1a) };
        String[] messages = { "No sign of hacking", "WARNINGS found", "HACK detected" };
        for (RiskLevel status : new RiskLevel[] { RiskLevel.OK, RiskLevel.WARN, RiskLevel.HACK }) {
            LauncherActivity activity = launch(PKG, status);
            ApplicationCheckResultFragment f = fragment(activity);
            int i = status.ordinal();
            assertEquals(colours[i], centre(f.statusIcon));
            assertTrue(f.messageText.getText().toString().startsWith(messages[i]));
            boolean ok = status == RiskLevel.OK;
            assertEquals(ok ? View.GONE : View.VISIBLE, f.exitButton.getVisibility());
            assertEquals(ok ? "Start This App Now" : "Disregard & Start This App", f.startButton.getText().toString());
            assertEquals(status == RiskLevel.HACK ? View.VISIBLE : View.GONE, f.alertIcon.getVisibility());

            // Start is clicked in every state, HACK included, and must always launch the package's
            // Main component.
            f.startButton.performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(main, started.getComponent());
            // Exit is clicked even for OK, where it is GONE. performClick still runs its listener,
            // so the activity must be finishing in all three cases.
            f.exitButton.performClick();
            assertTrue(activity.isFinishing());
        }
        Bitmap alert = ((BitmapDrawable) fragment(launch(PKG, RiskLevel.HACK)).alertIcon.getDrawable()).getBitmap();
        // The alert icon's bitmap is expected to be 48 pixels wide.
        assertEquals(48, alert.getWidth());

        // For a package that is not installed, appInfo stays null and nothing is added to the root
        // layout.
        ApplicationCheckResultFragment missing = fragment(launch("com.example.absent", RiskLevel.HACK));
        assertNull(missing.appInfo);
        assertEquals(0, missing.rootLayout.getChildCount());
    }

    /** An installed app with no launch activity starts nothing; a recreated screen shows its result again. */
    @Test
    public void noLaunchActivityAndRecreation() {
        // Installs the package without any launcher activity, unlike the first test.
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = "/data/app/" + PKG + "/base.apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class)
                .putExtra("KEY_PACKAGE_NAME", PKG).putExtra("KEY_APP_STATUS", RiskLevel.WARN);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class, intent).setup();
        fragment(controller.get()).startButton.performClick();
        // With no launch intent, clicking Start must start nothing and must not throw.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // recreate() destroys and rebuilds the activity; the rebuilt fragment must show the same
        // WARN result and be visible.
        controller.recreate();
        ApplicationCheckResultFragment restored = fragment(controller.get());
        assertTrue(restored.messageText.getText().toString().startsWith("WARNINGS found"));
        assertTrue(restored.getView().isShown());
    }
}
