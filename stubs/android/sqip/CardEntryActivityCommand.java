/* Stand-in for Square's sqip card entry: what the card entry screen does after the handler ran. */
package sqip;

public abstract class CardEntryActivityCommand {

    /** Closes the screen with RESULT_OK and the card details. */
    public static class Finish extends CardEntryActivityCommand {
    }

    /** Keeps the screen open and shows the message, so that the card can be corrected and sent again. */
    public static class ShowError extends CardEntryActivityCommand {
        final String message;

        public ShowError(String message) {
            this.message = message;
        }
    }
}
