/*
 * Base location listener that shows a progress dialog with the subclass's satellite count while it
 * waits for a fix. On a location, it hands the fix to GPSManager.updateLocation, which unregisters
 * it, and then closes the dialog. When the provider is disabled, it closes the dialog and opens
 * the location settings screen. When the provider is enabled again, it shows a fresh dialog.
 */
package lib.localisation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.provider.Settings;

public abstract class AGPS implements LocationListener {

    protected GPSManager gpsManager;
    protected ProgressDialog dialog;

    @Override
    public void onProviderDisabled(String arg0) {

        dialog.dismiss();

        Intent intent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);

        gpsManager.controller.startActivity(intent);
    }

    @Override
    public void onProviderEnabled(String arg0) {

        dialog = ProgressDialog.show(gpsManager.controller,
                "Actualisation des coordonnées GPS en cours...",
                countSatellites() + " satellite(s) trouvé(s)", true, false);
    }

    @Override
    public void onLocationChanged(Location location) {
        gpsManager.updateLocation(this, location);

        dialog.dismiss();
    }

    /**
     * gpsManager is set before the dialog is built, because building it reads
     * gpsManager.controller. countSatellites runs here, before subclass field initialisers run, so
     * implementations must not depend on them.
     */
    public AGPS(GPSManager gpsManager) {
        this.gpsManager = gpsManager;

        dialog = ProgressDialog.show(gpsManager.controller,
                "Actualisation des coordonnées GPS en cours...",
                countSatellites() + " satellite(s) trouvé(s)", true, false);
    }

    abstract String countSatellites();
}
