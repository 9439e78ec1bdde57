/*
 * Keeps a list of remote GeoJSON layers in an array, and each layer starts loading as soon as add
 * creates it. add copies the array into one that is one slot longer. remove rebuilds the array
 * without the layers whose URL matches and takes those off the map. Adding the same URL twice
 * keeps two layers, and one remove call drops both.
 */
package lib.googlemap.remotegeojson;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;

public class GoogleMapRemoteGeoJsonLayers {

    private GoogleMap map;
    private GoogleMapRemoteGeoJsonLayer[] layers = new GoogleMapRemoteGeoJsonLayer[0];

    public GoogleMapRemoteGeoJsonLayers(GoogleMap map) {
        this.map = map;
    }

    public GoogleMapRemoteGeoJsonLayers add(String URL) {

        // The new layer is appended at once, before its JSON arrives.
        GoogleMapRemoteGeoJsonLayer layer = new GoogleMapRemoteGeoJsonLayer(map, URL, new GoogleMapRemoteGeoJsonLayerOnLoad() {
            @Override
            public void onLoad(GoogleMapRemoteGeoJsonLayer layer) {
                if (!layer.isValid())
                    GoogleMapRemoteGeoJsonLayers.this.remove(URL);
            }
        });

        // add layer
        GoogleMapRemoteGeoJsonLayer[] layers = new GoogleMapRemoteGeoJsonLayer[this.layers.length + 1];

        System.arraycopy(this.layers, 0, layers, 0, this.layers.length);

        layers[this.layers.length] = layer;
        this.layers = layers;

        return this;
    }

    public GoogleMapRemoteGeoJsonLayers remove(String URL) {

        // remove layer
        ArrayList<GoogleMapRemoteGeoJsonLayer> layers = new ArrayList<>();

        // URLs are compared with equals. Matching layers are taken off the map, and the rest keep
        // their order.
        for (GoogleMapRemoteGeoJsonLayer layer : this.layers)
            if (layer.getURL().equals(URL))
                layer.removeFromMap();
            else
                layers.add(layer);

        this.layers = layers.toArray(new GoogleMapRemoteGeoJsonLayer[0]);

        return this;
    }

}
