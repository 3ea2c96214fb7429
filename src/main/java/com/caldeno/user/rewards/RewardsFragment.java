/*
 * Shows the user's standing in a merchant's reward program and lets them enroll in it.
 * onCreateView inflates the layout, binds the views and requests the program for the merchant id
 * held in string resources; submit, wired to the join button, sends an enrollment request for the
 * same id. Both callbacks read the first reward tier of the response and fill the same views:
 * enrolled users see their progress toward the next reward and how many rewards they hold, while
 * others see the join section. Each callback returns early once the fragment is no longer added,
 * and shows a generic error dialog for an unsuccessful response or a network failure.
 */
package com.caldeno.user.rewards;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caldeno.user.DialogUtilities;
import com.caldeno.user.R;
import com.caldeno.user.data.model.rewards.RewardsItem;
import com.caldeno.user.data.model.rewards.RewardsResponse;
import com.caldeno.user.data.remote.CaldenoClient;

import java.text.NumberFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RewardsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RewardsFragment extends Fragment {
  /**
   * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
   */
  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";
  private static final String TAG = "RewardsFragment";

  private String mParam1;
  private String mParam2;

  @BindView(R.id.enrolledUser)
  LinearLayout enrolledUser;
  @BindView(R.id.unenrolledUser)
  LinearLayout unenrolledUser;
  @BindView(R.id.textViewEarnRewards)
  TextView textViewEarnRewards;
  @BindView(R.id.textViewEarnRewardsDescription)
  TextView textViewEarnRewardsDescription;
  @BindView(R.id.textViewNextReward)
  TextView textViewNextReward;
  @BindView(R.id.textViewNextRewardLine1)
  TextView textViewNextRewardLine1;
  @BindView(R.id.textViewNextRewardLine2)
  TextView textViewNextRewardLine2;

  @BindView(R.id.textViewCurrentReward)
  TextView textViewCurrentReward;
  @BindView(R.id.textViewTitle)
  TextView textViewTitle;
  @BindView(R.id.textViewJoin)
  TextView textViewJoin;
  @BindView(R.id.textViewRewardTitle)
  TextView textViewRewardTitle;
  @BindView(R.id.textViewRewardTitleDesc)
  TextView textViewRewardTitleDesc;
  @BindView(R.id.textViewHowto)
  TextView textViewHowto;


  /**
   * Looked up by hand in onCreateView rather than bound; its max and progress come from the first
   * reward tier.
   */
  private ProgressBar progressBar;
  private int pStatus = 30;
  private Handler handler = new Handler();
  private TextView txtProgress;

  /**
   * The host activity, kept only when it implements the listener interface, and cleared again on
   * detach.
   */
  private OnFragmentInteractionListener mListener;

  public RewardsFragment() {
    // Required empty public constructor
  }

  /**
   * Runs on each click of the join button and asks the server to enroll the user; the reply is
   * read like the one in onCreateView, so an enrolled reply switches the screen to the enrolled
   * section.
   */
  @OnClick(R.id.buttonJoin)
  public void submit(View view) {

    String guid = getActivity().getString(R.string.merchant_id);
    CaldenoClient.getCaldenoService(getActivity()).enrollRewards(guid).enqueue(new Callback<RewardsResponse>() {
      @Override
      public void onResponse(Call<RewardsResponse> call, Response<RewardsResponse> response) {
        // The answer may arrive after the user has left this screen.
        if (!isAdded()) return;
        // A non-2xx reply shows the error dialog, while a 2xx reply with no body leaves the screen
        // as it was.
        if (response.isSuccessful()) {
          if (response.body() != null) {

            RewardsResponse rewardsResponse = response.body();
            Log.i(TAG, rewardsResponse.toString());
            Log.i(TAG, "mio1");

            // Only the first tier is used; with a null or empty tier list nothing on screen
            // changes.
            if (rewardsResponse.getRewardProgram().getMerchantRewardProgram().getRewards() != null && rewardsResponse.getRewardProgram().getMerchantRewardProgram().getRewards().size() > 0) {
              RewardsItem rewardTier = rewardsResponse.getRewardProgram().getMerchantRewardProgram().getRewards().get(0);
              Log.i(TAG, "mio2");

              // The amount is floored and divided by 100, so 900 becomes 9.0, which the
              // default-locale currency formatter shows as, for example, $9.00 in a US locale.
              float reward = (float) Math.floor(rewardTier.getAmount()) / (float) 100;

              NumberFormat formatter = NumberFormat.getCurrencyInstance();
              if (rewardsResponse.getRewardProgram().isEnrolled()) {
                enrolledUser.setVisibility(View.VISIBLE);
                unenrolledUser.setVisibility(View.GONE);
                // Points left until the next reward: with 250 points and 100 required, 250 % 100
                // is 50 and 100 - 50 is 50; at an exact multiple such as 200 it shows the full
                // 100. The tier's required points must be nonzero, or this % and the / below throw
                // ArithmeticException.
                int next_reward = rewardTier.getPointsRequired() - rewardsResponse.getRewardProgram().getCurrentPoints() % rewardTier.getPointsRequired();
                textViewNextReward.setText(next_reward + " points until your next reward!");
                // Integer division gives the whole rewards earned: 250 / 100 is 2, shown as "2
                // Rewards Available"; only exactly 1 takes the singular label.
                int current_reward = rewardsResponse.getRewardProgram().getCurrentPoints() / rewardTier.getPointsRequired();

                if (current_reward == 1) {
                  textViewNextRewardLine1.setText(current_reward + " Reward Available");
                } else {
                  textViewNextRewardLine1.setText(current_reward + " Rewards Available");
                }
                textViewNextRewardLine2.setText("Up to " + formatter.format(reward) + " off per order for each reward");

              } else { // else not enrolled section part.

                enrolledUser.setVisibility(View.GONE);
                unenrolledUser.setVisibility(View.VISIBLE);

              }

              // Text that does not depend on enrollment is set in both cases; here only the app
              // name is uppercased before it is put into the how-to text.
              textViewHowto.setText(getResources().getString(R.string.rewards_how_to_use, "" + getString(R.string.app_name).toUpperCase()));
              textViewTitle.setText(getResources().getString(R.string.rewards_title, "" + getString(R.string.app_name)));
              textViewJoin.setText(getResources().getString(R.string.rewards_join, "" + getString(R.string.app_name)));
              textViewRewardTitle.setText(getResources().getString(R.string.rewards_earn_title, "" + rewardsResponse.getRewardProgram().getMerchantRewardProgram().getPointNamePlural()));
              textViewRewardTitleDesc.setText(getResources().getString(R.string.rewards_earn_desc, "" + rewardsResponse.getRewardProgram().getMerchantRewardProgram().getPointNameSingular()));

              // The tier's point count and the plural point name fill the format arguments, and
              // the description also gets the formatted reward amount.
              textViewEarnRewards.setText(getResources().getString(R.string.rewards_earn_n_points_for_a_reward, "" + rewardTier.getPointsRequired(), rewardsResponse.getRewardProgram().getMerchantRewardProgram().getPointNamePlural()));
              textViewEarnRewardsDescription.setText(getResources().getString(R.string.every_n_points_you_earn_can_be_redeemed_for_a_9_00_reward_coupon_for_a_future_purchase, "" + rewardTier.getPointsRequired(), rewardsResponse.getRewardProgram().getMerchantRewardProgram().getPointNamePlural(), formatter.format(reward)));

              // Points earned toward the current reward, so 250 with 100 required shows 50; here
              // it is computed from the response whether or not the user is enrolled.
              int current_points = rewardsResponse.getRewardProgram().getCurrentPoints() % rewardTier.getPointsRequired();
              textViewCurrentReward.setText(current_points + "");

            }

          }
        } else {
          new DialogUtilities().showDialog(RewardsFragment.this.getContext(), R.string.generic_error_title, R.string.generic_error);

        }
      }

      @Override
      public void onFailure(Call<RewardsResponse> call, Throwable t) {
        // Same guard as in onResponse: once the fragment is detached, getContext returns null and
        // there is no screen for the dialog.
        if (!isAdded()) return;
        new DialogUtilities().showDialog(RewardsFragment.this.getContext(), R.string.generic_error_title, R.string.generic_error);

      }
    });
  }


  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @param param1 Parameter 1.
   * @param param2 Parameter 2.
   * @return A new instance of fragment RewardsFragment.
   */
  public static RewardsFragment newInstance(String param1, String param2) {
    // The arguments go into a Bundle so that the system can hand them back when it recreates the
    // fragment.
    RewardsFragment fragment = new RewardsFragment();
    Bundle args = new Bundle();
    args.putString(ARG_PARAM1, param1);
    args.putString(ARG_PARAM2, param2);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // There are no arguments when the fragment is built with the bare constructor instead of
    // newInstance.
    if (getArguments() != null) {
      mParam1 = getArguments().getString(ARG_PARAM1);
      mParam2 = getArguments().getString(ARG_PARAM2);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View rv = inflater.inflate(R.layout.fragment_rewards, container, false);
    // This must run before any @BindView field is used; without it the setVisibility calls below
    // would throw NullPointerException.
    ButterKnife.bind(this, rv);

    // The same merchant id that submit sends when enrolling.
    String merchant_guid = getActivity().getString(R.string.merchant_id);


    // The screen starts unenrolled with an empty bar until the request answers; if the request
    // fails or returns no tiers, it stays this way.
    enrolledUser.setVisibility(View.GONE);
    unenrolledUser.setVisibility(View.VISIBLE);

    progressBar = rv.findViewById(R.id.progressBar);
    progressBar.setProgress(0);


    // The call is asynchronous: the view is returned at once, and the callback fills it in later
    // on the main thread.
    CaldenoClient.getCaldenoService(getActivity()).getRewards(merchant_guid).enqueue(new Callback<RewardsResponse>() {
      @Override
      public void onResponse(Call<RewardsResponse> call, Response<RewardsResponse> response) {
        // The answer may arrive after the user has left this screen.
        if (!isAdded()) return;
        if (response.isSuccessful()) {
          if (response.body() != null) {

            RewardsResponse rewardsResponse = response.body();
            Log.i(TAG, rewardsResponse.toString());
            if (rewardsResponse.getRewardProgram().getMerchantRewardProgram().getRewards() != null && rewardsResponse.getRewardProgram().getMerchantRewardProgram().getRewards().size() > 0) {

              RewardsItem rewardTier = rewardsResponse.getRewardProgram().getMerchantRewardProgram().getRewards().get(0);

              float reward = (float) Math.floor(rewardTier.getAmount()) / (float) 100;

              NumberFormat formatter = NumberFormat.getCurrencyInstance();
              // Declared outside the branches so that the current-points text below can show it:
              // the remainder when enrolled, and 0 otherwise.
              int pointsTowardNextReward;
              if (rewardsResponse.getRewardProgram().isEnrolled()) {
                enrolledUser.setVisibility(View.VISIBLE);
                unenrolledUser.setVisibility(View.GONE);
                int points_required_for_reward = rewardTier.getPointsRequired();
                // This is the remainder toward the next reward, not a total. With 250
                // points and 100 required it is 50, so the bar reads 50 of 100.
                pointsTowardNextReward = rewardsResponse.getRewardProgram().getCurrentPoints() % rewardTier.getPointsRequired();
                // The bar's max is the tier's required points, so the bar fills as the remainder
                // nears it and drops back when a reward is earned.
                progressBar.setMax(rewardTier.getPointsRequired());
                progressBar.setProgress(pointsTowardNextReward);
                double progressFraction = (double) pointsTowardNextReward / (double) points_required_for_reward;

                // Logs how far the user is toward the next reward, for example 0.5 for 50 of 100.
                Log.i("RewardsFragment", "backHeight:" + progressFraction);
                Log.i("RewardsFragment", "backHeight:" + rewardsResponse.getRewardProgram().getCurrentPoints() % points_required_for_reward / points_required_for_reward);

                Log.i("RewardsFragment", "points_required_for_reward:" + points_required_for_reward);
                Log.i("RewardsFragment", "total_points:" + pointsTowardNextReward);

                // Same count as in submit, 100 - 250 % 100 = 50, but followed by the program's
                // plural point name instead of the fixed word "points".
                textViewNextReward.setText(rewardTier.getPointsRequired() - rewardsResponse.getRewardProgram().getCurrentPoints() % rewardTier.getPointsRequired() + " " + rewardsResponse.getRewardProgram().getMerchantRewardProgram().getPointNamePlural() + " until your next reward!");
                int current_reward = rewardsResponse.getRewardProgram().getCurrentPoints() / rewardTier.getPointsRequired();

                if (current_reward == 1) {
                  textViewNextRewardLine1.setText(current_reward + " Reward Available");
                } else {
                  textViewNextRewardLine1.setText(current_reward + " Rewards Available");
                }
                textViewNextRewardLine2.setText("Up to " + formatter.format(reward) + " off per order for each reward");

              } else { // else not enrolled section part.
                enrolledUser.setVisibility(View.GONE);
                unenrolledUser.setVisibility(View.VISIBLE);
                // Users who are not enrolled see 0 points, even if the response carries a point
                // count.
                pointsTowardNextReward = 0;
              }

              // Here the whole formatted how-to text is uppercased, not only the app name.
              textViewHowto.setText(getResources().getString(R.string.rewards_how_to_use, "" + getString(R.string.app_name)).toUpperCase());
              textViewTitle.setText(getResources().getString(R.string.rewards_title, "" + getString(R.string.app_name)));
              textViewJoin.setText(getResources().getString(R.string.rewards_join, "" + getString(R.string.app_name)));
              textViewRewardTitle.setText(getResources().getString(R.string.rewards_earn_title, "" + rewardsResponse.getRewardProgram().getMerchantRewardProgram().getPointNamePlural()));
              textViewRewardTitleDesc.setText(getResources().getString(R.string.rewards_earn_desc, "" + rewardsResponse.getRewardProgram().getMerchantRewardProgram().getPointNameSingular()));

              textViewEarnRewards.setText(getResources().getString(R.string.rewards_earn_n_points_for_a_reward, "" + rewardTier.getPointsRequired(), rewardsResponse.getRewardProgram().getMerchantRewardProgram().getPointNamePlural()));
              textViewEarnRewardsDescription.setText(getResources().getString(R.string.every_n_points_you_earn_can_be_redeemed_for_a_9_00_reward_coupon_for_a_future_purchase, "" + rewardTier.getPointsRequired(), rewardsResponse.getRewardProgram().getMerchantRewardProgram().getPointNamePlural(), formatter.format(reward)));

              textViewCurrentReward.setText(pointsTowardNextReward + "");
            }

          }
        } else {
          new DialogUtilities().showDialog(RewardsFragment.this.getContext(), R.string.generic_error_title, R.string.generic_error);

        }
      }

      @Override
      public void onFailure(Call<RewardsResponse> call, Throwable t) {
        // Same detach guard as in the response callback.
        if (!isAdded()) return;
        new DialogUtilities().showDialog(RewardsFragment.this.getContext(), R.string.generic_error_title, R.string.generic_error);

      }
    });


    return rv;
  }

  /**
   * Passes the URI to the host only when onAttach stored a listener.
   */
  public void onButtonPressed(Uri uri) {
    if (mListener != null) {
      mListener.onFragmentInteraction(uri);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Hosts that do not implement the interface are allowed; the listener then stays null and
    // onButtonPressed does nothing.
    if (context instanceof OnFragmentInteractionListener) {
      mListener = (OnFragmentInteractionListener) context;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Dropped so the fragment keeps no reference to an activity it has left.
    mListener = null;
  }

  /**
   * Can be implemented by the host activity to receive interactions
   * from this fragment.
   */
  public interface OnFragmentInteractionListener {
    /**
     * Receives whatever URI is passed to onButtonPressed.
     */
    void onFragmentInteraction(Uri uri);
  }
}
