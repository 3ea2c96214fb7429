/*
 * Exercises the rewards program screen reached two ways: as the dashboard destination of the new
 * home's navigation graph, and as the rewards item of the older home's drawer. Tests take the
 * screen's root view from openFromHome or openFromDrawer and wait for the stub's answer by
 * watching panel visibility or the title text. They then check the unenrolled and enrolled panels,
 * the point progress, the generic error dialog, and what happens when the user navigates away
 * before an answer arrives.
 */
package com.caldeno.user.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.caldeno.user.HomeActivity;
import com.caldeno.user.NewHomeActivity;
import com.caldeno.user.R;
import com.caldeno.user.Screens;
import com.caldeno.user.StubTest;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

/** The rewards program screen: the join panel, joining, the enrolled panel's points and the error dialog. */
public class RewardsTest extends StubTest {

    /** A new user opens the home's rewards destination, reads the program and joins it. */
    @Test
    public void newUserSeesTheProgramAndJoins() {
        // A number with no enrollment, so the join panel shows with zero points.
        Screens.signIn("2175550177");
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        View v = openFromHome(home);
        // The title stays empty until the program details arrive, so its length serves as the
        // loaded signal.
        Screens.waitFor(() -> text(v, R.id.textViewTitle).length() > 0);
        assertEquals(View.VISIBLE, v.findViewById(R.id.unenrolledUser).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.enrolledUser).getVisibility());
        assertEquals("Caldeno Rewards", text(v, R.id.textViewTitle));
        assertEquals("Join Caldeno Rewards and earn with every order.", text(v, R.id.textViewJoin));
        assertEquals("Earn points", text(v, R.id.textViewRewardTitle));
        assertEquals("Get a point for every dollar you spend.", text(v, R.id.textViewRewardTitleDesc));
        assertEquals("Collect 50 points for a reward", text(v, R.id.textViewEarnRewards));
        assertEquals("Every 50 points you earn can be redeemed for a $5.00 reward coupon for a future purchase.",
                text(v, R.id.textViewEarnRewardsDescription));
        assertEquals("HOW TO USE CALDENO REWARDS", text(v, R.id.textViewHowto));
        assertEquals("0", text(v, R.id.textViewCurrentReward));

        // Joining swaps the panels; with zero points, the full 50 remain until the first reward.
        v.findViewById(R.id.buttonJoin).performClick();
        Screens.waitFor(() -> v.findViewById(R.id.enrolledUser).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v.findViewById(R.id.unenrolledUser).getVisibility());
        assertEquals("50 points until your next reward!", text(v, R.id.textViewNextReward));
        assertEquals("0 Rewards Available", text(v, R.id.textViewNextRewardLine1));
        assertEquals("Up to $5.00 off per order for each reward", text(v, R.id.textViewNextRewardLine2));

