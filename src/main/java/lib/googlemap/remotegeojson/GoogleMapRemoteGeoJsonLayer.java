/*
 * Loads GeoJSON from a URL through RemoteJsonCacheAsync while a non-cancelable progress dialog is
 * shown. When JSON arrives, it builds a GeoJsonLayer, styles each feature from its properties,
 * adds the layer to the map and then calls the owner's callback. When the JSON is null, the layer
 * stays unset and the callback is not called. isValid guards addToMap and removeFromMap, so both
 * do nothing until a layer exists.
 */
package lib.googlemap.remotegeojson;

import android.app.ProgressDialog;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.data.geojson.GeoJsonFeature;
import com.google.maps.android.data.geojson.GeoJsonLayer;
import com.google.maps.android.data.geojson.GeoJsonLineStringStyle;
import com.google.maps.android.data.geojson.GeoJsonPolygonStyle;
import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import lib.form.NewTextView;
import lib.geojson.RemoteJsonCacheAsync;
import lib.geojson.RemoteJsonCacheOnLoad;

import org.json.JSONObject;

public class GoogleMapRemoteGeoJsonLayer {

    private GeoJsonLayer layer;
    private String URL;

    public GoogleMapRemoteGeoJsonLayer(GoogleMap map, String url, GoogleMapRemoteGeoJsonLayerOnLoad layerOnLoad) {

        URL = url;

        ControllerActivity controller = ControllerActivity.getInstance();

        NewTextView title_dialog = (NewTextView) controller.getLayoutInflater().inflate(R.layout.dialog_title_bar, null);
        title_dialog.setText("Traçage des vecteurs en cours...");

        final ProgressDialog dialog = new ProgressDialog(controller, android.R.style.Theme_DeviceDefault_Light_Dialog);
        dialog.setCustomTitle(title_dialog);
        dialog.setMessage("Veuillez patienter...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();

        // thiss holds this instance for the anonymous callback, where this would refer to the
        // RemoteJsonCacheOnLoad.
        GoogleMapRemoteGeoJsonLayer thiss = this;

        new RemoteJsonCacheAsync(new RemoteJsonCacheOnLoad() {
            @Override
            public void onLoad(JSONObject json) {

                if (json != null) {

                    // The layer is set before addToMap runs, because addToMap acts only when
                    // isValid sees a non-null layer.
                    layer = new GeoJsonLayer(map, json);
                    addToMap();

                    layerOnLoad.onLoad(thiss);
                }

                // The dialog is dismissed whether or not JSON arrived, so a failed load does not
                // leave the blocking dialog on screen.
                dialog.dismiss();

            }
        }).execute(url);
    }

    public boolean isValid() {
        return layer != null;
    }

    public String getURL() {
        return URL;
    }

    /**
     * Builds an ARGB colour string as "#", then two alpha hex digits, then the RGB hex. If the
     * feature has the property, its value is used; otherwise the default is used.
     */
    private int featureColor(GeoJsonFeature feature, String color_name, String opacity_name, String color, String opacity) {

        if (feature.hasProperty(opacity_name)) {

            try {
                // The opacity runs from 0 to 1 and is scaled to 0..255. For example, 0.5 gives
                // round(127.5) = 128, which is "80". An unparseable value keeps the default
                // opacity.
                float opacity_value = Float.parseFloat(feature.getProperty(opacity_name));

                opacity = Integer.toString(Math.round(opacity_value * 0xFF), 16);
            } catch (NumberFormatException e) {

            }

            // A one-digit alpha is padded to two digits. For example, 0.02 gives round(5.1) = 5,
            // which becomes "05".
            if (opacity.length() < 2)
                opacity = "0" + opacity;
        }

        // The first character of the colour property, the leading "#", is dropped. With opacity
        // 0.5, "#FF0000" becomes "#80FF0000".
        if (feature.hasProperty(color_name))
            color = feature.getProperty(color_name).substring(1);

        return Color.parseColor("#" + opacity + color);
    }

    /**
     * Styles every feature before the layer is added. By default, fill is black with alpha 0x55
     * and stroke is opaque black.
     */
    public GoogleMapRemoteGeoJsonLayer addToMap() {

        if (isValid()) {

            for (GeoJsonFeature feature : layer.getFeatures()) {
                GeoJsonPolygonStyle polygonStyle = new GeoJsonPolygonStyle();
                GeoJsonLineStringStyle lineStyle = new GeoJsonLineStringStyle();

                int fillColor = featureColor(feature, "fillColor", "fillOpacity", "000000", "55");
                int strokeColor = featureColor(feature, "strokeColor", "strokeOpacity", "000000", "FF");

                polygonStyle.setFillColor(fillColor);
                polygonStyle.setStrokeColor(strokeColor);
                lineStyle.setColor(strokeColor);

                if (feature.hasProperty("strokeWeight")) {
                    try {
                        // The strokeWeight property is doubled, so 1.5 gives a width of 3 for
                        // polygon outlines and lines. An unparseable weight keeps the style's
                        // default width.
                        float line_weight = Float.parseFloat(feature.getProperty("strokeWeight")) * 2;

                        polygonStyle.setStrokeWidth(line_weight);
                        lineStyle.setWidth(line_weight);
                    } catch (NumberFormatException e) {

                    }
                }

                feature.setPolygonStyle(polygonStyle);
                feature.setLineStringStyle(lineStyle);
            }

            // Styles are set on the features first, so they already apply when the layer is first
            // drawn.
            layer.addLayerToMap();
        }

        return this;
    }

    public GoogleMapRemoteGeoJsonLayer removeFromMap() {

        if (isValid())
            layer.removeLayerFromMap();

        return this;
    }

}
