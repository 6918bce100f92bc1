/*
 * Connects MainActivity to its layout. The one-argument constructor uses the window's decor view
 * as the root for lookups. The two-argument constructor finds the drawer, content frame, hamburger
 * icon and four drawer entries and assigns them to the activity's fields. It also attaches
 * debouncing click listeners that call homeClicked, infoClicked, historyClicked, callClicked and
 * editProfileClicked. unbind clears the fields and listeners once; a second call throws.
 */
package com.android.spillcenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mikepenz.iconics.view.IconicsTextView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Each of these five fields keeps a view that received a click listener, so unbind can remove
   * that listener.
   */
  private View view2131624099;

  private View view2131624100;

  private View view2131624101;

  private View view2131624102;

  private View view2131624103;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the decor view so the lookups cover the whole window, including the drawer's contents.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mainContent = Utils.findRequiredViewAsType(source, R.id.mainContent, "field 'mainContent'", FrameLayout.class);
    target.mHamburgerIcon = Utils.findRequiredViewAsType(source, R.id.hamburger_icon, "field 'mHamburgerIcon'", IconicsTextView.class);
    // findRequiredView throws if the id is missing from the source, and castView checks the view's
    // type before the field is assigned.
    view = Utils.findRequiredView(source, R.id.home_icon, "field 'mHomeIcon' and method 'homeClicked'");
    target.mHomeIcon = Utils.castView(view, R.id.home_icon, "field 'mHomeIcon'", RelativeLayout.class);
    view2131624099 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.homeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.info_icon, "field 'mInfoIcon' and method 'infoClicked'");
    target.mInfoIcon = Utils.castView(view, R.id.info_icon, "field 'mInfoIcon'", RelativeLayout.class);
    view2131624100 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.infoClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.history_icon, "field 'mHistoryIcon' and method 'historyClicked'");
    target.mHistoryIcon = Utils.castView(view, R.id.history_icon, "field 'mHistoryIcon'", RelativeLayout.class);
    view2131624101 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.historyClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.call_icon, "field 'mCallIcon' and method 'callClicked'");
    target.mCallIcon = Utils.castView(view, R.id.call_icon, "field 'mCallIcon'", RelativeLayout.class);
    view2131624102 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callClicked();
      }
    });
    // edit_profile has only a click method bound, so no activity field receives this view.
    view = Utils.findRequiredView(source, R.id.edit_profile, "method 'editProfileClicked'");
    view2131624103 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editProfileClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDrawerLayout = null;
    target.mainContent = null;
    target.mHamburgerIcon = null;
    target.mHomeIcon = null;
    target.mInfoIcon = null;
    target.mHistoryIcon = null;
    target.mCallIcon = null;

    // Removing the listeners drops the anonymous classes' references to the activity, so the views
    // no longer call into it after unbind.
    view2131624099.setOnClickListener(null);
    view2131624099 = null;
    view2131624100.setOnClickListener(null);
    view2131624100 = null;
    view2131624101.setOnClickListener(null);
    view2131624101 = null;
    view2131624102.setOnClickListener(null);
    view2131624102 = null;
    view2131624103.setOnClickListener(null);
    view2131624103 = null;
  }
}
