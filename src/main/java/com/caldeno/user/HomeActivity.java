/*
 * Main screen of the app. A navigation drawer's menu items and its header swap fragments into
 * flContent, and each choice rewrites the custom action bar title. On create it shows the venue
 * list and fetches the user record with the stored token. The same fetch runs again each time the
 * drawer opens. GetUserResponseFinish hands the JSON to saveUserInfo, which stores the fields in
 * preferences and fills the drawer header's name and avatar. When the server reports its
 * placeholder avatar, the linked profile image is downloaded, JPEG-encoded to Base64 and sent
 * through UpdateUserTask.
 */
package com.caldeno.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.material.navigation.NavigationView;
import com.caldeno.user.accountSettings.AccountSettingsFragment;
import com.caldeno.user.accountSettings.CreditCardInfoActivityFragment;
import com.caldeno.user.orders.CartItemsContent;
import com.caldeno.user.orders.OrderHistoryFragment;
import com.caldeno.user.rewards.RewardsFragment;
import com.caldeno.user.tasks.GetOrderItemsTask;
import com.caldeno.user.tasks.GetUserInterface;
import com.caldeno.user.tasks.GetUserTask;
import com.caldeno.user.tasks.UpdateUserInterface;
import com.caldeno.user.tasks.UpdateUserTask;

