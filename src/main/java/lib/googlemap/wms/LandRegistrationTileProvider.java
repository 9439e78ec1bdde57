/*
 * Builds a WMS tile provider for a given year. The provider requests 256 by 256 transparent PNG
 * tiles in EPSG:3857 from a URL template that has four %f slots for the bounding box. Each tile's
 * box from getBoundingBox fills those slots.
 */
package lib.googlemap.wms;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class LandRegistrationTileProvider {

    public static WMSTileProvider get(int year) {
        // A year below 10000 gets a leading zero in the path, so 2020 becomes "02020".
        final String WMSFormatString = "https://inspire.cadastre.gouv.fr/scpc/" + (year < 10000 ? "0" + year : year) + ".wms?service=wms&version=1.3&request=GetMap&layers=AMORCES_CAD,CP.CadastralParcel,SUBFISCAL,CLOTURE,DETAIL_TOPO,HYDRO,BU.Building,BORNE_REPERE&styles=&width=256&height=256&format=image/png&transparent=true&crs=EPSG:3857&bbox=%f,%f,%f,%f";

        return new WMSTileProvider(256, 256) {

            @Override
            public synchronized URL getTileUrl(int x, int y, int zoom) {
                WMSTileBBox bbox = getBoundingBox(x, y, zoom);
                // Locale.US makes the %f values use a decimal point rather than a comma, which
                // keeps the bbox parameter parseable.
                String bboxString = String.format(Locale.US, WMSFormatString, bbox.getMinX(), bbox.getMinY(), bbox.getMaxX(), bbox.getMaxY());

                try {
                    return new URL(bboxString);
                } catch (MalformedURLException e) {
                    // The checked MalformedURLException is rethrown as an unchecked
                    // AssertionError, because getTileUrl cannot declare it.
                    throw new AssertionError(e);
                }
            }

        };
    }

}
