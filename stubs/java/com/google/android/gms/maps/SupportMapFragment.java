// Stand-in for Google Maps: Google Play services is not on this machine; keeps what the app gives it so a run can read it.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * The map is ready once the fragment's view exists: each callback is then posted to the main
 * looper, as the real map calls back later than getMapAsync.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private final ArrayList<OnMapReadyCallback> callbacks = new ArrayList<>();

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        for (OnMapReadyCallback callback : callbacks)
            post(callback);
        callbacks.clear();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null)
            post(callback);
        else
            callbacks.add(callback);
    }

    private void post(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /** Test hook: the map this fragment hands out. */
    public GoogleMap getMap() {
        return map;
    }

}
