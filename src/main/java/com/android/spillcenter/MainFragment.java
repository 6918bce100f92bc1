/*
 * Files an incident report from the main screen. A tap checks the fine location permission, takes
 * the last known fix and posts its coordinates with the stored token and the test-mode switch
 * state to the portal. The incident id from a successful reply goes to the host through
 * DataBusInterface.incidentReportData, and every other outcome ends in a toast. The report button
 * is off while a request runs, and both callbacks turn it back on.
 */
package com.android.spillcenter;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.android.spillcenter.POJOs.NetworkPOJOs.IncidentReport;
import com.android.spillcenter.interfaces.DataBusInterface;
import com.android.spillcenter.network.NetworkInterface;
import com.android.spillcenter.util.SharedPref;
import com.android.spillcenter.util.StringConstants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base screen of MainActivity: reports an incident at the phone's last known location and hands
 * the new incident id to the host, which shows ReportSuccessFragment.
 */
public class MainFragment extends Fragment {

    private static final int REQUEST_LOCATION = 3;

    /**
     * Set in onAttach; the success path of sendReport calls through it.
     */
    private DataBusInterface dataBus;
    private Button mReportButton;
    /**
     * Its checked state is read when the report is sent and goes out as the report's test flag.
     */
    private CompoundButton mTestModeSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        mReportButton   = (Button) view.findViewById(R.id.report_button);
        mTestModeSwitch = (CompoundButton) view.findViewById(R.id.test_mode_switch);

        mReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportClicked();
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // dataBus is only assigned when the host is MainActivity.
        if (context instanceof MainActivity){
            dataBus = (DataBusInterface) context;
        }
    }

    private void reportClicked() {
        // The last known fix is read only after this check passes, because reading it without the
        // grant throws SecurityException.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Asked once; the user taps report again after granting.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        Location location = lastKnownLocation();
        // With no cached fix from either provider the user gets a toast, and no report is sent
        // with made-up coordinates.
        if (location == null) {
            Toast.makeText(getActivity(), R.string.no_location, Toast.LENGTH_LONG).show();
            return;
        }
        sendReport(location);
    }

    /** The last fix of the first enabled provider that has one (GPS before network). */
    private Location lastKnownLocation() {
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Order matters: a GPS fix, when present, is used over a network fix even if the network
        // one is newer.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (lm.isProviderEnabled(provider)) {
                    Location location = lm.getLastKnownLocation(provider);
                    if (location != null) {
                        return location;
                    }
                }
            } catch (SecurityException | IllegalArgumentException e) {
            }
        }
        // Null when both providers are disabled, have no cached fix or throw; reportClicked turns
        // that into a toast.
        return null;
    }

    private void sendReport(Location location) {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();

        //set up interface
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(StringConstants.BASE_API)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        NetworkInterface networkInterface = retrofit.create(NetworkInterface.class);

        // An empty token is sent as is when nobody has logged in.
        String token = SharedPref.read("TOKEN", "");
        // Coordinates are sent as decimal strings, so latitude 52.37 becomes "52.37".
        IncidentReport report = new IncidentReport(token, String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude()), mTestModeSwitch.isChecked());

        Call<ResponseBody> call = networkInterface.reportIncident(report);
        mReportButton.setEnabled(false);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Turned back on before the isAdded check, so this happens even when the rest of
                // the reply is dropped.
                mReportButton.setEnabled(true);
                // The screen may have gone while the request ran.
                if (!isAdded()) {
                    return;
                }
                String message = getString(R.string.report_failed);
                try {
                    // {"success":true,"incidentId":".."} files the report; otherwise the
                    // server's "error" text is shown.
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.optBoolean("success") && object.has("incidentId")) {
                        // Handing the id to the host takes the place of the toast; the host
                        // decides which screen comes next.
                        dataBus.incidentReportData(object.getString("incidentId"));
                        return;
                    }
                    message = object.optString("error", message);
                } catch (Exception e) {
                }
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mReportButton.setEnabled(true);
                if (isAdded()) {
                    Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
