/*
 * Shows the user's saved payment cards in a RecyclerView, reloads them from the server on every
 * resume, and lets the user pick one as the default, delete one or start adding a new one.
 * getCards and deleteCard both choose a backend through PaymentFactory.isSpreedly, show progress
 * while the request runs, and rebuild or clear the list from the answer; a successful delete calls
 * getCards again. The backend and the add-card flow depend on use_payment_service,
 * square_connected and HAS_PARENT, which a host can set through setHasParent before the first
 * resume; otherwise getCards reads them from preferences. Picking a card stores its id and, in a
 * parent flow, returns it as the activity result and closes the screen.
 */
package com.caldeno.user.accountSettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldeno.user.DialogUtilities;
import com.caldeno.user.PreferenceUtilities;
import com.caldeno.user.R;
import com.caldeno.user.adapters.MyCardAdapter;
import com.caldeno.user.data.model.Card;
import com.caldeno.user.data.model.CreditCardToken;
import com.caldeno.user.data.model.CreditCardTokens;
import com.caldeno.user.data.model.GetCardsData;
import com.caldeno.user.data.model.GetCardsResponse;
import com.caldeno.user.data.remote.PaymentClient;
import com.caldeno.user.data.remote.CaldenoClient;
import com.caldeno.user.utils.PaymentFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sqip.CardEntry;

/**
 * Lists the user's saved payment cards and lets them pick a default, add or delete one.
 * PaymentFactory.isSpreedly chooses the backend: PaymentClient returns many cards, while
 * CaldenoClient returns a single token keyed by merchant and venue.
 */
public class CreditCardInfoActivityFragment extends Fragment {

    private static String TAG="dInfoActivityFragment";

    /**
     * Shared preference helper for the default card id, the backend flags and the fallback
     * merchant id.
     */
    PreferenceUtilities pf = new PreferenceUtilities();
    View view;
    LinearLayout buttonCCAdd, buttonCCRemove;
    /**
     * Set to the host activity in onCreateView; every preference read and client lookup uses it,
     * so none of them may run before the view exists.
     */
    Context mContext;
    ImageView cardImage;
    TextView lastFourView;
    CreditCardToken currentCard;

    private RecyclerView mRecyclerView;
    /**
     * Replaced by a new MyCardAdapter on each load; deleteCard clears listCard and notifies this
     * adapter, so the two must always be built together.
     */
    private RecyclerView.Adapter mAdapter;

    /**
     * Backs the current adapter; stays null until the first load builds it, which the Up handler
     * checks before reading it.
     */
    List<CreditCardToken> listCard;
    /**
     * Boxed so that null can mean "not supplied yet"; getCards fills each null from preferences
     * once, and later resumes keep that value.
     */
    Boolean use_payment_service=null,square_connected=null;
    /**
     * Sent with merchant_id on the CaldenoClient calls and forwarded to CreditCardActivity; it
     * stays null unless setVenueId is called.
     */
    String venue_id=null;
    public void setVenueId(String venue_id){
        this.venue_id=venue_id;
    }

    /**
     * True when another flow opened this screen to choose a card; then choosing a card or pressing
     * Up sends back a result and closes the activity.
     */
    boolean HAS_PARENT=false;
    /**
     * Either Boolean may be passed as null, which leaves that flag to be read from preferences on
     * the next getCards.
     */
    public void setHasParent(boolean hasParent,Boolean use_payment_service,Boolean square_connected){
        this.HAS_PARENT=hasParent;
        this.use_payment_service=use_payment_service;
        this.square_connected=square_connected;
        Log.d("DEBA","PARENT_use_payment_service: "+use_payment_service);
    }


    @Override
    public void onResume(){
        super.onResume();
        // query server for tokenised card
        getCards();
    }

    /**
     * Saves the chosen card's id as text through PreferenceUtilities under the card_uuid name, so
     * it becomes the default even without a parent; in a parent flow it also returns the id as a
     * RESULT_OK extra named card_uuid and finishes the activity.
     */
    public void updateDefaultCreditCard(CreditCardToken selectedCard){

        pf.writeKeyValue(mContext,""+selectedCard.getId(), "card_uuid");

        if(HAS_PARENT){
            Intent intent = new Intent();
            intent.putExtra("card_uuid",selectedCard.getId());
            getActivity().setResult(Activity.RESULT_OK,intent);
            getActivity().finish();
        }
    }

