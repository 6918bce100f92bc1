/*
 * Shows the result of a pre-launch check for one app and lets the user start it. onCreate reads
 * the package name and RiskLevel from the fragment arguments and looks up the app's AppInfo.
 * onCreateView then builds the whole view tree in code through buildView. The RiskLevel picks the
 * status icon, the HTML message, the start button's label and whether the exit button shows. For
 * HACK it also adds a blinking alert icon and a notification sound. Icons are PNG resources read
 * from the class path, in a folder chosen by screen density, and the buttons hand clicks to
 * listener objects that read this fragment's fields.
 */
package net.fenmetor.hackguardenterprise.launch.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.fenmetor.hackguardenterprise.app.model.AppInfo;
import net.fenmetor.hackguardenterprise.app.model.RiskLevel;
import net.fenmetor.hackguardenterprise.device.AppInfoManager;
import net.fenmetor.hackguardenterprise.launch.fragment.view.ContainerLayout;
import net.fenmetor.hackguardenterprise.launch.util.NotificationPlayer;
import net.fenmetor.hackguardenterprise.log.Logger;

public class ApplicationCheckResultFragment extends BaseFragment {

    protected static final String TAG = "FragmentApplicationCheckResult";
    protected String packageName;
    protected RiskLevel status;
    protected AppInfo appInfo;
    protected Context context;
    Button exitButton;
    Button startButton;
    Button facebookButton;
    ImageView statusIcon;
    ImageView appIcon;
    ImageView alertIcon;
    TextView messageText;
    ContainerLayout rootLayout;
    /**
     * Read by onResume and reset to false by onCreate. When it is true on resume, the launch
     * activity of the running app's own package is started.
     */
    boolean launchOnResume = false;

    /**
     * The density must match exactly; in-between values such as 2.625 fall back to LDPI. Example:
     * 1.5 gives HDPI, which becomes the folder drawable-hdpi.
     */
    private static String densityName(float density) {
        if (density == 0.75) {
            return "LDPI";
        } else if (density == 1.0f) {
            return "MDPI";
        } else if (density == 1.5) {
            return "HDPI";
        } else if (density == 2.0f) {
            return "XHDPI";
        } else if (density == 3.0f) {
            return "XXHDPI";
        } else if (density == 4.0f) {
            return "XXXHDPI";
        } else { // use default
            return "LDPI";
        }
    }

    /**
     * Loads the red alert icon for the given density name, lowercased into the folder name, from
     * the class loader's resources rather than from Android res.
     */
    private Bitmap loadDensityIcon(String density) {
        String alertName = "ic_error_outline_red_48dp";
        String assetPath = String.format("net/fenmetor/hackguardenterprise/ui/assets/icons/drawable-%s/%s.png", density.toLowerCase(), alertName);
        return BitmapFactory.decodeStream(getClass().getClassLoader().getResourceAsStream(assetPath));
    }

