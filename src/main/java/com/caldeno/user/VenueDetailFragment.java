/*
 * Shows one venue's details from the fragment arguments: name, address, phone and description as
 * text, and a cover photo loaded through Glide with a spinner. A menu button appears only when the
 * venue has a menu URL, and the happy-hour markers are hidden when happy hour is off. onCreate
 * unwraps the venue and onCreateView fills the inflated layout; with no venue the layout is
 * returned unfilled.
 */
package com.caldeno.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.caldeno.user.data.model.Venue;

import org.parceler.Parcels;

/**
 * A fragment representing a single Venue detail screen.
 */
public class VenueDetailFragment extends Fragment {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";
    private static final String TAG = "VenueDetailFragment";

    /**
     * The venue this fragment is presenting.
     */
    private Venue mItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The venue must be a Parcels-wrapped value under "venue", as the hosting activity stores
        // it. Without that key mItem stays null.
        if (getArguments().containsKey("venue")) {
            // Load the venue passed in the fragment arguments.
            mItem = Parcels.unwrap(getArguments().getParcelable("venue"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Not attached here, because the fragment manager adds the returned view to the container.
        View rootView = inflater.inflate(R.layout.fragment_venue_detail, container, false);

        // Show the venue details.
        if (mItem != null) {
            ((TextView) rootView.findViewById(R.id.venue_detail_name)).setText(mItem.getName());
            ((TextView) rootView.findViewById(R.id.venue_detail_address)).setText(mItem.getAddress());
            ((TextView) rootView.findViewById(R.id.venue_detail_phone)).setText(mItem.getPhone());
            ((TextView) rootView.findViewById(R.id.venue_detail_description)).setText(mItem.getDescription());
            // The button is made invisible, not gone, when urls, the menu URL or its text is
            // missing or empty, so it keeps its layout space.
            if(mItem.getUrls() == null || mItem.getUrls().getMenu() == null || mItem.getUrls().getMenu().isEmpty()){
                rootView.findViewById(R.id.venuemenubutton).setVisibility(View.INVISIBLE);
            }else{
                rootView.findViewById(R.id.venuemenubutton).setVisibility(View.VISIBLE);
            }

            final ImageView imageView = rootView.findViewById(R.id.imageViewVenueDetail);
            final ProgressBar progressBar = rootView.findViewById(R.id.progress);

            String coverPhotoUrl= "";
            // Any exception while reading the cover photo leaves the URL empty.
            try{
                coverPhotoUrl = mItem.getCoverPhoto().getOriginalUrl();
            }catch (Exception e) {
            }
            // The default cover shows while loading, and dontAnimate skips the fade-in.
            Glide.with(getActivity()).load(coverPhotoUrl).placeholder(R.drawable.default_cover_photo).dontAnimate().listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // Both outcomes hide the spinner. Returning false lets Glide still apply its
                    // normal handling to the image view.
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(imageView);

            // The happy-hour icon and label are made invisible and keep their layout space.
            if (!mItem.getHappyHour()) {
                ImageView happyHourImage = rootView.findViewById(R.id.imageViewVenueDetailHappyHour);
                happyHourImage.setVisibility(View.INVISIBLE);
                TextView happyHourLabel = rootView.findViewById(R.id.venue_detail_happy_hour);
                happyHourLabel.setVisibility(View.INVISIBLE);
            }
        }

        return rootView;
    }
}
