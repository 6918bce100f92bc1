/*
 * Binds a list of past incidents to swipeable RecyclerView rows showing day, month and address.
 * ViewBinderHelper keys each row's swipe state on the incident id and keeps at most one row open.
 * Tapping the revealed slide menu asks a hosting MainActivity to upload a photo for that incident.
 * Tapping the row fills the MAP_URL template and opens the result in WebActivity. The list is held
 * by reference, so callers must notify the adapter after changing it.
 */
package com.android.spillcenter.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.spillcenter.MainActivity;
import com.android.spillcenter.POJOs.ResponsePOJOs.IncidentHistory;
import com.android.spillcenter.R;
import com.android.spillcenter.WebActivity;
import com.android.spillcenter.util.SharedPref;
import com.android.spillcenter.util.StringConstants;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

    /**
     * Shared with the caller, not copied; its size and order decide which rows are shown.
     */
    private List<IncidentHistory> historyList;
    /**
     * Remembers which rows are swiped open across view recycling, keyed by incident id.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();

    /**
     * Used to start WebActivity and, when it is a MainActivity, to trigger photo uploads.
     */
    private Activity mActivity;
    
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView day;
        public TextView month;
        public TextView address;
        public SwipeRevealLayout swipeRevealLayout;
        public LinearLayout slideMenu;
        public LinearLayout mainLayout;

        public MyViewHolder(View view) {
            super(view);
            day     =   (TextView) view.findViewById(R.id.date_value);
            month   =   (TextView) view.findViewById(R.id.month_value);
            address =   (TextView) view.findViewById(R.id.address_text);
            swipeRevealLayout = (SwipeRevealLayout) view.findViewById(R.id.swipeRevealLayout);
            slideMenu = (LinearLayout) view.findViewById(R.id.slide_menu);
            mainLayout = (LinearLayout) view.findViewById(R.id.history_mainLayout);

        }
    }


    public HistoryAdapter(List<IncidentHistory> historyList, Activity activity) {

        this.historyList    =   historyList;
        // Opening one row's swipe menu closes any other row that is open.
        viewBinderHelper.setOpenOnlyOne(true);
        mActivity   =   activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final IncidentHistory history = historyList.get(position);
        // Binding by incident id restores this row's open or closed state after recycling. Rows
        // whose ids are equal share that state.
        viewBinderHelper.bind(holder.swipeRevealLayout, history.getIncidentId());

        holder.day.setText(history.getDay());
        holder.month.setText(history.getMonth());
        holder.address.setText(history.getAddress());



        // getAddress must not return null here, or isEmpty throws. An empty address says that it
        // is unknown instead of leaving a blank line.
        if (history.getAddress().isEmpty()) {
            holder.address.setText("Address unknown");
        }

        // If the host is not a MainActivity, tapping the menu does nothing.
        holder.slideMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mActivity instanceof MainActivity) {
                    ((MainActivity)mActivity).uploadPhoto(history.getIncidentId());
                }
            }
        });

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String mapUrl = StringConstants.MAP_URL;

                // Each placeholder is replaced as plain text. For example, incident id 42 and
                // token abc turn iid=$iid&uid=$uid into iid=42&uid=abc.
                mapUrl = mapUrl.replace("$iid", historyList.get(position).getIncidentId());
                // When no token is stored the empty default is used, which leaves uid= with no
                // value.
                mapUrl = mapUrl.replace("$uid", SharedPref.read("TOKEN", ""));

                // Only the language code, such as en, fills $lang; the region is not included.
                String language = Locale.getDefault().getLanguage();
                mapUrl   =   mapUrl.replace("$lang", language);

                // The template is a relative path, so the base address is added last.
                mapUrl = StringConstants.BASE_API + mapUrl;

                // Launch webview activity with url
                Intent  intent=   new Intent(mActivity, WebActivity.class);
                // Passed under the key url for the launched activity to read.
                intent.putExtra("url", mapUrl);
                mActivity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }
}
