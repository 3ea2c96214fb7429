/* Stand-in for Square's sqip card entry: what the card entry screen does after the handler ran. */
package sqip;

public abstract class CardEntryActivityCommand {

    /** Closes the screen with RESULT_OK and the card details. */
    public static class Finish extends CardEntryActivityCommand {
    }
}
