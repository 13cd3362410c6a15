/*
 * Stand-in for Google Maps (Google Play services), which cannot run here: keeps what the app
 * gives it and draws nothing. Only the members that the app calls, plus the host's part
 * (marked), which plays a person's taps and lets a run see the map.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final GoogleMap mapa;
    private final List<LatLng> puntos;

    public Polygon(GoogleMap mapa, PolygonOptions opciones) {
        this.mapa = mapa;
        puntos = new ArrayList<>(opciones.puntos);
    }

    public void remove() {
        mapa.quitar(this);
    }

    public List<LatLng> getPoints() {
        return puntos;
    }
}
