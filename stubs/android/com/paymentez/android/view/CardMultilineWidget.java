/* Stand-in for the Paymentez SDK's CardMultilineWidget: fields for name, number, expiry, CVC and postal code. */
package com.paymentez.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.paymentez.android.model.Card;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardMultilineWidget extends LinearLayout {

    private final EditText name;
    private final EditText number;
    private final EditText expiry;
    private final EditText cvc;
    private final EditText zip;

    public CardMultilineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        name = field("Name on card", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        number = field("Card number", InputType.TYPE_CLASS_NUMBER);
        expiry = field("MM/YY", InputType.TYPE_CLASS_DATETIME);
        cvc = field("CVC", InputType.TYPE_CLASS_NUMBER);
        zip = field("Postal code", InputType.TYPE_CLASS_TEXT);
    }

    private EditText field(String hint, int inputType) {
        EditText editText = new EditText(getContext());
        editText.setHint(hint);
        editText.setInputType(inputType);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return editText;
    }

    /** The typed card, or null when a field is empty or not in its form (digits, MM/YY); checking the card is left to the caller. */
    public Card getCard() {
        String digits = number.getText().toString().replaceAll("[ -]", "");
        Matcher date = Pattern.compile("(\\d\\d)/(\\d\\d)").matcher(expiry.getText().toString().trim());
        if (!digits.matches("\\d{12,19}") || !date.matches() || !cvc.getText().toString().matches("\\d+")) {
            return null;
        }
        return new Card(name.getText().toString().trim(), digits, Integer.parseInt(date.group(1)), 2000 + Integer.parseInt(date.group(2)),
                cvc.getText().toString(), zip.getText().toString().trim());
    }
}
