/*
 * Binds ReportSuccessFragment to an inflated view. It finds proceed_button and photo_button,
 * stores them in the fragment's fields and forwards their clicks to proceedClick and photoClick
 * through debouncing listeners. unbind clears the fields and listeners and throws if it is called
 * a second time.
 */
package com.android.spillcenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ReportSuccessFragment_ViewBinding implements Unbinder {
  private ReportSuccessFragment target;

  /**
   * Kept so unbind can detach the listener after the fragment's fields are set to null.
   */
  private View view2131624137;

  private View view2131624138;

  @UiThread
  public ReportSuccessFragment_ViewBinding(final ReportSuccessFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.proceed_button, "field 'proceedButton' and method 'proceedClick'");
    target.proceedButton = Utils.castView(view, R.id.proceed_button, "field 'proceedButton'", Button.class);
    view2131624137 = view;
    // Ignores clicks that arrive in quick succession, so a double tap does not open two
    // WebActivity screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.proceedClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.photo_button, "field 'photoButton' and method 'photoClick'");
    target.photoButton = Utils.castView(view, R.id.photo_button, "field 'photoButton'", Button.class);
    view2131624138 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.photoClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportSuccessFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.proceedButton = null;
    target.photoButton = null;

    view2131624137.setOnClickListener(null);
    view2131624137 = null;
    view2131624138.setOnClickListener(null);
    view2131624138 = null;
  }
}
