/*
 * Wires AddAddressActivity's annotated fields to views from its layout and routes Save clicks to
 * submit. The single-argument constructor binds against the window's decor view, so setContentView
 * must already have run, as it does in onCreate before ButterKnife.bind. unbind clears each bound
 * field and the click listener, and it may be called only once.
 */
package com.caldeno.user;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;

public class AddAddressActivity_ViewBinding implements Unbinder {
  private AddAddressActivity target;

  /**
   * Kept so that unbind can detach the click listener after the target's button field is nulled.
   */
  private View buttonSaveView;

  @UiThread
  public AddAddressActivity_ViewBinding(AddAddressActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddAddressActivity_ViewBinding(final AddAddressActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with an exception that names the field when the id is missing from
    // the layout.
    view = Utils.findRequiredView(source, R.id.buttonSave, "field 'buttonSave' and method 'submit'");
    target.buttonSave = Utils.castView(view, R.id.buttonSave, "field 'buttonSave'", Button.class);
    buttonSaveView = view;
    // The debouncing listener drops a click that follows another too quickly, so a double tap
    // sends a single request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    target.linearLayoutAddress1 = Utils.findRequiredViewAsType(source, R.id.linearLayoutAddress1, "field 'linearLayoutAddress1'", LinearLayout.class);
    target.linearLayoutAddress2 = Utils.findRequiredViewAsType(source, R.id.linearLayoutAddress2, "field 'linearLayoutAddress2'", LinearLayout.class);
    target.editTextOp1 = Utils.findRequiredViewAsType(source, R.id.editTextOp1, "field 'editTextOp1'", TextInputEditText.class);
    target.editTextOp2 = Utils.findRequiredViewAsType(source, R.id.editTextOp2, "field 'editTextOp2'", TextInputEditText.class);
    target.editTextNote = Utils.findRequiredViewAsType(source, R.id.editTextNote, "field 'editTextNote'", TextInputEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddAddressActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonSave = null;
    target.linearLayoutAddress1 = null;
    target.linearLayoutAddress2 = null;
    target.editTextOp1 = null;
    target.editTextOp2 = null;
    target.editTextNote = null;

    buttonSaveView.setOnClickListener(null);
    buttonSaveView = null;
  }
}
