/*
 * Connects AddressesActivity's mRecyclerView and buttonAdd fields to the views found under a root
 * view, and routes button clicks to submit. unbind reverses both steps.
 */
package com.caldeno.user;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AddressesActivity_ViewBinding implements Unbinder {
  private AddressesActivity target;

  private View view2131296358;

  public AddressesActivity_ViewBinding(AddressesActivity target) {
    // Uses the activity window's decor view as the root, so the activity's content view must
    // already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public AddressesActivity_ViewBinding(final AddressesActivity target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.my_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.buttonAdd, "field 'buttonAdd' and method 'submit'");
    target.buttonAdd = Utils.castView(view, R.id.buttonAdd, "field 'buttonAdd'", LinearLayout.class);
    view2131296358 = view;
    // The debouncing listener drops rapid repeat clicks before calling submit, so one burst of
    // taps starts one add screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.submit(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    AddressesActivity target = this.target;
    // target is cleared first, so a second call to unbind fails with IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.buttonAdd = null;

    // view2131296358 keeps the button only so that its click listener can be removed here.
    view2131296358.setOnClickListener(null);
    view2131296358 = null;
  }
}