    public void getCards() {

        // Shows the progress bar for the request; each callback below hides it again, and the
        // CaldenoClient failure path does so only while the fragment is still added.
        disableActions();

        Log.d("DEBA","use_payment_service: "+use_payment_service);
        // Only a value the host did not supply is read from preferences, so a flag passed in
        // through setHasParent wins.
        if(use_payment_service==null){
            PreferenceUtilities pf=new PreferenceUtilities();
            use_payment_service=pf.readBooleanKeyValue(mContext,"use_payment_service");
        }


        if(square_connected==null){
            square_connected=pf.readBooleanKeyValue(mContext,"square_connected");
        }

        Log.d("DEBA","use_payment_service: "+use_payment_service);
        // The host flag is passed as well, so the same user can get a different backend here than
        // outside a parent flow.
        if(PaymentFactory.isSpreedly(mContext,use_payment_service,HAS_PARENT)){
            PaymentClient.getPaymentService(mContext).getCards().enqueue(new Callback<GetCardsResponse>() {
                @Override
                public void onResponse(Call<GetCardsResponse> call, Response<GetCardsResponse> response) {
                    if(response.isSuccessful()){
                        Log.d(TAG,response.body().getStatus()+"");
                        Log.d(TAG,response.body().getCode()+"");
                        GetCardsData data=response.body().getData();
                        // A new list is built on each success, so cards deleted on the server
                        // since the last load disappear.
                        listCard=new ArrayList<CreditCardToken>();
                        for(int i=0;i<data.getCards().size();i++){
                            // Each Card is copied into a CreditCardToken: its uuid becomes the id,
                            // displayName the name, lastFour the last4 and cardType the type,
                            // which is the shape MyCardAdapter and updateDefaultCreditCard expect.
                            Card card=data.getCards().get(i);

                            final CreditCardToken token=new CreditCardToken();
                            token.setId(card.getUuid());
                            token.setToken(card.getToken());
                            token.setName(card.getDisplayName());
                            token.setLast4(card.getLastFour());
                            token.setType(card.getCardType());
                            Log.i(TAG,token.toString());

                            listCard.add(token);
                        }
                        // Tapping a card makes it the default; tapping its delete control passes
                        // it to deleteCard.
                        mAdapter = new MyCardAdapter(listCard, new MyCardAdapter.OnCardSelectedListener() {
                            @Override
                            public void onItemClick(CreditCardToken item) {

                                updateDefaultCreditCard(item);

                                if(HAS_PARENT) {
                                    getActivity().finish();
                                }

                            }
                        },new MyCardAdapter.OnCardDeletedClickListener() {
                            @Override
                            public void onItemClick(CreditCardToken item) {
                                 deleteCard(item);
                            }
                        });

                        mRecyclerView.setAdapter(mAdapter);
                    }
                    // A response that is not successful leaves the previous list and adapter in
                    // place; this only hides the progress bar.
                    enableActions();
                }

                @Override
                public void onFailure(Call<GetCardsResponse> call, Throwable t) {
                    enableActions();
                }
            });
        }
        else{

             // A merchant_id resource of "-1" makes the request use the id stored under
             // square_merchant_id; any other value is sent as it is.
             String merchant_id=getString(R.string.merchant_id);

            if(merchant_id!=null && merchant_id.equals("-1")){
                merchant_id=pf.readKeyValue(mContext,"square_merchant_id");
            }

            // This backend returns at most one token for a merchant and venue pair, so on success
            // the list has exactly one entry.
            CaldenoClient.getCaldenoService(mContext).getStripeTokens(merchant_id,venue_id).enqueue(new Callback<CreditCardTokens>() {
                @Override
                public void onResponse(Call<CreditCardTokens> call,Response<CreditCardTokens> response) {

                    // Progress is hidden first, so it goes away whichever branch below runs.
                    enableActions();
                    if(response.isSuccessful()) {

                        listCard = new ArrayList<>();



                        // The single token from the response becomes the only row in the list.
                        final CreditCardToken token=response.body().getStripeCreditCard();
                        Log.i(TAG,token.toString());

                        listCard.add(token);

                        mAdapter = new MyCardAdapter(listCard, new MyCardAdapter.OnCardSelectedListener() {
                            @Override
                            public void onItemClick(CreditCardToken item) {



                                updateDefaultCreditCard(item);

                                if(HAS_PARENT) {
                                    getActivity().finish();
                                }
                            }
                        }, new MyCardAdapter.OnCardDeletedClickListener() {
                            @Override
                            public void onItemClick(CreditCardToken item) {
                                deleteCard(item);
                            }
                        });


                        mRecyclerView.setAdapter(mAdapter);

                    } else {

                        try {
                            // reset the listview
                            listCard = new ArrayList<>();

                            // An empty adapter with listeners that do nothing clears the rows, and
                            // the Up handler then sees an empty list and simply closes.
                            mAdapter = new MyCardAdapter(listCard, new MyCardAdapter.OnCardSelectedListener() {
                                @Override
                                public void onItemClick(CreditCardToken item) {
                                }
                            }, new MyCardAdapter.OnCardDeletedClickListener() {
                                @Override
                                public void onItemClick(CreditCardToken item) {
                                }
                            });


                            mRecyclerView.setAdapter(mAdapter);



                            // errorBody().string() reads the body stream, which is why the
                            // IOException is caught here.
                            Log.i(TAG,response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailure(Call<CreditCardTokens> call, Throwable t) {
                    if (!isAdded()) return;
                    enableActions();
                    // The exception message is shown in a dialog, and the list is then emptied
                    // like the error response above.
                    DialogUtilities du = new DialogUtilities();
                    du.showDialog(getActivity(), R.string.generic_error_title, t.getLocalizedMessage());

                    // reset the listview
                    listCard = new ArrayList<>();

                    mAdapter = new MyCardAdapter(listCard, new MyCardAdapter.OnCardSelectedListener() {
                        @Override
                        public void onItemClick(CreditCardToken item) {
                        }
                    },new MyCardAdapter.OnCardDeletedClickListener() {
                        @Override
                        public void onItemClick(CreditCardToken item) {
                        }
                    });


                    mRecyclerView.setAdapter(mAdapter);
                }
            });
        }
    }


    /**
     * Deletes a card on the same backend that getCards chose, then empties the list and reloads
     * it; on failure the current list stays and an error dialog appears.
     */
    public void deleteCard(final CreditCardToken cardToDelete) {

        disableActions();
        if(PaymentFactory.isSpreedly(mContext,use_payment_service,HAS_PARENT)){

            PaymentClient.getPaymentService(mContext).deleteCard(cardToDelete.getId()).enqueue(new Callback<GetCardsResponse>() {
                @Override
                public void onResponse(Call<GetCardsResponse> call, Response<GetCardsResponse> response) {
                    // The answer may arrive after the user has left this screen.
                    if (!isAdded()) return;
                    if (response.isSuccessful()) {

                        // Clearing and notifying removes the rows at once, before the reload
                        // started below brings back the cards still on the server.
                        listCard.clear();
                        mAdapter.notifyDataSetChanged();
                        mRecyclerView.invalidate();

                        DialogUtilities du = new DialogUtilities();
                       du.showDialog(getActivity(), "", getString(R.string.credit_card_list_successfully_deleted));

                        // Reloads through the same backend, so the list shows the server's
                        // remaining cards.
                        getCards();
                    } else {

                        DialogUtilities du = new DialogUtilities();
                        String errorMessage = getString(R.string.credit_card_list_are_you_sure);
                        du.showDialog(getActivity(), R.string.generic_error_title, errorMessage);
                    }

                    enableActions();
                }

                @Override
                public void onFailure(Call<GetCardsResponse> call, Throwable t) {
                    if (!isAdded()) return;
                    enableActions();
                    DialogUtilities du = new DialogUtilities();
                    du.showDialog(getActivity(), R.string.generic_error_title, t.getLocalizedMessage());
                }
            });


        }
        else {

             // Same merchant id fallback as in getCards: a "-1" resource is replaced by the stored
             // square_merchant_id.
             String merchant_id=mContext.getString(R.string.merchant_id);

            if(merchant_id!=null && merchant_id.equals("-1")){
                merchant_id=pf.readKeyValue(mContext,"square_merchant_id");
            }

            // The request carries only merchant and venue, not the card's id, which matches the
            // single token getCards loads for that pair.
            CaldenoClient.getCaldenoService(mContext).deleteStripeToken(merchant_id,venue_id).enqueue(new Callback<CreditCardTokens>() {
                @Override
                public void onResponse(Call<CreditCardTokens> call, Response<CreditCardTokens> response) {

                    if (!isAdded()) return;
                    enableActions();
                    if(response.isSuccessful()) {

                        listCard.clear();
                        mAdapter.notifyDataSetChanged();

                        mRecyclerView.invalidate();

                        DialogUtilities du = new DialogUtilities();
                         du.showDialog(getActivity(), "", getString(R.string.credit_card_list_successfully_deleted));

                        Log.d(TAG,"use_payment_service222:"+use_payment_service+"");
                        // After the reload the list shows either the server's remaining token or,
                        // if none is left, the empty list from getCards' error path.
                        getCards();
                    } else {

                        DialogUtilities du = new DialogUtilities();
                        String errorMessage = getString(R.string.credit_card_list_are_you_sure);
                        du.showDialog(getActivity(), R.string.generic_error_title, errorMessage);
                    }
                }

                @Override
                public void onFailure(Call<CreditCardTokens> call, Throwable t) {
                    if (!isAdded()) return;
                    enableActions();
                    DialogUtilities du = new DialogUtilities();
                    du.showDialog(getActivity(), R.string.generic_error_title, t.getLocalizedMessage());
                }
            });


        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in menu handling, so onOptionsItemSelected receives the
        // home (Up) item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // onResume runs after this, so getCards always finds mContext and mRecyclerView set.
        mContext = getActivity();
        view = inflater.inflate(R.layout.fragment_credit_card_info, container, false);

        // setup views
        lastFourView = view.findViewById(R.id.textViewCCLastFour);
        cardImage = view.findViewById(R.id.imageViewCCImage);
        buttonCCAdd = view.findViewById(R.id.buttonCCAdd);


        buttonCCAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCCAddClicked(v);
            }
        });


        mRecyclerView=  view.findViewById(R.id.my_recycler_view);
        // The RecyclerView's own size does not change when its content changes, which lets it skip
        // relayout on updates.
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        return view;
    }

    /**
     * With square_connected true, the sqip CardEntry screen is started on the host activity;
     * otherwise CreditCardActivity is opened with the current flags and venue, so it uses the same
     * backend. Either way, returning here triggers onResume, and getCards shows the new card.
     * square_connected must already be set, which getCards ensures on resume.
     */
    public void onCCAddClicked(View v) {

        if(square_connected){

            CardEntry.startCardEntryActivity(getActivity());

        }else{
            Intent addCardIntent = new Intent(getActivity(),CreditCardActivity.class);
            addCardIntent.putExtra("use_payment_service", use_payment_service);
            addCardIntent.putExtra("square_connected", square_connected);

            addCardIntent.putExtra("HAS_PARENT",HAS_PARENT);
            addCardIntent.putExtra("venue_id",venue_id);

            startActivity(addCardIntent);
        }

    }



    /**
     * Looks the progress bar up on each call; the null check keeps layouts without that view
     * working.
     */
    private void enableActions() {
        if (buttonCCRemove != null)
            buttonCCRemove.setClickable(true);

        // hide progress bar
        ProgressBar pb = view.findViewById(R.id.progressBarCreditCardInfo);
        if (pb != null)
            pb.setVisibility(View.INVISIBLE);
    }

    private void disableActions() {
        if (buttonCCRemove != null)
            buttonCCRemove.setClickable(false);

        // show progress bar
        ProgressBar pb = view.findViewById(R.id.progressBarCreditCardInfo);
        if (pb != null) {
            // Brought to the front so the bar draws above the RecyclerView rows.
            pb.bringToFront();
            pb.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up item is handled here; any other item goes to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                Log.d("MIO","onOptionsItemSelected");

                // Within a parent flow, Up with cards present returns the last card in the list as
                // the default (with 3 cards, index 2 is chosen), and updateDefaultCreditCard closes
                // the screen. Otherwise Up just closes it.
                if(HAS_PARENT && listCard!=null && listCard.size() > 0){
                    updateDefaultCreditCard(listCard.get(listCard.size()-1));
                }
                else{
                    getActivity().finish();
                }


                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
