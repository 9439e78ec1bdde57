/*
 * Location listener for Android N and later. Its nested GPSListener receives GnssStatus updates,
 * stores the satellite count and refreshes the dialog text.
 */
package lib.localisation;

import android.location.GnssStatus;
import android.os.Build;

import androidx.annotation.RequiresApi;

public class GPSvN extends AGPS {

    private int satelliteCount = 0;

    private void setSatelliteCount(int value) {
        satelliteCount = value;
        dialog.setMessage(countSatellites() + " satellite(s) trouvé(s)");
    }

    /**
     * This is created after the AGPS constructor has shown the dialog, so the dialog shows 0
     * satellites until the first status callback.
     */
    private GPSListener gpsListener = new GPSListener(this);

    public GPSListener getGpsListener() {
        return gpsListener;
    }

    @Override
    public String countSatellites() {

        return String.valueOf(satelliteCount);
    }

    @RequiresApi(Build.VERSION_CODES.N)
    public static class GPSListener extends GnssStatus.Callback {

        private GPSvN gps;

        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            // getSatelliteCount counts every satellite in the status, not only those used in the
            // fix.
            gps.setSatelliteCount(status.getSatelliteCount());
        }

        public GPSListener(GPSvN gps) {
            this.gps = gps;
        }
    }

    public GPSvN(GPSManager gpsManager) {
        super(gpsManager);
    }

}
