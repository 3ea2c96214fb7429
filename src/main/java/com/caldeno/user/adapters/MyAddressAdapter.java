/*
 * Shows the user's saved addresses in a RecyclerView, one row per UserAddress. Each row's text is
 * built from the address fields at bind time. A tap on the row goes to the selection listener, and
 * a tap on the delete button goes to the delete listener; each receives the address at that
 * position. The adapter keeps the list reference it is given, so that list's size drives
 * getItemCount.
 */
package com.caldeno.user.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldeno.user.R;
import com.caldeno.user.data.model.UserAddress;

import java.util.List;

public class MyAddressAdapter extends RecyclerView.Adapter<MyAddressAdapter.ViewHolder> {

    List<UserAddress> listAddresses = null;
    private static final String TAG = "MyAddressAdapter";
    private final OnAddressSelectedListener listener;
    private final OnAddressDeletedClickListener deleteListener;

    public MyAddressAdapter(List<UserAddress> itemList, OnAddressSelectedListener listener,
                            final OnAddressDeletedClickListener deleteListener) {
        this.listAddresses = itemList;
        this.deleteListener = deleteListener;
        this.listener = listener;

    }

    @Override
    public MyAddressAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; passing parent keeps
        // the row's XML layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_address, parent, false);

        return new MyAddressAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final MyAddressAdapter.ViewHolder holder, final int position) {
        // Set data

        holder.textViewLine1.setText(listAddresses.get(position).getAddressLine1().toString());
        holder.textViewLine2.setText(listAddresses.get(position).getAddressCity().toString() +
                ", " + listAddresses.get(position).getAddressState().toString() +
                " " + listAddresses.get(position).getAddressZip().toString());

        String line3 = listAddresses.get(position).getAddressLine2().toString();
        // The business name is appended only when present and non-empty, e.g. "Suite 4, Front
        // Office".
        if (listAddresses.get(position).getBusinessName() != null &&
                listAddresses.get(position).getBusinessName().equals("") == false )
        {
            line3 = line3 + ", " +
                    listAddresses.get(position).getBusinessName();
        }

        holder.textViewLine3.setText(line3);

        // Both click listeners capture the position passed at bind time.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onItemClick(listAddresses.get(position));


            }
        });


        holder.imageViewDeleteCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                deleteListener.onItemClick(listAddresses.get(position));


            }
        });

    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     */

    @Override
    public int getItemCount() {
        return listAddresses.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The whole row, kept so the adapter can attach the row click listener.
         */
        public View view;

        public TextView textViewLine1, textViewLine2, textViewLine3;
        public ImageButton imageViewDeleteCard;

        public ViewHolder(View itemView) {

            super(itemView);

            textViewLine1 = itemView.findViewById(R.id.textViewLine1);

            textViewLine2 = itemView.findViewById(R.id.textViewLine2);
            textViewLine3 = itemView.findViewById(R.id.textViewLine3);
            imageViewDeleteCard = itemView.findViewById(R.id.imageViewDeleteCard);

            view = itemView;
        }

        }

    public interface OnAddressSelectedListener {
        void onItemClick(UserAddress address);
    }

    /**
     * Kept separate from OnAddressSelectedListener so selection and deletion can go to different
     * objects; a class implementing both would get both events in its single
     * onItemClick(UserAddress).
     */
    public interface OnAddressDeletedClickListener {
        void onItemClick(UserAddress address);
    }

}
