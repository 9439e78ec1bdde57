/*
 * Callback that receives a remote GeoJSON layer once its JSON has loaded.
 */
package lib.googlemap.remotegeojson;

public abstract class GoogleMapRemoteGeoJsonLayerOnLoad {

    public abstract void onLoad(GoogleMapRemoteGeoJsonLayer layer);

}
