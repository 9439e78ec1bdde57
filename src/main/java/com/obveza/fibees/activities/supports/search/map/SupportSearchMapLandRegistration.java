/*
 * Builds one labelled checkbox per city of the current project on a map search screen and adds or
 * removes that city's land registration layer on the map when clicked. setForm rebuilds the rows
 * and stores each checkbox by city id. The listeners read the layers field when clicked, so
 * refresh can bind a new map and replay the clicks. isCityChecked and setCityChecked look
 * checkboxes up by city id and do nothing for an unknown id.
 */
package com.obveza.fibees.activities.supports.search.map;

import android.view.View;
import android.widget.LinearLayout;

import androidx.collection.ArrayMap;

import com.google.android.gms.maps.GoogleMap;
import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import lib.database.Database;
import lib.database.Ville;
import lib.form.NewCheckBox;
import lib.form.NewLinearLayout;
import lib.form.NewTextView;
import lib.googlemap.landregistration.GoogleMapLandRegistrationLayers;

public class SupportSearchMapLandRegistration {
    private ControllerActivity controller;
    private GoogleMapLandRegistrationLayers layers;
    /**
     * Keyed by city id and recreated on every setForm call, so it only holds checkboxes from the
     * latest build.
     */
    private ArrayMap<Integer, NewCheckBox> checkbox;

    public SupportSearchMapLandRegistration(ControllerActivity controller, GoogleMap googleMap) {
        this.controller = controller;

        setForm(googleMap);
    }

    public SupportSearchMapLandRegistration setForm(GoogleMap googleMap) {
        layers = new GoogleMapLandRegistrationLayers(googleMap);

        checkbox = new ArrayMap<>();

        Database db = Database.getInstance();

        NewLinearLayout layout = controller.findViewById(R.id.supports_search_land_registration);
        // Old rows are cleared before rebuilding, so calling setForm again does not stack
        // duplicate rows.
        layout.removeAllViewsInLayout();

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        for (final Ville ville : db.projet.getVilles()) {
            final NewCheckBox cb = (NewCheckBox) controller.getLayoutInflater().inflate(R.layout.new_checkbox, null);
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((NewCheckBox) v).isChecked()) {
                        layers.add(ville.id);
                    } else {
                        layers.remove(ville.id);
                    }
                }
            });

            String name = ville.Commune;
            // A name longer than 15 characters keeps its first 13 plus "...": a 20-character name
            // shows as 16 characters, and a 15-character name is left as is.
            if (name.length() > 15) {
                name = name.substring(0, 13) + "...";
            }
            NewTextView textView = new NewTextView(controller);
            textView.setText(name);

            NewLinearLayout cl = new NewLinearLayout(controller);
            cl.setOrientation(LinearLayout.HORIZONTAL);
            cl.addView(cb);
            cl.addView(textView, layoutParams);

            layout.addView(cl, layoutParams);

            // Each id maps to the checkbox whose listener adds or removes that same city's layer.
            checkbox.put(ville.id, cb);
        }

        return this;
    }

    public boolean isCityChecked(int cityId) {
        // containsKey guards the get, so an id with no row reports false.
        return checkbox.containsKey(cityId) && checkbox.get(cityId).isChecked();
    }

    public SupportSearchMapLandRegistration setCityChecked(int cityId, boolean checked) {
        if (checkbox.containsKey(cityId)) {
            NewCheckBox checkBox = checkbox.get(cityId);
            if (checkBox != null) {
                checkBox.setChecked(checked);
                // setChecked does not run the listener, so callOnClick syncs the city's layer with
                // the new state.
                checkBox.callOnClick();
            }
        }

        return this;
    }

    public SupportSearchMapLandRegistration refresh(GoogleMap googleMap) {
        // A new holder for the given map; replaying each click re-adds checked cities and removes
        // unchecked ones on it.
        layers = new GoogleMapLandRegistrationLayers(googleMap);

        Database db = Database.getInstance();

        for (Ville ville : db.projet.getVilles()) {
            // A project city with no stored checkbox gets null here and is skipped.
            NewCheckBox checkBox = checkbox.get(ville.id);
            if (checkBox != null) {
                checkBox.callOnClick();
            }
        }

        return this;
    }
}
