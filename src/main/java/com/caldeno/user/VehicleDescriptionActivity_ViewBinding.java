/*
 * Binds the activity's save button and description field from a view hierarchy, and sends
 * save-button clicks to the activity's submit method through a debounced listener. The constructor
 * fills the fields and unbind clears them, so unbind may run only once after construction.
 */
package com.caldeno.user;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VehicleDescriptionActivity_ViewBinding implements Unbinder {
  private VehicleDescriptionActivity target;

  private View buttonSaveView;

  public VehicleDescriptionActivity_ViewBinding(VehicleDescriptionActivity target) {
    // Searches from the window's decor view, so both views must be in the activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  public VehicleDescriptionActivity_ViewBinding(final VehicleDescriptionActivity target,
      View source) {
    this.target = target;

    View view;
    // Throws if the view is absent, naming both the field and the click method in the message.
    view = Utils.findRequiredView(source, R.id.buttonSave, "field 'buttonSave' and method 'submit'");
    target.buttonSave = Utils.castView(view, R.id.buttonSave, "field 'buttonSave'", Button.class);
    // Kept so unbind can detach the click listener after the target's fields are cleared.
    buttonSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.submit(clickedView);
      }
    });
    target.editTextDescription = Utils.findRequiredViewAsType(source, R.id.editTextDescription, "field 'editTextDescription'", EditText.class);
  }

  @Override
  public void unbind() {
    VehicleDescriptionActivity target = this.target;
    // A second unbind call throws here instead of touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonSave = null;
    target.editTextDescription = null;

    buttonSaveView.setOnClickListener(null);
    buttonSaveView = null;
  }
}
