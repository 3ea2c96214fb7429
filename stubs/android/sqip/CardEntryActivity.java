/* Stand-in for Square's sqip card entry screen: takes a card, makes a nonce and hands it to the registered handler. */
package sqip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.UUID;

public class CardEntryActivity extends Activity {

    private EditText number;
    private EditText expiry;
    private EditText cvc;
    private TextView error;
    private Button save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        number = field(layout, "Card number", InputType.TYPE_CLASS_NUMBER);
        expiry = field(layout, "MM/YY", InputType.TYPE_CLASS_DATETIME);
        cvc = field(layout, "CVV", InputType.TYPE_CLASS_NUMBER);
        error = new TextView(this);
        error.setTextColor(Color.RED);
        layout.addView(error);
        save = new Button(this);
        save.setText("Save card");
        save.setOnClickListener(v -> submit());
        layout.addView(save);
        setContentView(layout);
    }

    private EditText field(LinearLayout layout, String hint, int inputType) {
        EditText editText = new EditText(this);
        editText.setHint(hint);
        editText.setInputType(inputType);
        layout.addView(editText);
        return editText;
    }

    private void submit() {
        if (!valid()) {
            error.setText("Invalid card");
            return;
        }
        error.setText("");
        save.setEnabled(false);
        CardDetails cardDetails = new CardDetails(UUID.randomUUID().toString());
        new Thread(() -> {
            CardEntryActivityCommand command = CardEntry.handler.handleEnteredCardInBackground(cardDetails);
            runOnUiThread(() -> {
                if (command instanceof CardEntryActivityCommand.ShowError) {
                    error.setText(((CardEntryActivityCommand.ShowError) command).message);
                    save.setEnabled(true);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("card_details", cardDetails));
                    finish();
                }
            });
        }).start();
    }

    /** Luhn check on the number, a month not yet past, a 3 or 4 digit CVV. */
    private boolean valid() {
        String digits = number.getText().toString().replaceAll("[ -]", "");
        String date = expiry.getText().toString().trim();
        if (!digits.matches("\\d{12,19}") || !date.matches("(0[1-9]|1[0-2])/\\d\\d") || !cvc.getText().toString().matches("\\d{3,4}")) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int month = Integer.parseInt(date.substring(0, 2)) - 1 + (2000 + Integer.parseInt(date.substring(3))) * 12;
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = (digits.charAt(digits.length() - 1 - i) - '0') * (i % 2 + 1);
            sum += d > 9 ? d - 9 : d;
        }
        return sum % 10 == 0 && month >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH);
    }
}
