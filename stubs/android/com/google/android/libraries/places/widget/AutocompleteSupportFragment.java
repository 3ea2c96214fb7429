/* Stand-in for the Places SDK's AutocompleteSupportFragment: a search field over Places.list and a list of matches. */
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AutocompleteSupportFragment extends Fragment {

    private final List<JSONObject> matches = new ArrayList<>();
    private List<Place.Field> placeFields = Collections.emptyList();
    private PlaceSelectionListener listener;
    private EditText search;
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        JSONArray places = Places.list(inflater.getContext());
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        search = new EditText(inflater.getContext());
        search.setSingleLine();
        layout.addView(search);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        ListView results = new ListView(inflater.getContext());
        results.setAdapter(adapter);
        layout.addView(results);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString().trim().toLowerCase(Locale.ROOT);
                matches.clear();
                adapter.clear();
                // Matches on a lower-cased substring of name plus address in the local list, where
                // the SDK's fragment asks Google's prediction service.
                for (int i = 0; i < places.length() && !query.isEmpty(); i++) {
                    JSONObject place = places.optJSONObject(i);
                    String text = place.optString("name") + ", " + place.optString("address");
                    if (text.toLowerCase(Locale.ROOT).contains(query)) {
                        matches.add(place);
                        adapter.add(text);
                    }
                }
            }
        });
        results.setOnItemClickListener((parent, view, position, id) -> {
            JSONObject place = matches.get(position);
            search.setText(place.optString("name"));
            matches.clear();
            adapter.clear();
            // Only onPlaceSelected is ever called; the SDK also reports failures and cancelled
            // searches through onError.
            listener.onPlaceSelected(new Place(place, placeFields));
        });
        return layout;
    }

    public void setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = placeFields;
    }

    public void setHint(CharSequence hint) {
        search.setHint(hint);
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }
}
