/*
 * Binds AddMembershipActivity's Save button, membership number and phone fields from its layout,
 * and sends Save clicks to submit through a debouncing listener. The constructor without a source
 * view uses the window's decor view, so the content view must already be set. unbind nulls each
 * bound field, removes the click listener, and throws if the bindings were already cleared.
 */
package com.caldeno.user;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;

public class AddMembershipActivity_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, which is how a repeated unbind is detected.
   */
  private AddMembershipActivity target;

  private View buttonSaveView;

  @UiThread
  public AddMembershipActivity_ViewBinding(AddMembershipActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddMembershipActivity_ViewBinding(final AddMembershipActivity target, View source) {
    this.target = target;

    View view;
    // The description string is put into the error when buttonSave is absent from the layout.
    view = Utils.findRequiredView(source, R.id.buttonSave, "field 'buttonSave' and method 'submit'");
    target.buttonSave = Utils.castView(view, R.id.buttonSave, "field 'buttonSave'", Button.class);
    buttonSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    target.editTextMembership = Utils.findRequiredViewAsType(source, R.id.editTextMembership, "field 'editTextMembership'", TextInputEditText.class);
    target.editTextMembershipPhone = Utils.findRequiredViewAsType(source, R.id.editTextMembershipPhone, "field 'editTextMembershipPhone'", TextInputEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddMembershipActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonSave = null;
    target.editTextMembership = null;
    target.editTextMembershipPhone = null;

    // The anonymous listener captured the target, so removing it releases the activity from the
    // button.
    buttonSaveView.setOnClickListener(null);
    buttonSaveView = null;
  }
}
