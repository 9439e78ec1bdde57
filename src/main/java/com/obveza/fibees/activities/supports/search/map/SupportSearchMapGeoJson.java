/*
 * Lets a map search screen toggle remote GeoJSON layers for the project's line and polygon URLs
 * through two checkboxes. setForm creates the layer holder for the map and shows or hides each
 * checkbox row depending on whether its URL is set. The click listeners read the layers field at
 * click time, so refresh can swap in a holder for a new map and replay each click. A hidden
 * checkbox is kept as null, and the getters report it as unchecked.
 */
package com.obveza.fibees.activities.supports.search.map;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import lib.database.Database;
import lib.form.NewCheckBox;
import lib.form.NewLinearLayout;
import lib.googlemap.remotegeojson.GoogleMapRemoteGeoJsonLayers;

public class SupportSearchMapGeoJson {
    private ControllerActivity controller;
    private GoogleMapRemoteGeoJsonLayers layers;

    private NewCheckBox checkBoxLine;
    private NewCheckBox checkBoxPolygon;

    public SupportSearchMapGeoJson(ControllerActivity controller, GoogleMap googleMap) {
        this.controller = controller;

        setForm(googleMap);
    }

    public SupportSearchMapGeoJson setForm(GoogleMap googleMap) {
        this.layers = new GoogleMapRemoteGeoJsonLayers(googleMap);

        Database db = Database.getInstance();

        NewLinearLayout layout = controller.findViewById(R.id.supports_search_map_geojson_layout);
        // With both URLs empty the whole section is hidden and neither checkbox is wired up.
        if (db.projet.geojsonLineURL.equals("") && db.projet.geojsonPolygonURL.equals("")) {
            layout.setVisibility(View.GONE);

            return this;
        } else {
            layout.setVisibility(View.VISIBLE);

            checkBoxLine = setCheckbox(db.projet.geojsonLineURL, R.id.supports_search_map_geojson_line_layout, R.id.supports_search_map_geojson_line);
            checkBoxPolygon = setCheckbox(db.projet.geojsonPolygonURL, R.id.supports_search_map_geojson_polygon_layout, R.id.supports_search_map_geojson_polygon);

            return this;
        }
    }

    private NewCheckBox setCheckbox(String geoJsonURL, int layoutID, int checkboxID) {
        NewLinearLayout layout = controller.findViewById(layoutID);
        // An empty URL hides only this row and returns null; the other methods test for null
        // before using the checkbox.
        if (geoJsonURL.equals("")) {
            layout.setVisibility(View.GONE);

            return null;
        } else {
            layout.setVisibility(View.VISIBLE);

            NewCheckBox checkBox = controller.findViewById(checkboxID);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box has already toggled when this runs, so checked means the layer for
                    // this URL is added, and unchecked means it is removed.
                    if (((NewCheckBox) v).isChecked()) {
                        layers.add(geoJsonURL);
                    } else {
                        layers.remove(geoJsonURL);
                    }
                }
            });

            return checkBox;
        }
    }

    public boolean isLineChecked() {
        return checkBoxLine != null && checkBoxLine.isChecked();
    }

    public boolean isPolygonChecked() {
        return checkBoxPolygon != null && checkBoxPolygon.isChecked();
    }

    public SupportSearchMapGeoJson setLineChecked(boolean checked) {
        if (checkBoxLine != null) {
            checkBoxLine.setChecked(checked);
            // setChecked alone does not run the click listener, so callOnClick follows to bring
            // the layer in line with the new state.
            checkBoxLine.callOnClick();
        }

        return this;
    }

    public SupportSearchMapGeoJson setPolygonChecked(boolean checked) {
        if (checkBoxPolygon != null) {
            checkBoxPolygon.setChecked(checked);
            checkBoxPolygon.callOnClick();
        }

        return this;
    }

    public SupportSearchMapGeoJson refresh(GoogleMap googleMap) {
        // A fresh holder for the given map; replaying each click adds checked layers and removes
        // unchecked ones on it.
        this.layers = new GoogleMapRemoteGeoJsonLayers(googleMap);

        if (checkBoxLine != null) {
            checkBoxLine.callOnClick();
        }

        if (checkBoxPolygon != null) {
            checkBoxPolygon.callOnClick();
        }

        return this;
    }
}
