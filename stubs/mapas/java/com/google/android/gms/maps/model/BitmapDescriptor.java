/*
 * Stand-in for Google Maps (Google Play services), which cannot run here: keeps what the app
 * gives it and draws nothing. Only the members that the app calls, plus the host's part
 * (marked), which plays a person's taps and lets a run see the map.
 */
package com.google.android.gms.maps.model;

/** A marker's image: the drawable resource it comes from. */
public final class BitmapDescriptor {

    final int recurso;

    BitmapDescriptor(int recurso) {
        this.recurso = recurso;
    }

    /** Host's part: the drawable resource id. */
    public int getResourceId() {
        return recurso;
    }
}
