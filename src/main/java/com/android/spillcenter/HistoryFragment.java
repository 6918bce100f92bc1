/*
 * Fetches the logged-in user's incident history from the portal and shows it as a vertical list.
 * onCreateView sets up the RecyclerView and starts loadHistory, which posts the token stored under
 * "TOKEN" and parses the reply in Retrofit's callback. The adapter is set only on a successful
 * reply, so until then the list stays empty, and every other outcome ends in a long toast.
 */
package com.android.spillcenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.spillcenter.POJOs.NetworkPOJOs.HistoryPOJO;
import com.android.spillcenter.POJOs.ResponsePOJOs.IncidentHistory;
import com.android.spillcenter.adapters.HistoryAdapter;
import com.android.spillcenter.network.NetworkInterface;
import com.android.spillcenter.util.SharedPref;
import com.android.spillcenter.util.StringConstants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Lists the user's past incidents from the portal through HistoryAdapter.
 */
public class HistoryFragment extends Fragment {

    /**
     * Assigned in onCreateView before loadHistory runs, so the callback always finds it set.
     */
    private RecyclerView mHistoryList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        mHistoryList = (RecyclerView) view.findViewById(R.id.history_list);
        mHistoryList.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadHistory();
        return view;
    }

    private void loadHistory() {
        // This Gson serves as Retrofit's converter and, in the callback, maps the incidents array;
        // the date format does not affect IncidentHistory, whose fields are all strings.
        final Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();

        //set up interface
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(StringConstants.BASE_API)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        NetworkInterface networkInterface = retrofit.create(NetworkInterface.class);

        // An empty string is sent when no token has been stored yet.
        Call<ResponseBody> call = networkInterface.getIncidentHistory(new HistoryPOJO(SharedPref.read("TOKEN", "")));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The screen may have gone while the request ran.
                if (!isAdded()) {
                    return;
                }
                // Default text, kept when the body is null or not JSON, when "success" is missing
                // or false, or when there is no "error" field.
                String message = getString(R.string.history_failed);
                try {
                    // {"success":true,"incidents":[{"incidentId","day","month","address"},..]}
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.optBoolean("success") && object.has("incidents")) {
                        // The JSONArray is turned back into text for Gson, and the TypeToken tells
                        // Gson the element type, which a plain List class could not carry.
                        List<IncidentHistory> list = gson.fromJson(object.getJSONArray("incidents").toString(),
                                new TypeToken<List<IncidentHistory>>(){}.getType());
                        mHistoryList.setAdapter(new HistoryAdapter(list, getActivity()));
                        return;
                    }
                    message = object.optString("error", message);
                } catch (Exception e) {
                }
                // Reached on every path except success, including parse failures swallowed by the
                // empty catch.
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Shown only while attached, since getActivity gives no context once the fragment
                // has left its activity.
                if (isAdded()) {
                    Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
