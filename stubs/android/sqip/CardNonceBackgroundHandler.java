/* Stand-in for Square's sqip card entry: the app's handler for a new card nonce, called off the main thread. */
package sqip;

public interface CardNonceBackgroundHandler {

    CardEntryActivityCommand handleEnteredCardInBackground(CardDetails cardDetails);
}
