/*
 * Binds the CartSummary screen's views into the activity's fields and sends clicks on the
 * fulfillment layout to openFulFillment and clicks on the apply-reward button to applyReward. The
 * constructor looks each view up under a root view and casts it. It fails with an exception when a
 * required id is missing or has the wrong type. unbind reverses this by nulling the fields and
 * detaching both click listeners. The two clickable views are kept in their own fields so unbind
 * can still reach them.
 */
package com.caldeno.user.orders;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caldeno.user.R;

public class CartSummary_ViewBinding implements Unbinder {
  private CartSummary target;

  private View linearLayoutButtonFulFillmentView;

  private View buttonApplyRewardView;

  public CartSummary_ViewBinding(CartSummary target) {
    // With no root given, the lookup runs over the window's decor view, so the activity's content
    // must already be set or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public CartSummary_ViewBinding(final CartSummary target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.linearLayoutButtonFulFillment, "field 'linearLayoutButtonFulFillment' and method 'openFulFillment'");
    target.linearLayoutButtonFulFillment = Utils.castView(view, R.id.linearLayoutButtonFulFillment, "field 'linearLayoutButtonFulFillment'", LinearLayout.class);
    linearLayoutButtonFulFillmentView = view;
    // DebouncingOnClickListener drops clicks that follow quickly on one it has just handled, so a
    // rapid double tap calls openFulFillment once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openFulFillment(p0);
      }
    });
    target.textViewFulFillment = Utils.findRequiredViewAsType(source, R.id.textViewFulFillment, "field 'textViewFulFillment'", TextView.class);
    target.textViewFulFillment2 = Utils.findRequiredViewAsType(source, R.id.textViewFulFillment2, "field 'textViewFulFillment2'", TextView.class);
    target.linearLayoutDelivery = Utils.findRequiredViewAsType(source, R.id.linearLayoutDelivery, "field 'linearLayoutDelivery'", LinearLayout.class);
    target.textViewDeliveryAmount = Utils.findRequiredViewAsType(source, R.id.textViewDeliveryAmount, "field 'textViewDeliveryAmount'", TextView.class);
    target.textViewTextMembership = Utils.findRequiredViewAsType(source, R.id.textViewTextMembership, "field 'textViewTextMembership'", TextView.class);
    target.linearLayoutMembership = Utils.findRequiredViewAsType(source, R.id.linearLayoutMembership, "field 'linearLayoutMembership'", LinearLayout.class);
    target.linearLayoutRewards = Utils.findRequiredViewAsType(source, R.id.linearLayoutRewards, "field 'linearLayoutRewards'", LinearLayout.class);
    target.layout_no_items = Utils.findRequiredViewAsType(source, R.id.layout_no_items, "field 'layout_no_items'", LinearLayout.class);
    target.layout_items = Utils.findRequiredViewAsType(source, R.id.layout_items, "field 'layout_items'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.buttonApplyReward, "field 'buttonApplyReward' and method 'applyReward'");
    target.buttonApplyReward = Utils.castView(view, R.id.buttonApplyReward, "field 'buttonApplyReward'", Button.class);
    buttonApplyRewardView = view;
    // Same debouncing as above, so a double tap runs applyReward once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.applyReward(p0);
      }
    });
    target.textViewTextCurrentRewards = Utils.findRequiredViewAsType(source, R.id.textViewTextCurrentRewards, "field 'textViewTextCurrentRewards'", TextView.class);
  }

  @Override
  public void unbind() {
    CartSummary target = this.target;
    // Nulling target before clearing the fields means a second unbind call is caught here instead
    // of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linearLayoutButtonFulFillment = null;
    target.textViewFulFillment = null;
    target.textViewFulFillment2 = null;
    target.linearLayoutDelivery = null;
    target.textViewDeliveryAmount = null;
    target.textViewTextMembership = null;
    target.linearLayoutMembership = null;
    target.linearLayoutRewards = null;
    target.layout_no_items = null;
    target.layout_items = null;
    target.buttonApplyReward = null;
    target.textViewTextCurrentRewards = null;

    // Detaching the listeners drops their references to the target, so these views no longer call
    // into it after unbind.
    linearLayoutButtonFulFillmentView.setOnClickListener(null);
    linearLayoutButtonFulFillmentView = null;
    buttonApplyRewardView.setOnClickListener(null);
    buttonApplyRewardView = null;
  }
}