        // Reopening loads the enrolled state from the server; the bar's maximum is the 50-point
        // reward step.
        View again = openFromHome(home);
        Screens.waitFor(() -> again.findViewById(R.id.enrolledUser).getVisibility() == View.VISIBLE);
        assertEquals(50, ((ProgressBar) again.findViewById(R.id.progressBar)).getMax());
    }

    /** The drawer's (hidden) rewards item: Dana's 60 points, then 100 after a closed order of $40.41. */
    @Test
    public void enrolledPanelCountsPointsOfClosedOrders() throws Exception {
        // Points divide by the 50-point step: 60 gives 1 reward with 10 left over, hence progress
        // 10 and 40 to go.
        String token = Screens.signIn(DANA);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View v = openFromDrawer(home);
        Screens.waitFor(() -> v.findViewById(R.id.enrolledUser).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v.findViewById(R.id.unenrolledUser).getVisibility());
        ProgressBar bar = v.findViewById(R.id.progressBar);
        assertEquals(50, bar.getMax());
        assertEquals(10, bar.getProgress());
        assertEquals("10", text(v, R.id.textViewCurrentReward));
        assertEquals("40 points until your next reward!", text(v, R.id.textViewNextReward));
        assertEquals("1 Reward Available", text(v, R.id.textViewNextRewardLine1));
        assertEquals("Up to $5.00 off per order for each reward", text(v, R.id.textViewNextRewardLine2));

        // Closing a new order adds 40 points, so 100 gives 2 rewards with 0 left over toward the
        // next.
        StubServer.setOrderState(order(token, "3", "105*9"), "closed", null);

        View w = openFromDrawer(home);
        Screens.waitFor(() -> w.findViewById(R.id.enrolledUser).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ProgressBar) w.findViewById(R.id.progressBar)).getProgress());
        assertEquals("0", text(w, R.id.textViewCurrentReward));
        assertEquals("50 points until your next reward!", text(w, R.id.textViewNextReward));
        assertEquals("2 Rewards Available", text(w, R.id.textViewNextRewardLine1));
    }

    /** A refused program call (here a session the server no longer knows) shows the generic dialog, for both calls. */
    @Test
    public void refusedCallsShowTheGenericDialog() {
        Screens.signIn("2175550177");
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        View v = openFromHome(home);
        Screens.waitFor(() -> text(v, R.id.textViewTitle).length() > 0);
        // Replacing the stored token makes later program calls fail; the dialog shown before is
        // kept so the wait matches only a new one.
        pf.writeToken(app, "expired");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();

        v.findViewById(R.id.buttonJoin).performClick();
        AlertDialog join = waitForDialog(before);
        assertEquals("Something went wrong. Please try again.", shadowOf(join).getMessage().toString());
        // A failed join leaves the join panel in place.
        assertEquals(View.VISIBLE, v.findViewById(R.id.unenrolledUser).getVisibility());

        // Reloading the program fails too, and waitForDialog(join) waits for a dialog other than
        // the join's.
        openFromHome(home);
        assertEquals("Something went wrong. Please try again.", shadowOf(waitForDialog(join)).getMessage().toString());
    }

    /** Leaving the drawer's rewards before an answer arrives: the join's, then the program's. */
    @Test
    public void leavingBeforeTheAnswerArrives() throws Exception {
        String token = Screens.signIn("2175550177");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The join is clicked and the drawer leaves rewards before settling, so the answer arrives
        // with the screen gone; the stub still records the enrollment.
        openFromDrawer(home).findViewById(R.id.buttonJoin).performClick();
        select(home, R.id.nav_history);
        Screens.settle();
        assertTrue(api("GET", "/users/v1/reward-programs/43", token, null).contains("\"enrolled\":true"));

        // Going to rewards and back without settling lets the program answer arrive after history
        // took over; the action bar must still read Order history.
        select(home, R.id.nav_rewards);
        select(home, R.id.nav_history);
        Screens.settle();
        assertEquals("Order history", text(home.getSupportActionBar().getCustomView(), R.id.actionbar_textview));
    }

    private static View openFromHome(NewHomeActivity home) {
        // Navigates the nav host to the dashboard, then returns the view of the fragment now
        // primary in the host's child manager.
        Navigation.findNavController(home, R.id.nav_host_fragment).navigate(R.id.navigation_dashboard);
        Screens.settle();
        Fragment host = home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment().getView();
    }

    private static View openFromDrawer(HomeActivity home) {
        select(home, R.id.nav_rewards);
        Screens.settle();
        // The title check confirms the drawer switched to rewards before the fragment in flContent
        // is read.
        assertEquals("Rewards", text(home.getSupportActionBar().getCustomView(), R.id.actionbar_textview));
        return home.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
    }

    private static void select(HomeActivity home, int id) {
        // Calls the activity's listener directly with the menu item, so items hidden in the drawer
        // can be selected too.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(id));
    }

    private static AlertDialog waitForDialog(AlertDialog before) {
        // Compares by identity, so a dialog still present from earlier is not mistaken for the new
        // one.
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
