// Stand-in for android-maps-utils GeoJSON: it draws on the Google Maps stand-in, since Google Play services is not on this machine; keeps what the app gives it so a run can read it.
package com.google.maps.android.data.geojson;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.data.Geometry;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Reads a FeatureCollection, a single Feature or a bare geometry. Points become default markers,
 * lines and polygons take the feature's styles as they are when addLayerToMap runs.
 */
public class GeoJsonLayer {

    private final GoogleMap map;
    private final ArrayList<GeoJsonFeature> features = new ArrayList<>();
    private final ArrayList<Runnable> drawn = new ArrayList<>();
    private boolean onMap;

    public GeoJsonLayer(GoogleMap map, JSONObject geoJsonFile) {
        this.map = map;

        String type = geoJsonFile.optString("type");
        if (type.equals("FeatureCollection")) {
            JSONArray list = geoJsonFile.optJSONArray("features");
            if (list != null)
                for (int i = 0; i < list.length(); i++) {
                    JSONObject feature = list.optJSONObject(i);
                    if (feature != null)
                        features.add(feature(feature));
                }
        } else if (type.equals("Feature")) {
            features.add(feature(geoJsonFile));
        } else {
            GeoJsonGeometry geometry = GeoJsonGeometry.parse(geoJsonFile);
            if (geometry != null)
                features.add(new GeoJsonFeature(geometry, new HashMap<String, String>()));
        }
    }

    /** Property values are kept as strings; a JSON null is kept as null. */
    private static GeoJsonFeature feature(JSONObject json) {
        HashMap<String, String> properties = new HashMap<>();
        JSONObject props = json.optJSONObject("properties");
        if (props != null) {
            Iterator<String> keys = props.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                properties.put(key, props.isNull(key) ? null : props.optString(key));
            }
        }
        return new GeoJsonFeature(GeoJsonGeometry.parse(json.optJSONObject("geometry")), properties);
    }

    public Iterable<GeoJsonFeature> getFeatures() {
        return features;
    }

    public void addLayerToMap() {
        if (onMap)
            return;

        for (GeoJsonFeature feature : features)
            if (feature.getGeometry() != null)
                draw(feature, feature.getGeometry());

        onMap = true;
    }

    public void removeLayerFromMap() {
        for (Runnable remove : drawn)
            remove.run();
        drawn.clear();

        onMap = false;
    }

    @SuppressWarnings("unchecked")
    private void draw(GeoJsonFeature feature, Geometry geometry) {
        Object object = geometry.getGeometryObject();

        switch (geometry.getGeometryType()) {
            case "Point":
                // Only the position is set here, whereas the library's layer builds each marker
                // from the feature's GeoJsonPointStyle; features in this stub have no point style.
                drawn.add(map.addMarker(new MarkerOptions().position((LatLng) object))::remove);
                break;
            case "LineString":
                GeoJsonLineStringStyle line = feature.getLineStringStyle();
                // Only color and width are passed on, whereas the library copies the whole line
                // style, including geodesic, z-index and visibility.
                drawn.add(map.addPolyline(new PolylineOptions()
                        .addAll((List<LatLng>) object)
                        .color(line.getColor())
                        .width(line.getWidth()))::remove);
                break;
            case "Polygon":
                List<List<LatLng>> rings = (List<List<LatLng>>) object;
                if (rings.isEmpty())
                    break;
                GeoJsonPolygonStyle polygon = feature.getPolygonStyle();
                // Likewise only fill, stroke color and stroke width are taken, not the library's
                // other polygon style options.
                PolygonOptions options = new PolygonOptions()
                        .addAll(rings.get(0))
                        .fillColor(polygon.getFillColor())
                        .strokeColor(polygon.getStrokeColor())
                        .strokeWidth(polygon.getStrokeWidth());
                for (int i = 1; i < rings.size(); i++)
                    options.addHole(rings.get(i));
                drawn.add(map.addPolygon(options)::remove);
                break;
            default:
                // Multi* and GeometryCollection hold a list of geometries.
                for (Geometry part : (List<Geometry>) object)
                    draw(feature, part);
        }
    }

}
