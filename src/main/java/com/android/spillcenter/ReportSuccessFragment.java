/*
 * Shows the post-report screen for one incident, whose id comes from the arguments bundle under
 * "incidentId". The proceed button opens WebActivity on a map address built from MAP_URL, with the
 * incident id, stored token and device language filled in. The photo button asks the hosting
 * activity, through DataBusInterface, to start a photo upload for the same incident.
 */
package com.android.spillcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.spillcenter.interfaces.DataBusInterface;
import com.android.spillcenter.util.SharedPref;
import com.android.spillcenter.util.StringConstants;

import java.util.Locale;

public class ReportSuccessFragment extends Fragment {
    @BindView(R.id.proceed_button)
    Button proceedButton;
    @BindView(R.id.photo_button)
    Button photoButton;

    /**
     * Set only when the fragment is attached to MainActivity; under any other host it stays null.
     */
    private DataBusInterface dataBus;
    private String incidentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_success, container, false);
        ButterKnife.bind(this,view);

        // Reads the id with an empty-string default, so a missing key leaves incidentId empty
        // rather than null.
        incidentId = getArguments().getString("incidentId","");
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity){
            dataBus = (DataBusInterface) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @OnClick(R.id.proceed_button)
    public void proceedClick(){
        String mapUrl = StringConstants.MAP_URL;
        mapUrl = mapUrl.replace("$iid", incidentId);
        mapUrl = mapUrl.replace("$uid", SharedPref.read("TOKEN", ""));
        // Fills the $lang placeholder with the default locale's language code, for example "en"
        // for English.
        String lang = Locale.getDefault().getLanguage();
        mapUrl = mapUrl.replace("$lang", lang);
        // Treats MAP_URL as a path under BASE_API; the placeholders are replaced before the prefix
        // is added.
        mapUrl = StringConstants.BASE_API + mapUrl;

        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("url", mapUrl);
        getActivity().startActivity(intent);
    }

    @OnClick(R.id.photo_button)
    public void photoClick(){
        // Hands the incident id to the activity, which saves it and opens the picker.
        dataBus.uploadPhoto(incidentId);
    }
}
