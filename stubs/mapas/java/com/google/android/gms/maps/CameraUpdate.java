/*
 * Stand-in for Google Maps (Google Play services), which cannot run here: keeps what the app
 * gives it and draws nothing. Only the members that the app calls, plus the host's part
 * (marked), which plays a person's taps and lets a run see the map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move: to a position, or to fit bounds with padding. */
public final class CameraUpdate {

    private final CameraPosition posicion;
    private final LatLngBounds limites;
    private final int margen;

    CameraUpdate(CameraPosition posicion, LatLngBounds limites, int margen) {
        this.posicion = posicion;
        this.limites = limites;
        this.margen = margen;
    }

    /**
     * The camera after this move on a view of the given size: bounds are centred, at the largest
     * whole-tile zoom (256 px tiles) whose span fits inside the view less the padding.
     */
    CameraPosition aplicar(int ancho, int alto) {
        if (limites == null) {
            return posicion;
        }
        LatLng centro = limites.getCenter();
        double lngSpan = limites.northeast.longitude - limites.southwest.longitude;
        double latSpan = limites.northeast.latitude - limites.southwest.latitude;
        double span = Math.max(Math.max(lngSpan, latSpan), 1e-9);
        double pixeles = Math.max(1, Math.min(ancho, alto) - 2 * margen);
        float zoom = (float) Math.floor(Math.log(pixeles * 360 / (256 * span)) / Math.log(2));
        return new CameraPosition.Builder().target(centro).zoom(Math.max(0, Math.min(21, zoom))).build();
    }
}
