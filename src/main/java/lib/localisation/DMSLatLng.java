/*
 * Holds a latitude and longitude as two public strings.
 */
package lib.localisation;

public class DMSLatLng {

    public String lat, lng;

    public DMSLatLng(String lat, String lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
