/*
 * Stand-in for Google Maps (Google Play services), which cannot run here: keeps what the app
 * gives it and draws nothing. Only the members that the app calls, plus the host's part
 * (marked), which plays a person's taps and lets a run see the map.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final GoogleMap mapa;
    private final List<LatLng> puntos = new ArrayList<>();
    private boolean visible = true;

    public Polyline(GoogleMap mapa, PolylineOptions opciones) {
        this.mapa = mapa;
    }

    /** The line's own list of points. */
    public List<LatLng> getPoints() {
        return puntos;
    }

    public void setPoints(List<LatLng> points) {
        puntos.clear();
        puntos.addAll(points);
    }

    public boolean isVisible() {
        return visible;
    }

    /** Takes the line off its map. */
    public void remove() {
        visible = false;
        mapa.quitar(this);
    }
}
