/* Stand-in for Square's sqip card entry: the entered card, known to the app by the nonce the SDK's host gave it. */
package sqip;

import java.io.Serializable;

public class CardDetails implements Serializable {

    private final String nonce;

    CardDetails(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }
}
