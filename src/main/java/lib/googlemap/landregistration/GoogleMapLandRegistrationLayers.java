/*
 * Keeps one WMS tile overlay per year on a GoogleMap, each overlay built from
 * LandRegistrationTileProvider for that year. A year that is already shown is not added a second
 * time, and add and remove return this so calls can be chained.
 */
package lib.googlemap.landregistration;

import androidx.collection.ArrayMap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import lib.googlemap.wms.LandRegistrationTileProvider;

public class GoogleMapLandRegistrationLayers {

    private GoogleMap map;
    private ArrayMap<Integer, TileOverlay> layers = new ArrayMap<>();

    public GoogleMapLandRegistrationLayers(GoogleMap map) {
        this.map = map;
    }

    public GoogleMapLandRegistrationLayers add(int year) {
        if (!layers.containsKey(year))
            layers.put(year, map.addTileOverlay(new TileOverlayOptions().tileProvider(LandRegistrationTileProvider.get(year))));

        return this;
    }

    public GoogleMapLandRegistrationLayers remove(int year) {
        if (layers.containsKey(year)) {
            // The overlay is taken off the map before its entry is dropped; dropping only the
            // entry would leave the tiles drawn with nothing left to remove them.
            layers.get(year).remove();
            layers.remove(year);
        }

        return this;
    }

}
