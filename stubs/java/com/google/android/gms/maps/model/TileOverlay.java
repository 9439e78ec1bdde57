// Stand-in for Google Maps: Google Play services is not on this machine; keeps what the app gives it so a run can read it.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {

    private final List<TileOverlay> map;
    private final TileProvider tileProvider;

    /** Made by the stand-in GoogleMap, which keeps its overlays in the given list. */
    public TileOverlay(TileOverlayOptions options, List<TileOverlay> map) {
        this.map = map;
        tileProvider = options.getTileProvider();
    }

    public void remove() {
        map.remove(this);
    }

    /** Test hook: the provider this overlay takes its tiles from. */
    public TileProvider getTileProvider() {
        return tileProvider;
    }

}