import java.io.ByteArrayOutputStream;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity
		implements UpdateUserInterface,
					NavigationView.OnNavigationItemSelectedListener,
					GetUserInterface{

	private static final String TAG="HomeActivity";
	/**
	 * Replaced by a new instance before each avatar upload in saveUserInfo, and the callback is
	 * attached to that new instance.
	 */
	UpdateUserTask updateUserTask = new UpdateUserTask();
	/**
	 * This first instance only gives the initial cancel in onCreate a target. Each fetch builds a
	 * fresh task whose callback is this activity.
	 */
	GetUserTask getUserTask = new GetUserTask();
	PreferenceUtilities pf;
	/**
	 * Drawer header views that saveUserInfo fills with the full name and the circle-cropped
	 * avatar.
	 */
	TextView textViewUser;
	ImageView imageViewUser;
	/**
	 * Held so anonymous listeners and Glide targets can reach the activity, since inside them this
	 * refers to the inner object.
	 */
	Context mContext;
	/**
	 * Assigned in setupActionBar and rewritten by both the header click and every drawer menu
	 * choice.
	 */
	TextView textviewTitle;
	Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		mContext=this;

		Toolbar toolbar = findViewById(R.id.toolbar);
		// The toolbar must be installed as the support action bar before setupActionBar reads
		// getSupportActionBar.
		setSupportActionBar(toolbar);
		setupActionBar();

		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		// The first header view holds the user's name and image and doubles as a shortcut to
		// account settings.
		View header= navigationView.getHeaderView(0);

		Menu navigationMenu = navigationView.getMenu();
		MenuItem rewardsItem=navigationMenu.findItem(R.id.nav_rewards);
		// The rewards entry is hidden, although onNavigationItemSelected still maps its id to
		// RewardsFragment.
		rewardsItem.setVisible(false);

		View footer=navigationView.findViewById(R.id.footerPoweredBy);
		footer.setVisibility(View.VISIBLE);


		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textviewTitle.setText(R.string.action_settings);

				Fragment fragment = null;
				Class fragmentClass=AccountSettingsFragment.class;
				try {
					// If reflective creation or the transaction throws, the error is only printed
					// and the drawer still closes.
					fragment = (Fragment) fragmentClass.newInstance();
					getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).commit();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Close the navigation drawer
				DrawerLayout drawer = findViewById(R.id.drawer_layout);
				drawer.closeDrawer(GravityCompat.START);
			}
		});

		pf =new PreferenceUtilities();
		textViewUser=header.findViewById(R.id.textViewuser);
		imageViewUser=header.findViewById(R.id.imageViewUser);

		DrawerLayout drawer = findViewById(R.id.drawer_layout);


		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				// Refresh the user info whenever the drawer opens
				super.onDrawerOpened(drawerView);
				// Any earlier fetch is cancelled and replaced, so each drawer opening starts one
				// new request with the current stored token.
				getUserTask.cancel(true);
				getUserTask=null;
				getUserTask=new GetUserTask();
				getUserTask.getUserInterface=HomeActivity.this;
				getUserTask.execute(pf.readToken(mContext));
			}
		};
		drawer.setDrawerListener(toggle);
		// Aligns the toggle's drawer icon with the drawer's current open or closed state.
		toggle.syncState();

		VenueListFragment fragmentHome = new VenueListFragment();
		// Uses add for the first fragment; later navigation calls replace on the same container.
		getSupportFragmentManager().beginTransaction().add(R.id.flContent, fragmentHome).commit();

		getUserTask.cancel(true);
		getUserTask=null;
		getUserTask=new GetUserTask();
		getUserTask.getUserInterface=this;
		// Initial user fetch. Its result arrives in GetUserResponseFinish.
		getUserTask.execute(pf.readToken(this));
	}

	/**
	 * Loads the cart's items on every return, as NewHomeActivity does, so the venue list asks before
	 * starting an order at another venue.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		GetOrderItemsTask getOrderItemsTask = new GetOrderItemsTask();
		getOrderItemsTask.getOrderItemsInterface = response -> {
			// A null response leaves the cart contents untouched. Otherwise the list is cleared
			// before the response is parsed into it.
			if (response != null) {
				CartItemsContent.clearOrdersMenu();
				CartItemsContent.getJsonOrders(this, response);
			}
		};
		getOrderItemsTask.execute(pf.readToken(this));
	}

	@Override
	public void UpdateUserResponseFinish(String output) {

	}

	@Override
	public void GetUserResponseFinish(String output) {
		// A null result is treated as a failed fetch: the generic error dialog appears and nothing
		// is stored.
		if(output!=null){
			Log.d(TAG,output);
			saveUserInfo(output);
		}else{
			new DialogUtilities().showDialog(this, R.string.generic_error_title, R.string.generic_error);
		}
	}

	/**
	 * Expects {"user":{...}}. If parsing throws before the avatar is read, nothing is written or
	 * shown and the generic error dialog appears. The uid comes from appending the int to "", so
	 * id 42 gives "42".
	 */
	public void saveUserInfo(String output){
		String email="";
		String phone="";
		String fullName="";
		String uid="";
		String imageUrl="";
		Log.i(TAG,output);
		// This local instance shadows the field for the rest of the method.
		PreferenceUtilities pf = new PreferenceUtilities();
		try {
			JSONObject fullObject = new JSONObject(output);
			JSONObject jsonObject=fullObject.getJSONObject("user");
			String first_name=jsonObject.getString("first_name");
			String last_name=jsonObject.getString("last_name");
			phone=jsonObject.getString("phone");
			uid=uid+jsonObject.getInt("id");
			fullName=first_name+" "+last_name;
			email=jsonObject.getString("email");
			imageUrl=jsonObject.getJSONObject("avatar").getString("original_url");
			// When the server reports its placeholder avatar, the first linked authentication
			// profile's image is used instead. If that array is empty, the exception leaves imageUrl
			// as the placeholder path.
			if(imageUrl.equals("/avatars/original/missing.png")){
				JSONArray authProfiles=jsonObject.getJSONArray("authentication_profiles");
				JSONObject firstAuthProfile=authProfiles.getJSONObject(0);
				imageUrl=firstAuthProfile.getString("profile_image_url");

				// Upload the linked profile picture as the user's avatar
				Glide.with(mContext)
						.load(imageUrl)
						.asBitmap()
						.placeholder(R.drawable.default_cover_photo)
						.into(new SimpleTarget<Bitmap>(420, 420) {
							@Override
							public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
								ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
								// Quality 100 is JPEG's highest setting. Base64.DEFAULT wraps the
								// encoded text with line breaks.
								resource.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
								byte[] byteArray = byteArrayOutputStream .toByteArray();
								String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
								PreferenceUtilities pf= new PreferenceUtilities();
								updateUserTask.cancel(true);
								updateUserTask=null;
								updateUserTask=new UpdateUserTask();
								updateUserTask.updateUserInterface=HomeActivity.this;
								// Only the last argument carries data; the four middle strings are
								// empty. The result comes back to UpdateUserResponseFinish.
								updateUserTask.execute(pf.readToken(mContext),"","","","",encodedImage);
							}
						});
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A record that fails before its avatar is read is neither stored nor shown; one
			// without a linked profile picture keeps the placeholder path and goes on.
			if (imageUrl.isEmpty()) {
				new DialogUtilities().showDialog(this, R.string.generic_error_title, R.string.generic_error);
				return;
			}
		}
		// Also reached after a failed fallback, because imageUrl is then non-empty, so the
		// placeholder path is stored along with the other fields.
		pf.writeKeyValue(this, uid, Constants.PREFERENCE_USER_UID);
		pf.writeKeyValue(this, fullName, Constants.PREFERENCE_USER_NAME);
		pf.writeKeyValue(this, imageUrl, Constants.PREFERENCE_USER_IMAGE);
		pf.writeKeyValue(this, email, Constants.PREFERENCE_USER_EMAIL);
		pf.writeKeyValue(this, phone, Constants.PREFERENCE_USER_PHONE);

		// Any failure while starting the load is swallowed, so the name below is still set.
		try {
			Glide.with(this)
					.load(imageUrl)
					.bitmapTransform(new CropCircleTransformation(Glide.get(this).getBitmapPool()))
					.placeholder(R.drawable.ic_account_circle_white_48dp)
					.into(imageViewUser);
		}catch (Exception e){

		}
		textViewUser.setText(fullName);
	}
	@Override
	public void onBackPressed() {
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		// Back closes an open drawer first and leaves the activity only when the drawer is already
		// closed.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}


	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		Fragment fragment = null;
		// An unmatched id leaves this null. The resulting NullPointerException from newInstance is
		// caught and printed, and the drawer still closes.
		Class fragmentClass=null;

		if (item.getItemId()==R.id.nav_venues) {
			textviewTitle.setText(R.string.app_name);
			fragmentClass=VenueListFragment.class;
		} else if (item.getItemId() == R.id.nav_rewards) {
			textviewTitle.setText(R.string.menu_rewards2);
			fragmentClass=RewardsFragment.class;
		} else if (item.getItemId() == R.id.nav_history) {
			textviewTitle.setText(R.string.order_history);
			fragmentClass=OrderHistoryFragment.class;
		} else if (item.getItemId() == R.id.nav_payment) {
			textviewTitle.setText(R.string.title_payment);
			fragmentClass=CreditCardInfoActivityFragment.class;
		} else if (item.getItemId() == R.id.nav_settings) {
			textviewTitle.setText(R.string.action_settings);
			fragmentClass=AccountSettingsFragment.class;
		}
		try {
			fragment = (Fragment) fragmentClass.newInstance();
			getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		// Returning true shows the tapped item as selected.
		return true;
	}

	@SuppressLint("NewApi")
	private void setupActionBar() {
		// Custom ActionBar
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			ActionBar actionbar = getSupportActionBar();
			View customView = getLayoutInflater().inflate(R.layout.actionbar_background, null);

			// WRAP_CONTENT width, full height and CENTER gravity centre the title text in the bar.
			ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			textviewTitle = customView.findViewById(R.id.actionbar_textview);
			textviewTitle.setText(R.string.app_name);

			actionbar.setCustomView(customView, layoutParams);
			actionbar.setDisplayShowCustomEnabled(true);
			// The default title is hidden, so only the custom view's text shows.
			actionbar.setDisplayShowTitleEnabled(false);
			// Transparent icon
			actionbar.setIcon(new ColorDrawable(Color.TRANSPARENT));

			actionbar.setHomeButtonEnabled(true);
		}
	}
}
