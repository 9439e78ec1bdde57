/*
 * Gives every marker an empty LinearLayout as its whole info window. Since getInfoWindow never
 * returns null, the Maps library never calls getInfoContents, and tapping a marker shows no
 * visible window.
 */
package lib.form;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.obveza.fibees.activities.supports.search.map.SupportSearchMapActivity;

public class MapsInfoWindowProjet implements GoogleMap.InfoWindowAdapter {

    private SupportSearchMapActivity supportActivity;

    public MapsInfoWindowProjet(SupportSearchMapActivity myActivity) {
        supportActivity = myActivity;
    }

    @Override
    public View getInfoContents(Marker arg0) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return new LinearLayout(supportActivity.Controller);
    }
}
