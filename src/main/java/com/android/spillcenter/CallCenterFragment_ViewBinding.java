/*
 * Wires a CallCenterFragment to its inflated view. The constructor finds the call_center image and
 * the call_button in the source view and stores them in the fragment's fields. It also routes
 * call_button clicks to onCallButtonClick through a debouncing listener. unbind undoes all of this
 * and may run only once.
 */
package com.android.spillcenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CallCenterFragment_ViewBinding implements Unbinder {
  private CallCenterFragment target;

  /**
   * Holds the button that received the click listener, so unbind can detach the listener after the
   * fragment's fields are cleared.
   */
  private View view2131624128;

  @UiThread
  public CallCenterFragment_ViewBinding(final CallCenterFragment target, View source) {
    this.target = target;

    View view;
    target.callCenter = Utils.findRequiredViewAsType(source, R.id.call_center, "field 'callCenter'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.call_button, "field 'callButton' and method 'onCallButtonClick'");
    target.callButton = Utils.castView(view, R.id.call_button, "field 'callButton'", Button.class);
    view2131624128 = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, which keeps a
    // double tap from calling onCallButtonClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallButtonClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CallCenterFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding is undone at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.callCenter = null;
    target.callButton = null;

    view2131624128.setOnClickListener(null);
    view2131624128 = null;
  }
}
