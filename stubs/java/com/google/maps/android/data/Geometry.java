// Stand-in for android-maps-utils GeoJSON: it draws on the Google Maps stand-in, since Google Play services is not on this machine; keeps what the app gives it so a run can read it.
package com.google.maps.android.data;

public interface Geometry<T> {

    String getGeometryType();

    T getGeometryObject();

}
