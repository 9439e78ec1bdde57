/*
 * Takes a single GPS fix for a support form. onGPSButtonClick uses GPSvN with a GnssStatus
 * callback on Android N and later, and GPS with a GpsStatus listener on earlier versions. Both
 * request GPS updates every 1000 ms with no minimum distance. updateLocation writes the fix
 * through support.changeGPSCoord and then unregisters both the status listener and the updates, so
 * each click yields one fix.
 */
package lib.localisation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.activities.supports.form.SupportFormActivity;

public class GPSManager {

    public ControllerActivity controller;
    public SupportFormActivity support;

    public LocationManager locManager;

    public void onGPSButtonClick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            GPSvN gps = new GPSvN(this);
            locManager.registerGnssStatusCallback(gps.getGpsListener());
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gps);
        } else {
            GPS gps = new GPS(this);
            locManager.addGpsStatusListener(gps);
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gps);
        }
    }

    public void updateLocation(AGPS listener, Location location) {
        support.changeGPSCoord(location.getLatitude(), location.getLongitude());

        // The version check is repeated because unregisterGnssStatusCallback exists only from
        // Android N.
        if (listener instanceof GPSvN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            locManager.unregisterGnssStatusCallback(((GPSvN) listener).getGpsListener());
        else if (listener instanceof GPS)
            locManager.removeGpsStatusListener((GPS) listener);

        locManager.removeUpdates(listener);
    }

    /**
     * support.Controller must already be set, because the LocationManager is taken from it.
     */
    public GPSManager(SupportFormActivity support) {
        this.support = support;
        this.controller = support.Controller;

        locManager = (LocationManager) controller.getSystemService(Context.LOCATION_SERVICE);
    }
}
