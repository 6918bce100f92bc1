/*
 * Gives fragments the host FragmentActivity, captured in onAttach. It also offers helpers to show
 * and dismiss one progress dialog and to find views inside a given view or inside the fragment's
 * root view.
 */
package net.fenmetor.hackguardenterprise.launch.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public class BaseFragment extends Fragment {

    protected static final String TAG = "BaseFragment";

    protected FragmentActivity activity;
    private ProgressDialog progressDialog;

    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * A null view means the search runs in the fragment's own root view from getView.
     */
    protected View findViewIn(int id, View view) {
        return view == null ? findViewInRoot(id) : view.findViewById(id);
    }

    protected void showProgress(String title, String message, boolean indeterminate) {
        // Overwrites the stored dialog, so dismissProgress closes only the dialog shown most
        // recently.
        progressDialog = ProgressDialog.show(getActivity(), title, message, indeterminate);
    }

    protected View findViewInRoot(int id) {
        return getView().findViewById(id);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast requires the host to be a FragmentActivity; subclasses use this field instead
        // of getActivity.
        this.activity = (FragmentActivity) activity;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
