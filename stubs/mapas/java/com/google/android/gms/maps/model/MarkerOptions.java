/*
 * Stand-in for Google Maps (Google Play services), which cannot run here: keeps what the app
 * gives it and draws nothing. Only the members that the app calls, plus the host's part
 * (marked), which plays a person's taps and lets a run see the map.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng posicion;
    BitmapDescriptor icono;
    String titulo;

    public MarkerOptions position(LatLng latLng) {
        posicion = latLng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        icono = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        titulo = title;
        return this;
    }
}
