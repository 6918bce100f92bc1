/*
 * Shows the call center screen and, when its call button is tapped, hands the dialer a tel: URI
 * built from StringConstants.CALL_CENTER. ButterKnife binds the two views and the click handler in
 * onCreateView, so the handler is wired up only once that bind has run on the inflated view.
 */
package com.android.spillcenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.spillcenter.util.StringConstants;

/**
 * Call center screen; the call button opens the dialer with the call center number.
 */
public class CallCenterFragment extends Fragment {
    @BindView(R.id.call_center)
    ImageView callCenter;
    @BindView(R.id.call_button)
    Button callButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_center, container, false);
        // Binding here attaches both fields and onCallButtonClick to this view; without it the
        // button would have no click handler.
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.call_button)
    public void onCallButtonClick(){
        // ACTION_DIAL only fills in the number; the user places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + StringConstants.CALL_CENTER));
        // The URI is "tel:" followed by the stored number as is, so a number with spaces or dashes
        // reaches the dialer in that form.
        startActivity(intent);
    }
}
