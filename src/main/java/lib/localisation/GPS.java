/*
 * Location listener for Android versions before N. It counts satellites from the deprecated
 * GpsStatus and refreshes the dialog message on each satellite-status event.
 */
package lib.localisation;

import android.location.GpsSatellite;
import android.location.GpsStatus;

@SuppressWarnings("deprecation")
public class GPS extends AGPS implements GpsStatus.Listener {

    @Override
    public void onGpsStatusChanged(int event) {
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS)
            dialog.setMessage(countSatellites() + " Satellite(s) Trouvé(s)");
    }

    @Override
    public String countSatellites() {
        // Returns "0" when the manager or location service is missing, or when no status is
        // available.
        if (gpsManager == null || gpsManager.locManager == null)
            return "0";

        GpsStatus status = gpsManager.locManager.getGpsStatus(null);

        if (status == null)
            return "0";

        int satellites = 0;

        // getSatellites returns an Iterable, so the satellites are counted by walking it.
        for (GpsSatellite satellite : status.getSatellites())
            satellites++;

        return String.valueOf(satellites);
    }

    public GPS(GPSManager gpsManager) {
        super(gpsManager);
    }
}
