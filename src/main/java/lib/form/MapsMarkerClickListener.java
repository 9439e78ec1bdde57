/*
 * Passes each tapped marker to the search map activity as the selected one. Returning false keeps
 * the map's default behaviour of centring on the marker and opening its info window.
 */
package lib.form;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.obveza.fibees.activities.supports.search.map.SupportSearchMapActivity;

public class MapsMarkerClickListener implements GoogleMap.OnMarkerClickListener {

    private SupportSearchMapActivity supportActivity;

    public MapsMarkerClickListener(SupportSearchMapActivity myActity) {
        supportActivity = myActity;

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        supportActivity.setMapMarkerSelected(marker);
        return(false);
    }
}
