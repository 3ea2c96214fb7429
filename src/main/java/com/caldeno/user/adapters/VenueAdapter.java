/*
 * Binds a paged list of venues to a RecyclerView. A null entry in venuesArray becomes a
 * loading-spinner row; every other entry becomes a venue card with its address, open status or
 * today's ordering hours, rounded-up distance, rounded-corner photo and happy-hour markers. The
 * adapter itself is the click listener of each venue row. A tap asks the server for the current
 * check-in and then opens MenuListActivity for that venue, asking for confirmation only when the
 * check-in is at another venue and the cart holds orders. The info icon instead clears the cart
 * menu and opens VenueDetailActivity.
 */
package com.caldeno.user.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.caldeno.user.PreferenceUtilities;
import com.caldeno.user.R;
import com.caldeno.user.VenueDetailActivity;
import com.caldeno.user.data.model.CheckinResponse;
import com.caldeno.user.data.model.Venue;
import com.caldeno.user.data.remote.CaldenoClient;
import com.caldeno.user.menuCategories.MenuListActivity;
import com.caldeno.user.orders.CartItemsContent;
import com.caldeno.user.tasks.OnLoadMoreListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VenueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * getItemViewType returns these two values, and onCreateViewHolder uses them to choose the
     * layout.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;
    Context mContext;
    private static final String TAG = "VenueAdapter";
    RecyclerView recyclerView;
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    List<String> orderIds = new ArrayList<String>();
    int orderDeleted = 0;
    private boolean isLoading;
    private OnLoadMoreListener onLoadMoreListener;
    private List<? extends Map<String, ?>> mData;
    private LruCache<String, Bitmap> mMemoryCache;
    public List<Venue> venuesArray;

    /**
     * The list is kept by reference; appending a null entry and notifying the adapter shows a
     * spinner row.
     */
    public VenueAdapter(RecyclerView recyclerView, Context context, List<Venue> venues) {
        venuesArray = venues;
        mContext = context;
        this.recyclerView = recyclerView;

    }
    @Override
    public int getItemViewType(int position) {
        // A null entry means a loading row, so null marks the end of the list while more venues
        // are fetched.
        return venuesArray.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }
    @Override
    public int getItemCount()
    {
        // A null list counts as empty rather than failing.
        return ((venuesArray == null) ? 0 : venuesArray.size());
    }

    public void setLoaded() {
        isLoading = false;
    }

    /**
     * The info icon may be missing from the layout, which is why binding checks imageViewInfo for
     * null.
     */
    public static class VenueViewHolder extends RecyclerView.ViewHolder {

        TextView textViewAddress;
        TextView textViewDistance;
        TextView textViewNameBN;
        TextView textViewName;
        TextView textViewVenueHappyHour;

        ImageView venue_photo;
        ImageView imageViewHappyHour;
        ImageView imageViewInfo;

        VenueViewHolder(View v) {
            super(v);

            textViewNameBN = v.findViewById(R.id.textViewNameBN);
            textViewName = v.findViewById(R.id.textViewName);
            textViewAddress = v.findViewById(R.id.textViewAddress);
            venue_photo = v.findViewById(R.id.venue_photo);
            textViewDistance = v.findViewById(R.id.textViewDistance);
            textViewVenueHappyHour = v.findViewById(R.id.textViewVenueHappyHour);
            imageViewHappyHour = v.findViewById(R.id.imageViewHappyHour);
            imageViewInfo = v.findViewById(R.id.imageViewInfo);

        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;


        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
    /**
     * Set on each venue row in onCreateViewHolder; the tapped row's index is resolved from the
     * view when it is tapped, not when it was bound.
     */
    @Override
    public void onClick(final View view) {
        int idx = recyclerView.getChildLayoutPosition(view);
        venuesArray.get(idx).getId();
        final PreferenceUtilities pf = new PreferenceUtilities();
        // Before each lookup, the cart-limit flag is reset and the order bookkeeping fields are
        // cleared.
        pf.writeKeyValue(mContext, "false", "limit_cart");
        orderIds = new ArrayList<String>();
        orderDeleted = 0;
        // Each tap keeps its own venue for the asynchronous callbacks below, so a second tap before
        // the response arrives does not change the venue the first one opens.
        final Venue venue = venuesArray.get(idx);
        pf.writeKeyValue(mContext, "false", "limit_cart");
        Log.d(TAG, venue.getUrls().getMenu());
        Log.d("DEBA111", venue.getId());
        // The check-in request is asynchronous; every outcome except a cancelled dialog ends in
        // opening the menu for this venue.
        CaldenoClient.getCaldenoService(mContext).getCurrentCheckin().enqueue(new Callback<CheckinResponse>() {
            @Override
            public void onResponse(Call<CheckinResponse> call, Response<CheckinResponse> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    // The user is already checked in here, so the menu opens with no prompt.
                    if (venue.getId().equals(response.body().getCheckIn().getVenue().getId())) {
                        Intent intent = new Intent(mContext, MenuListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("venue", Parcels.wrap(venue));
                        intent.putExtras(bundle);
                        // The venue's currency is stored just before each launch of the menu;
                        // every branch below repeats this step.
                        pf.writeKeyValue(mContext, venue.getCurrency(), "currency");
                        mContext.startActivity(intent);
                    } else {
                        Log.d("DEBA", "--" + CartItemsContent.getOrders().size());
                        // A check-in elsewhere with a non-empty cart asks first; "Continue" opens
                        // this venue's menu, and Cancel only closes the dialog, so nothing opens.
                        if (CartItemsContent.getOrders().size() > 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("Start New Order?");
                            builder.setMessage("You have items in your cart, but this will begin a new order at " + venue.getName());
                            builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(mContext, MenuListActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("venue", Parcels.wrap(venue));
                                    intent.putExtras(bundle);
                                    pf.writeKeyValue(mContext, venue.getCurrency(), "currency");
                                    mContext.startActivity(intent);
                                }
                            });
                            builder.setNegativeButton(R.string.message_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Do nothing, but close the dialog
                                    dialog.dismiss();
                                }
                            });
                            // Create the AlertDialog
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {
                            // A check-in elsewhere with an empty cart has nothing to lose, so the
                            // menu opens at once.
                            Intent intent = new Intent(mContext, MenuListActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("venue", Parcels.wrap(venue));
                            intent.putExtras(bundle);
                            pf.writeKeyValue(mContext, venue.getCurrency(), "currency");
                            mContext.startActivity(intent);
                        }
                    }
                } else {
                    // An unsuccessful or non-200 response is handled like having no check-in: the
                    // menu opens directly.
                    Intent intent = new Intent(mContext, MenuListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("venue", Parcels.wrap(venue));
                    intent.putExtras(bundle);
                    pf.writeKeyValue(mContext, venue.getCurrency(), "currency");
                    mContext.startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<CheckinResponse> call, Throwable t) {
                // A network failure also opens the menu, so a failed lookup never blocks the tap.
                Intent intent = new Intent(mContext, MenuListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("venue", Parcels.wrap(venue));
                intent.putExtras(bundle);
                pf.writeKeyValue(mContext, venue.getCurrency(), "currency");
                mContext.startActivity(intent);
            }
        });
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only venue rows get the click listener, so tapping the spinner row does nothing.
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.venue_list, parent, false);
            v.setOnClickListener(this);
            return new VenueViewHolder(v);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_loading, parent, false);

            return new LoadingViewHolder(v);
        }
        // Reached only for a view type other than the two that getItemViewType returns.
        return null;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof VenueViewHolder) {
            VenueViewHolder venueHolder = (VenueViewHolder) holder;

            String statusText = "";
            // Status text: closed venues get " - Closed"; open ones get " - Open" unless a
            // schedule replaces it below.
            Boolean isOpen = venuesArray.get(position).getIsOpen();
            if (!isOpen) {
                statusText = " - Closed";
            } else {
                statusText = " - Open";
                // Only today's first time window is used. Start "17:30:00" and end "23:00:00" are
                // reformatted with "h a" into " - Order from 5 PM to 11 PM", dropping the minutes.
                // Any exception while reading or parsing keeps " - Open".
                if (venuesArray.get(position).getUseSchedule()) {
                    try {
                        SimpleDateFormat hourFormat = new SimpleDateFormat("h a");
                        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                        Date start = timeFormat.parse(venuesArray.get(position).getTodayOpeningTimes().getTimes().get(0).getStartTime());
                        Date end = timeFormat.parse(venuesArray.get(position).getTodayOpeningTimes().getTimes().get(0).getEndTime());
                        String startText = hourFormat.format(start);
                        String endText = hourFormat.format(end);
                        statusText = " - Order from " + startText + " to " + endText;
                    }catch (Exception e){

                    }
                }
            }
            venueHolder.textViewAddress.setText(venuesArray.get(position).getAddress() + statusText);
            String places_unit = mContext.getString(R.string.miles_km);
            // The unit comes from the string resource: if it contains "kms", the km distance is
            // used, otherwise getDistance. Math.ceil rounds up, so 2.1 shows as 3 followed by the
            // unit text.
            if (places_unit.contains("kms")) {
                if (venuesArray.get(position).getDistanceKm() != null) {
                    venueHolder.textViewDistance.setText(((int) Math.ceil(venuesArray.get(position).getDistanceKm())) + places_unit);
                }
            } else {
                if (venuesArray.get(position).getDistance() != null) {
                    venueHolder.textViewDistance.setText(((int) Math.ceil(venuesArray.get(position).getDistance())) + places_unit);
                }
            }

            venueHolder.textViewName.setText(venuesArray.get(position).getName());
            try{
                venueHolder.textViewNameBN.setVisibility(View.GONE);
            }catch (Exception e){

            }

            // If reading the list-view photo fails, the URL stays empty and Glide shows only the
            // placeholder setup.
            String photoUrl = "";
            try {
                photoUrl = venuesArray.get(position).getListViewPhoto().getOriginalUrl();
            }catch (Exception e){

            }
            Glide.with(mContext)
                    .load(photoUrl)
                    .placeholder(R.drawable.default_cover_photo)
                    .dontAnimate()
                    .bitmapTransform(new RoundedCornersTransformation(Glide.get(mContext).getBitmapPool(), 15, 0))
                    .into(venueHolder.venue_photo);
            // Reset to visible first because holders are recycled. The hide test checks
            // getDistance even when km units were shown.
            venueHolder.textViewDistance.setVisibility(View.VISIBLE);
            if (venuesArray.get(position).getDistance() == null) {
                venueHolder.textViewDistance.setVisibility(View.GONE);
            }
            venueHolder.textViewVenueHappyHour.setVisibility(View.VISIBLE);
            venueHolder.imageViewHappyHour.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the happy-hour space, so rows line up whether or
            // not a venue has one.
            if (!venuesArray.get(position).getHappyHour()) {
                venueHolder.textViewVenueHappyHour.setVisibility(View.INVISIBLE);
                venueHolder.imageViewHappyHour.setVisibility(View.INVISIBLE);
            }

            if (venueHolder.imageViewInfo != null) {
                // A new listener replaces the old one on each bind; position is captured at bind
                // time and read again when clicked.
                venueHolder.imageViewInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        venuesArray.get(position).getId();
                        // The cart menu is cleared before opening the venue details, with no
                        // confirmation, unlike a row tap.
                        CartItemsContent.clearOrdersMenu();
                        PreferenceUtilities pf = new PreferenceUtilities();
                        pf.writeKeyValue(mContext, "false", "limit_cart");
                        Intent intent = new Intent(mContext, VenueDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("venue", Parcels.wrap(venuesArray.get(position)));
                        intent.putExtras(bundle);
                        pf.writeKeyValue(mContext, venuesArray.get(position).getCurrency(), "currency");
                        mContext.startActivity(intent);

                    }
                });
            }
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // The spinner row has no data of its own; it only shows an indeterminate progress bar.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only calls super; the parameter hides the recyclerView field, which was set in the
        // constructor.
        super.onAttachedToRecyclerView(recyclerView);
    }
}
