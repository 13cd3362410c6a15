/*
 * Stand-in for Google Maps (Google Play services), which cannot run here: keeps what the app
 * gives it and draws nothing. Only the members that the app calls, plus the host's part
 * (marked), which plays a person's taps and lets a run see the map.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap mapa;
    private LatLng posicion;
    private BitmapDescriptor icono;
    private final String titulo;

    public Marker(GoogleMap mapa, MarkerOptions opciones) {
        this.mapa = mapa;
        posicion = opciones.posicion;
        icono = opciones.icono;
        titulo = opciones.titulo;
    }

    public LatLng getPosition() {
        return posicion;
    }

    public void setPosition(LatLng latLng) {
        posicion = latLng;
    }

    public void setIcon(BitmapDescriptor icon) {
        icono = icon;
    }

    /** Host's part: the marker's image. */
    public BitmapDescriptor getIcon() {
        return icono;
    }

    public String getTitle() {
        return titulo;
    }

    public void remove() {
        mapa.quitar(this);
    }

    public void showInfoWindow() {
        mapa.mostrarVentanaInfo(this);
    }
}
