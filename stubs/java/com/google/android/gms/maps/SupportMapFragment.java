/*
 * Stand-in for the Google Maps SDK's SupportMapFragment (the real one needs Google Play
 * services): its view is a plain solid-colour area and it hands out one GoogleMap stand-in.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(0xFFAAD3DF);
        return view;
    }

    /** Delivers the map on the main thread, after the caller returns. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Posts from any thread, while the SDK requires getMapAsync to be called on the main
        // thread and throws otherwise.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
