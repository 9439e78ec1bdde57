// Stand-in for Google Maps: Google Play services is not on this machine; keeps what the app gives it so a run can read it.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Test hook: the image this descriptor was made from. */
    public Bitmap getBitmap() {
        return bitmap;
    }

}
