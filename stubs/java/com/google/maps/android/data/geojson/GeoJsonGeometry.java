// Stand-in for android-maps-utils GeoJSON: it draws on the Google Maps stand-in, since Google Play services is not on this machine; keeps what the app gives it so a run can read it.
package com.google.maps.android.data.geojson;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.data.Geometry;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A geometry read from GeoJSON. Its object is a LatLng for a Point, a List<LatLng> for a
 * LineString, a List<List<LatLng>> for a Polygon (outer ring first, then holes), and a
 * List<Geometry> for MultiPoint, MultiLineString, MultiPolygon and GeometryCollection.
 */
class GeoJsonGeometry implements Geometry<Object> {

    private final String type;
    private final Object object;

    private GeoJsonGeometry(String type, Object object) {
        this.type = type;
        this.object = object;
    }

    @Override
    public String getGeometryType() {
        return type;
    }

    @Override
    public Object getGeometryObject() {
        return object;
    }

    /** Returns null for a missing or unknown geometry. */
    static GeoJsonGeometry parse(JSONObject json) {
        if (json == null)
            return null;

        String type = json.optString("type");
        JSONArray coordinates = json.optJSONArray("coordinates");

        switch (type) {
            case "Point":
                return coordinates == null ? null : new GeoJsonGeometry(type, point(coordinates));
            case "LineString":
                return coordinates == null ? null : new GeoJsonGeometry(type, line(coordinates));
            case "Polygon":
                return coordinates == null ? null : new GeoJsonGeometry(type, polygon(coordinates));
            case "MultiPoint":
            case "MultiLineString":
            case "MultiPolygon":
                if (coordinates == null)
                    return null;
                String single = type.substring("Multi".length());
                ArrayList<Geometry> parts = new ArrayList<>();
                for (int i = 0; i < coordinates.length(); i++) {
                    JSONArray part = coordinates.optJSONArray(i);
                    if (part == null)
                        continue;
                    if (single.equals("Point"))
                        parts.add(new GeoJsonGeometry(single, point(part)));
                    else if (single.equals("LineString"))
                        parts.add(new GeoJsonGeometry(single, line(part)));
                    else
                        parts.add(new GeoJsonGeometry(single, polygon(part)));
                }
                return new GeoJsonGeometry(type, parts);
            case "GeometryCollection":
                JSONArray geometries = json.optJSONArray("geometries");
                if (geometries == null)
                    return null;
                ArrayList<Geometry> members = new ArrayList<>();
                for (int i = 0; i < geometries.length(); i++) {
                    GeoJsonGeometry member = parse(geometries.optJSONObject(i));
                    if (member != null)
                        members.add(member);
                }
                return new GeoJsonGeometry(type, members);
            default:
                return null;
        }
    }

    /** GeoJSON positions are [longitude, latitude, ...]. */
    private static LatLng point(JSONArray position) {
        return new LatLng(position.optDouble(1), position.optDouble(0));
    }

    private static List<LatLng> line(JSONArray positions) {
        ArrayList<LatLng> points = new ArrayList<>();
        for (int i = 0; i < positions.length(); i++) {
            JSONArray position = positions.optJSONArray(i);
            if (position != null)
                points.add(point(position));
        }
        return points;
    }

    private static List<List<LatLng>> polygon(JSONArray rings) {
        ArrayList<List<LatLng>> polygon = new ArrayList<>();
        for (int i = 0; i < rings.length(); i++) {
            JSONArray ring = rings.optJSONArray(i);
            if (ring != null)
                polygon.add(line(ring));
        }
        return polygon;
    }

}
