// Stand-in for android-maps-utils GeoJSON: it draws on the Google Maps stand-in, since Google Play services is not on this machine; keeps what the app gives it so a run can read it.
package com.google.maps.android.data.geojson;

public class GeoJsonLineStringStyle {

    private int color = 0xff000000;
    private float width = 10;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

}
