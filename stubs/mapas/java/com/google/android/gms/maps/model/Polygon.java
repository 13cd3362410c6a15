/*
 * Stand-in for Google Maps (Google Play services), which cannot run here: keeps what the app
 * gives it and draws nothing. Only the members that the app calls, plus the host's part
 * (marked), which plays a person's taps and lets a run see the map.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final List<LatLng> puntos;

    public Polygon(PolygonOptions opciones) {
        puntos = new ArrayList<>(opciones.puntos);
    }

    public List<LatLng> getPoints() {
        return puntos;
    }
}
