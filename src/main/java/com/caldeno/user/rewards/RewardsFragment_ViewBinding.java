/*
 * Connects RewardsFragment to its inflated layout. The constructor looks up each view the fragment
 * declares with @BindView, stores it in the matching field, and hooks the join button to submit.
 * unbind reverses all of this and may be called only once: a second call throws
 * IllegalStateException.
 */
package com.caldeno.user.rewards;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caldeno.user.R;

public class RewardsFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; unbind sets it to null, which is how a repeated call is
   * detected.
   */
  private RewardsFragment target;

  /**
   * Kept only so that unbind can remove its click listener.
   */
  private View viewButtonJoin;

  public RewardsFragment_ViewBinding(final RewardsFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup requires the id to exist in the layout and the view to have the given type;
    // otherwise ButterKnife throws with the quoted field name in the message.
    target.enrolledUser = Utils.findRequiredViewAsType(source, R.id.enrolledUser, "field 'enrolledUser'", LinearLayout.class);
    target.unenrolledUser = Utils.findRequiredViewAsType(source, R.id.unenrolledUser, "field 'unenrolledUser'", LinearLayout.class);
    target.textViewEarnRewards = Utils.findRequiredViewAsType(source, R.id.textViewEarnRewards, "field 'textViewEarnRewards'", TextView.class);
    target.textViewEarnRewardsDescription = Utils.findRequiredViewAsType(source, R.id.textViewEarnRewardsDescription, "field 'textViewEarnRewardsDescription'", TextView.class);
    target.textViewNextReward = Utils.findRequiredViewAsType(source, R.id.textViewNextReward, "field 'textViewNextReward'", TextView.class);
    target.textViewNextRewardLine1 = Utils.findRequiredViewAsType(source, R.id.textViewNextRewardLine1, "field 'textViewNextRewardLine1'", TextView.class);
    target.textViewNextRewardLine2 = Utils.findRequiredViewAsType(source, R.id.textViewNextRewardLine2, "field 'textViewNextRewardLine2'", TextView.class);
    target.textViewCurrentReward = Utils.findRequiredViewAsType(source, R.id.textViewCurrentReward, "field 'textViewCurrentReward'", TextView.class);
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textViewTitle, "field 'textViewTitle'", TextView.class);
    target.textViewJoin = Utils.findRequiredViewAsType(source, R.id.textViewJoin, "field 'textViewJoin'", TextView.class);
    target.textViewRewardTitle = Utils.findRequiredViewAsType(source, R.id.textViewRewardTitle, "field 'textViewRewardTitle'", TextView.class);
    target.textViewRewardTitleDesc = Utils.findRequiredViewAsType(source, R.id.textViewRewardTitleDesc, "field 'textViewRewardTitleDesc'", TextView.class);
    target.textViewHowto = Utils.findRequiredViewAsType(source, R.id.textViewHowto, "field 'textViewHowto'", TextView.class);
    view = Utils.findRequiredView(source, R.id.buttonJoin, "method 'submit'");
    viewButtonJoin = view;
    // The debouncing listener drops clicks that come in quick succession, so a fast double tap
    // sends one enrollment request, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.submit(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    RewardsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the fragment's references to the old view tree; after this, the
    // fragment's view fields read null.
    target.enrolledUser = null;
    target.unenrolledUser = null;
    target.textViewEarnRewards = null;
    target.textViewEarnRewardsDescription = null;
    target.textViewNextReward = null;
    target.textViewNextRewardLine1 = null;
    target.textViewNextRewardLine2 = null;
    target.textViewCurrentReward = null;
    target.textViewTitle = null;
    target.textViewJoin = null;
    target.textViewRewardTitle = null;
    target.textViewRewardTitleDesc = null;
    target.textViewHowto = null;

    // Removing the listener stops the button from calling submit on a fragment that has been
    // unbound.
    viewButtonJoin.setOnClickListener(null);
    viewButtonJoin = null;
  }
}
