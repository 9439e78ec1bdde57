// Stand-in for android-maps-utils GeoJSON: it draws on the Google Maps stand-in, since Google Play services is not on this machine; keeps what the app gives it so a run can read it.
package com.google.maps.android.data.geojson;

import com.google.maps.android.data.Geometry;

import java.util.HashMap;

public class GeoJsonFeature {

    private final Geometry geometry;
    private final HashMap<String, String> properties;
    private GeoJsonPolygonStyle polygonStyle = new GeoJsonPolygonStyle();
    private GeoJsonLineStringStyle lineStringStyle = new GeoJsonLineStringStyle();

    GeoJsonFeature(Geometry geometry, HashMap<String, String> properties) {
        this.geometry = geometry;
        this.properties = properties;
    }

    /** Null for a feature without geometry. */
    public Geometry getGeometry() {
        return geometry;
    }

    public boolean hasProperty(String property) {
        return properties.containsKey(property);
    }

    public String getProperty(String property) {
        return properties.get(property);
    }

    public GeoJsonPolygonStyle getPolygonStyle() {
        return polygonStyle;
    }

    public void setPolygonStyle(GeoJsonPolygonStyle polygonStyle) {
        this.polygonStyle = polygonStyle;
    }

    public GeoJsonLineStringStyle getLineStringStyle() {
        return lineStringStyle;
    }

    public void setLineStringStyle(GeoJsonLineStringStyle lineStringStyle) {
        this.lineStringStyle = lineStringStyle;
    }

}
