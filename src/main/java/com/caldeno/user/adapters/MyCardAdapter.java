/*
 * Shows a list of saved card tokens in a RecyclerView and passes row taps and delete taps back to
 * the caller. Each row shows a masked card number from the last four digits and the holder's name,
 * which is hidden when null. It also shows a brand icon, found by lowercasing the card type and
 * looking it up in TEMPLATE_RESOURCE_MAP. The adapter keeps the caller's list by reference and
 * reads it on every bind and count, so the caller must notify the adapter after changing that
 * list.
 */
package com.caldeno.user.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldeno.user.R;
import com.caldeno.user.data.model.CreditCardToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCardAdapter extends RecyclerView.Adapter<MyCardAdapter.ViewHolder> {
    private static final String TAG = "MyCardAdapter";

    /**
     * Same list object the caller passed in; getItemCount reads its size on each call.
     */
    private List<CreditCardToken> cards;
    private final OnCardDeletedClickListener deleteListener;
    private final OnCardSelectedListener listener;

    /**
     * Looks up the row's child views once per inflated row, so binding a recycled row does not
     * repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewCardNumber;
        public TextView textViewCardHoldersName;
        public ImageView imageViewBrandCard;
        public ImageButton imageViewDeleteCard;
        public View view;

        public ViewHolder(View v) {
            super(v);
            textViewCardNumber = v.findViewById(R.id.textViewCardNumber);
            textViewCardHoldersName = v.findViewById(R.id.textViewCardHoldersName);
            imageViewBrandCard = v.findViewById(R.id.imageViewBrandCard);
            imageViewDeleteCard = v.findViewById(R.id.imageViewDeleteCard);
            view = v;
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public MyCardAdapter(List<CreditCardToken> cards, OnCardSelectedListener listener, OnCardDeletedClickListener deleteListener) {
        this.cards = cards;
        this.deleteListener = deleteListener;
        this.listener = listener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyCardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_card, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The last four digits get a fixed prefix, so "4242" is shown as "XXXX.4242".
        holder.textViewCardNumber.setText("XXXX." + cards.get(position).getLast4());

        // Visibility is set on both branches because holders are recycled, and a row hidden for a
        // card with no name would otherwise stay hidden for the next card.
        if(cards.get(position).getName() == null)
            holder.textViewCardHoldersName.setVisibility(View.GONE);
        else {
            holder.textViewCardHoldersName.setVisibility(View.VISIBLE);
            holder.textViewCardHoldersName.setText(cards.get(position).getName());
        }
        // Lowercasing lets "VI" and "vi" reach the same key; a type with no entry skips
        // setImageResource and leaves the image as it was.
        Integer resourceId = TEMPLATE_RESOURCE_MAP.get(cards.get(position).getType().toLowerCase());
        if(resourceId != null)
            holder.imageViewBrandCard.setImageResource(resourceId);
        // The click reads cards.get(position) when it fires, using the position captured at bind
        // time, so it returns whatever card then sits at that index.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(cards.get(position));
            }
        });
        holder.imageViewDeleteCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteListener.onItemClick(cards.get(position));
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return cards.size();
    }


    /**
     * Both short codes and full brand names are keys, for example "ax" and "amex" both give
     * ic_amex; keys are all lowercase to match the lowercased lookup.
     */
    public static final Map<String, Integer> TEMPLATE_RESOURCE_MAP = new HashMap<>();

    static {
        TEMPLATE_RESOURCE_MAP.put("ax", R.drawable.ic_amex);
        TEMPLATE_RESOURCE_MAP.put("di", R.drawable.ic_diners);
        TEMPLATE_RESOURCE_MAP.put("dc", R.drawable.ic_discover);
        TEMPLATE_RESOURCE_MAP.put("jc", R.drawable.ic_jcb);
        TEMPLATE_RESOURCE_MAP.put("mc", R.drawable.ic_mastercard);
        TEMPLATE_RESOURCE_MAP.put("vi", R.drawable.ic_visa);
        TEMPLATE_RESOURCE_MAP.put("unknown", R.drawable.ic_unknown);
        TEMPLATE_RESOURCE_MAP.put("amex", R.drawable.ic_amex);
        TEMPLATE_RESOURCE_MAP.put("discover", R.drawable.ic_discover);
        TEMPLATE_RESOURCE_MAP.put("jcb", R.drawable.ic_jcb);
        TEMPLATE_RESOURCE_MAP.put("mastercard", R.drawable.ic_mastercard);
        TEMPLATE_RESOURCE_MAP.put("visa", R.drawable.ic_visa);
    }

    public interface OnCardSelectedListener {
        void onItemClick(CreditCardToken card);
    }
    /**
     * Has the same signature as OnCardSelectedListener but is a separate type, so selecting and
     * deleting can be handled by different callers.
     */
    public interface OnCardDeletedClickListener {
        void onItemClick(CreditCardToken card);
    }
}
