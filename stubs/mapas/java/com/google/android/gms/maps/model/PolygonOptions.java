/*
 * Stand-in for Google Maps (Google Play services), which cannot run here: keeps what the app
 * gives it and draws nothing. Only the members that the app calls, plus the host's part
 * (marked), which plays a person's taps and lets a run see the map.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {

    final List<LatLng> puntos = new ArrayList<>();
    int colorBorde;
    int colorRelleno;
    float anchoBorde;

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng punto : points) {
            puntos.add(punto);
        }
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        colorBorde = color;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        colorRelleno = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        anchoBorde = width;
        return this;
    }
}
