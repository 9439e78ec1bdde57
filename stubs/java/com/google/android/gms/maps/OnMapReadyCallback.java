// Stand-in for Google Maps: Google Play services is not on this machine; keeps what the app gives it so a run can read it.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);

}
