/* Stand-in for Square's sqip card entry screen: sends the card to the SDK's host for a nonce and hands it to the registered handler. */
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

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class CardEntryActivity extends Activity {

    /** The SDK's host, where the entered card is checked and turned into a nonce. */
    private static final String NONCE_URL = "https://connect.squareup.com/v2/card-nonce";

    private EditText number;
    private EditText expiry;
    private EditText cvc;
    private EditText name;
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
        name = field(layout, "Name on card", InputType.TYPE_CLASS_TEXT);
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
        error.setText("");
        save.setEnabled(false);
        String[] date = expiry.getText().toString().trim().split("/", 2);
        String form = "number=" + encode(number.getText().toString()) + "&exp_month=" + encode(date[0])
                + "&exp_year=" + encode(date.length > 1 ? date[1] : "") + "&cvv=" + encode(cvc.getText().toString())
                + "&cardholder_name=" + encode(name.getText().toString());
        new Thread(() -> {
            String failure;
            try {
                JSONObject answer = post(form);
                if (answer.has("card_nonce")) {
                    CardDetails cardDetails = new CardDetails(answer.getString("card_nonce"));
                    CardEntryActivityCommand command = CardEntry.handler.handleEnteredCardInBackground(cardDetails);
                    if (command instanceof CardEntryActivityCommand.Finish) {
                        runOnUiThread(() -> {
                            // The result is a plain RESULT_OK with the details under card_details,
                            // while the SDK hands its result to the app through
                            // CardEntry.handleActivityResult.
                            setResult(RESULT_OK, new Intent().putExtra("card_details", cardDetails));
                            finish();
                        });
                        return;
                    }
                    failure = ((CardEntryActivityCommand.ShowError) command).message;
                } else {
                    failure = answer.getJSONArray("errors").getJSONObject(0).getString("detail");
                }
            } catch (Exception e) {
                failure = e.getMessage();
            }
            String message = failure;
            runOnUiThread(() -> {
                error.setText(message);
                save.setEnabled(true);
            });
        }).start();
    }

    private static JSONObject post(String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(NONCE_URL).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
