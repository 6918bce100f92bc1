/*
 * Hosts the app's screens in the mainContent frame and provides a start-side drawer whose entries
 * swap the fragment shown there. It also answers DataBusInterface calls from fragments. A finished
 * report shows ReportSuccessFragment with the incident id. A photo request stores that id and
 * opens a single-image picker; when the result arrives in onActivityResult, the image is encoded
 * and posted with the stored token through Retrofit, and a toast reports the outcome. uploadPhoto
 * must run before the picker result, because sendPhotoToServer reads the id that uploadPhoto
 * saved.
 */
package com.android.spillcenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.spillcenter.POJOs.NetworkPOJOs.IncidentPhoto;
import com.android.spillcenter.interfaces.DataBusInterface;
import com.android.spillcenter.network.NetworkInterface;
import com.android.spillcenter.util.SharedPref;
import com.android.spillcenter.util.StringConstants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kosalgeek.android.imagebase64encoder.ImageBase64;
import com.mikepenz.iconics.Iconics;
import com.mikepenz.iconics.view.IconicsTextView;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainActivity extends AppCompatActivity implements DataBusInterface{

    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.mainContent)
    FrameLayout mainContent;
    @BindView(R.id.hamburger_icon)
    IconicsTextView mHamburgerIcon;
    @BindView(R.id.home_icon)
    RelativeLayout mHomeIcon;
    @BindView(R.id.info_icon)
    RelativeLayout mInfoIcon;
    @BindView(R.id.history_icon)
    RelativeLayout mHistoryIcon;
    @BindView(R.id.call_icon)
    RelativeLayout mCallIcon;

    /**
     * Set by uploadPhoto and read later by sendPhotoToServer, so it names the incident the picked
     * photo belongs to. It is null until an upload has been requested.
     */
    private String currentIncidentId;

    //region Selected Uri
    private List<Uri> mSelection;
    private final int REQUEST_CODE_GALLERY = 2187;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers the Ionicons font before setContentView inflates the layout, so icon markup
        // such as {ion-android-menu} in IconicsTextView text can render.
        Iconics.registerFont(new Ionicons());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binds the @BindView fields and @OnClick methods; it must follow setContentView so the
        // views already exist.
        ButterKnife.bind(this);

        //Set up the original fragment
        final Fragment newFragment = new MainFragment();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The first fragment is added without addToBackStack, so it becomes the base screen that
        // popBackStackImmediate in the drawer handlers returns to.
        ft.add(R.id.mainContent, newFragment);
        ft.commit();

        // Toggles the drawer and keeps the icon in step with it: the close glyph while the drawer
        // is open, the menu glyph while it is closed.
        mHamburgerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //open or close
                if(mDrawerLayout.isDrawerOpen(Gravity.START)){
                    mDrawerLayout.closeDrawer(Gravity.START);
                    mHamburgerIcon.setText("{ion-android-menu}");
                }
                else {
                    mHamburgerIcon.setText("{ion-android-close}");
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
        });
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @OnClick(R.id.home_icon)
    public void homeClicked(){
        FragmentManager fm = getSupportFragmentManager();
        // Pops the screen pushed over the base fragment, if there is one, leaving MainFragment
        // visible. With an empty back stack it does nothing.
        fm.popBackStackImmediate();
        mDrawerLayout.closeDrawer(Gravity.START);
        mHamburgerIcon.setText("{ion-android-menu}");
    }

    @OnClick(R.id.info_icon)
    public void infoClicked(){
        Fragment info = new InfoFragment();
        FragmentManager fm = getSupportFragmentManager();
        // Pops the previously pushed screen first, so the new screen takes its place instead of
        // stacking on top of it, and Back returns to the base fragment.
        fm.popBackStackImmediate();
        FragmentTransaction ft = fm.beginTransaction();
        // Uses add rather than replace, so the new fragment sits over the base one, which stays in
        // mainContent beneath it.
        ft.add(R.id.mainContent, info);
        ft.addToBackStack(null);
        ft.commit();
        mDrawerLayout.closeDrawer(Gravity.START);
        mHamburgerIcon.setText("{ion-android-menu}");
    }

    @OnClick(R.id.history_icon)
    public void historyClicked(){
        // Follows the same pop-then-push sequence as infoClicked, then closes the drawer and
        // resets the icon.
        Fragment history = new HistoryFragment();
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStackImmediate();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.mainContent, history);
        ft.addToBackStack(null);
        ft.commit();
        mDrawerLayout.closeDrawer(Gravity.START);
        mHamburgerIcon.setText("{ion-android-menu}");
    }

    @OnClick(R.id.call_icon)
    public void callClicked(){
        // Follows the same pop-then-push sequence for the call center screen.
        Fragment call = new CallCenterFragment();
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStackImmediate();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.mainContent, call);
        ft.addToBackStack(null);
        ft.commit();
        mDrawerLayout.closeDrawer(Gravity.START);
        mHamburgerIcon.setText("{ion-android-menu}");
    }

    @OnClick(R.id.edit_profile)
    public void editProfileClicked(){
        // Builds the profile page address by putting the stored token in place of the $uid
        // placeholder. With no token stored, the placeholder is replaced by an empty string.
        String url = StringConstants.BASE_API + StringConstants.EDIT_PROFILE_URL;
        String token =  SharedPref.read("TOKEN","");
        url = url.replace("$uid",token);
        // Opens the page inside the app's WebActivity, which receives the address under the "url"
        // extra.
        Intent browserIntent = new Intent(this, WebActivity.class);
        browserIntent.putExtra("url",url);
        startActivity(browserIntent);
    }

    @Override
    public void uploadPhoto(String incidentId) {
        // Stores the id before opening the picker, because the result arrives later in
        // onActivityResult and the upload reads the id from this field.
        currentIncidentId = incidentId;
        //open photo gallery
        openGallery();
    }

    @Override
    public void incidentReportData(String incidentId) {
        // Passes the incident id to ReportSuccessFragment in its arguments bundle under
        // "incidentId", which the fragment reads in onCreateView.
        Fragment reportSuccess = new ReportSuccessFragment();
        Bundle b = new Bundle();
        b.putString("incidentId",incidentId);
        reportSuccess.setArguments(b);

        FragmentManager fm = getSupportFragmentManager();
        // Pops the pushed screen first, so the success screen takes its place on the back stack.
        fm.popBackStackImmediate();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.mainContent, reportSuccess);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Configures a single-image picker (multiple mode off, at most one image) that also offers the
     * camera; its result comes back to onActivityResult.
     */
    public void openGallery() {
        ImagePicker.with(this)                         //  Initialize ImagePicker with activity or fragment context
                .setToolbarColor("#212121")         //  Toolbar color
                .setStatusBarColor("#000000")       //  StatusBar color
                .setToolbarTextColor("#FFFFFF")     //  Toolbar text color (Title and Done button)
                .setToolbarIconColor("#FFFFFF")     //  Toolbar icon color (Back and Camera button)
                .setProgressBarColor("#4CAF50")     //  ProgressBar color
                .setBackgroundColor("#212121")      //  Background color
                .setCameraOnly(false)               //  Camera mode
                .setMultipleMode(false)              //  Select multiple images or single image
                .setFolderMode(false)                //  Folder mode
                .setShowCamera(true)                //  Show camera button
                .setImageTitle("Galleries")       //  Image title
                .setDoneTitle("Done")               //  Done button title
                .setLimitMessage("You have reached selection limit")    // Selection limit message
                .setMaxSize(1)                     //  Max images can be selected
                .setSavePath("ImagePicker")         //  Image capture folder name
                .setKeepScreenOn(true)              //  Keep screen on when selecting images
                .start();                           //  Start ImagePicker
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Proceeds only for request code 100, a successful result and non-null data; a cancelled
        // picker does nothing.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            // Reads the selection as a parcelable list under "ImagePickerImages" and uses only the
            // first item. A null or empty list makes images.get(0) throw, and the catch turns that
            // into the failure toast.
            List<Image> images = data.getParcelableArrayListExtra("ImagePickerImages");

            // The image is scaled to a requested 512x512 and base64-encoded before upload. Any
            // exception here skips the upload and shows the failure toast.
            try {
                //resize stuff
                String encodedImage = ImageBase64.with(getApplicationContext()).requestSize(512, 512).encodeFile(images.get(0).getPath());

                //go and upload
                sendPhotoToServer(encodedImage);
            }catch (Exception e){
                Toast.makeText(MainActivity.this, "Photo Upload Failed", Toast.LENGTH_LONG).show();
            }

        }
    }

    private void sendPhotoToServer(String encodedImage) {
        // Creates the Gson converter and Retrofit client anew for each upload, with BASE_API as
        // the base address.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();

        //set up interface
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(StringConstants.BASE_API)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        // retrofit.create builds an implementation of NetworkInterface from its annotated methods.
        NetworkInterface networkInterface = retrofit.create(NetworkInterface.class);

        //set up post
        String token = SharedPref.read("TOKEN", "");

        //create photo object
        IncidentPhoto photo = new IncidentPhoto(token, currentIncidentId, encodedImage);

        // The photo object carries the stored token, the incident id saved by uploadPhoto and the
        // base64 image string.
        Call<ResponseBody> call = networkInterface.uploadIncidentPhoto(photo);
        // enqueue runs the request off the main thread, and on Android Retrofit delivers these
        // callbacks on the main thread, so the toasts can be shown directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Reads the whole body as one string; an OkHttp body can be consumed only
                    // once.
                    JSONObject object = new JSONObject(response.body().string());
                    // The upload counts as successful only when the body's JSON has "success" set
                    // to true. A missing key or false, or a reply with no JSON body (a non-success
                    // HTTP status), shows the failure toast.
                    if (object.has("success") && object.getBoolean("success")) {
                        Toast.makeText(MainActivity.this, "Uploaded Photo", Toast.LENGTH_LONG).show();
                    }
                    else{
                        Toast.makeText(MainActivity.this, "Photo Upload Failed", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "Photo Upload Failed", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Called when no HTTP reply is obtained, for example on a network error. A reply
                // with an error status goes to onResponse instead.
                Toast.makeText(MainActivity.this, "Photo Upload Failed", Toast.LENGTH_LONG).show();
            }
        });
    }
}