    protected void buildView() {
        // Without AppInfo nothing is built, and onCreateView returns its empty container.
        if (appInfo != null) {

            // Application context used for every view built here, and stored for onResume's later
            // use.
            context = getActivity().getApplicationContext();
            String densityName = densityName(getResources().getDisplayMetrics().density);

            exitButton = new Button(context);
            startButton = new Button(context);
            facebookButton = new Button(context);
            statusIcon = new ImageView(context);
            alertIcon = new ImageView(context);
            appIcon = new ImageView(context);
            messageText = new TextView(context);
            // Replaces the container made in onCreateView; onCreateView reads the field after
            // buildView, so it returns this new one.
            rootLayout = new ContainerLayout(context);

            appIcon.setImageDrawable(appInfo.icon);
            // The text is parsed as HTML, so the anchor tags in the WARN and HACK messages become
            // link spans.
            messageText.setText(Html.fromHtml(getStatusMessage(status)));
            statusIcon.setImageBitmap(loadStatusBitmap(status, densityName));
            alertIcon.setImageBitmap(loadDensityIcon(densityName));

            exitButton.setText("Exit This App");
            startButton.setText("Start This App Now");
            facebookButton.setText("Like us on Facebook");

            // WARN and HACK both show the exit button and relabel start as a disregard action;
            // only HACK adds the blinking alert and the sound. Example: WARN gives exit visible
            // and alert gone.
            boolean levelHack = status == RiskLevel.HACK;
            boolean disregard = status == RiskLevel.WARN || levelHack;

            exitButton.setVisibility(disregard ? View.VISIBLE : View.GONE);
            startButton.setText(disregard ? "Disregard & Start This App" : "Start This App Now");
            facebookButton.setVisibility(View.VISIBLE);

            alertIcon.setVisibility(levelHack ? View.VISIBLE : View.GONE);
            if (levelHack) {
                startBlinking();
                // activity comes from BaseFragment.onAttach, which has run before the view is
                // built.
                NotificationPlayer.playNotificationSound(activity);
            }
            // This must follow the button creation above, because the listeners attach to these
            // Button objects.
            setClickListeners();
            // The tree built below runs root, centered, content, RelativeLayout, ScrollView, then
            // the button layout. That layout holds a column with the summary and the status
            // message box, followed by a column with the action buttons.
            LinearLayout centeredLayout = new LinearLayout(context);

            rootLayout.addView(centeredLayout);
            rootLayout.setBackgroundColor(Color.parseColor("#ffd7ccc8"));
            centeredLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout contentLayout = new LinearLayout(context);
            centeredLayout.addView(contentLayout);
            contentLayout.setPadding(1, 1, 1, 1);
            contentLayout.setOrientation(LinearLayout.VERTICAL);

            RelativeLayout contentScroller = new RelativeLayout(context);
            contentLayout.addView(contentScroller);

            ScrollView buttonScroll = new ScrollView(context);
            MarginLayoutParams scrollMargins = new MarginLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            scrollMargins.setMargins(0, 0, 0, 5);
            contentScroller.addView(buttonScroll, scrollMargins);

            LinearLayout buttonLayout = new LinearLayout(context);
            buttonLayout.setPadding(5, 5, 5, 0);
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
            buttonScroll.addView(buttonLayout);

            LinearLayout vertButtons = new LinearLayout(context);
            vertButtons.setPadding(10, 10, 10, 10);
            vertButtons.setOrientation(LinearLayout.VERTICAL);
            buttonLayout.addView(vertButtons);

            TextView summary = new TextView(context);
            summary.setTextSize(16f);
            summary.setText("Pre-launch check complete!");

            LinearLayout messageBox = new LinearLayout(context);
            messageBox.setPadding(5, 5, 5, 5);
            messageBox.setGravity(Gravity.CENTER_VERTICAL);
            messageBox.setOrientation(LinearLayout.VERTICAL);
            MarginLayoutParams messageBoxParams = new MarginLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            messageBoxParams.setMargins(5, 5, 5, 5);

            vertButtons.addView(summary);
            vertButtons.addView(messageBox, messageBoxParams);

            messageBox.addView(statusIcon);
            messageBox.addView(messageText);

            LinearLayout actionButtons = new LinearLayout(context);
            actionButtons.setPadding(10, 10, 10, 10);
            actionButtons.setGravity(Gravity.CENTER_VERTICAL);
            MarginLayoutParams buttonParams = new MarginLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);

            alertIcon.setLayoutParams(iconParams);
            // The order of addView sets the top-to-bottom order: exit button, alert icon, start
            // button.
            actionButtons.addView(exitButton, buttonParams);

            actionButtons.addView(alertIcon, iconParams);
            actionButtons.addView(startButton, buttonParams);
            actionButtons.setOrientation(LinearLayout.VERTICAL);
            MarginLayoutParams innerParams = new MarginLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            buttonLayout.addView(actionButtons, innerParams);

        }
    }

    /**
     * Each listener holds this fragment and reads its fields only when clicked.
     */
    protected void setClickListeners() {
        // launch app
        startButton.setOnClickListener(new StartAppClickListener(this));
        // exit
        exitButton.setOnClickListener(new ExitClickListener(this));

    }

    /**
     * Fades alertIcon from opaque to transparent in 500 ms and back again, forever, which gives a
     * one-second blink; alertIcon must already exist.
     */
    protected void startBlinking() {
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        alertIcon.startAnimation(animation);
    }

    /**
     * Picks ic_good, ic_warning or ic_hack by level, with ic_good for any other level. The icon is
     * read from the density folder in the same way as in loadDensityIcon.
     */
    protected Bitmap loadStatusBitmap(RiskLevel status, String density) {
        String assetPath;
        String icon;
        switch (status) {
            case OK:
                icon = "ic_good";
                break;
            case WARN:
                icon = "ic_warning";
                break;
            case HACK:
                icon = "ic_hack";
                break;
            default:
                icon = "ic_good";
                break;
        }

        assetPath = String.format("net/fenmetor/hackguardenterprise/ui/assets/icons/drawable-%s/%s.png", density.toLowerCase(), icon);
        return BitmapFactory.decodeStream(getClass().getClassLoader().getResourceAsStream(assetPath));
    }

    /**
     * Returns HTML text; any level other than WARN or HACK gets the no-hacking message.
     */
    protected String getStatusMessage(RiskLevel status) {
        String statusMessage;
        switch (status) {
            case OK:
                statusMessage = "No sign of hacking found.";
                break;
            case WARN:
                statusMessage = "WARNINGS found. Please login to your <a href=\"about:blank\">HG Dashboard</a> for details.";
                break;
            case HACK:
                statusMessage = "HACK detected. Please login to your <a href=\"about:blank\">HG Dashboard</a> for details.";
                break;
            default:
                statusMessage = "No sign of hacking found.";
                break;
        }
        return statusMessage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When LauncherActivity creates this fragment, the arguments are its launching Intent's
        // extras, and these two keys are read from them.
        packageName = getArguments().getString("KEY_PACKAGE_NAME");
        status = (RiskLevel) getArguments().getSerializable("KEY_APP_STATUS");
        // activity is already set here because onAttach runs before onCreate.
        appInfo = AppInfoManager.getAppInfo(activity, packageName);
        // Reset on every create, so a freshly created fragment does not relaunch on its first
        // resume.
        launchOnResume = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built from the application context; buildView replaces it when AppInfo was found.
        rootLayout = new ContainerLayout(getActivity().getApplicationContext());

        buildView();

        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("RESUME");
        Logger.debug(launchOnResume ? "true" : "false");
        if (launchOnResume) {
            // Looks up the launch intent of the running app's own package through the context
            // stored by buildView.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            startActivity(intent);
        }
    }
}
