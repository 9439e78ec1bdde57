/*
 * Shows yearly GeoJSON layers through GoogleMapRemoteGeoJsonLayers, using a URL built from the
 * year. Add and remove build the same URL, so remove finds the layers that add created.
 */
package lib.googlemap.remotegeojson;

import com.google.android.gms.maps.GoogleMap;

import utils.http.HttpUrl;

public class GoogleMapLandRegistrationLayers {

    private GoogleMapRemoteGeoJsonLayers layers;

    public GoogleMapLandRegistrationLayers(GoogleMap map) {
        this.layers = new GoogleMapRemoteGeoJsonLayers(map);
    }

    /**
     * The year is appended to the HttpUrl.landRegistration() base string, so year 2020 ends the
     * URL with "2020".
     */
    private String generateURL(int year) {
        return HttpUrl.landRegistration() + year;
    }

    public GoogleMapLandRegistrationLayers add(int year) {
        this.layers.add(generateURL(year));
        return this;
    }

    public GoogleMapLandRegistrationLayers remove(int year) {
        this.layers.remove(generateURL(year));
        return this;
    }

}
