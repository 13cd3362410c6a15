/*
 * Stand-in for Google Maps (Google Play services), which cannot run here: keeps what the app
 * gives it and draws nothing. Only the members that the app calls, plus the host's part
 * (marked), which plays a person's taps and lets a run see the map.
 */
package com.google.android.gms.maps.model;

/** The smallest latitude and longitude box holding the points included. */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
    }

    public static final class Builder {

        private double sur = Double.POSITIVE_INFINITY;
        private double norte = Double.NEGATIVE_INFINITY;
        private double oeste = Double.POSITIVE_INFINITY;
        private double este = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng punto) {
            sur = Math.min(sur, punto.latitude);
            norte = Math.max(norte, punto.latitude);
            oeste = Math.min(oeste, punto.longitude);
            este = Math.max(este, punto.longitude);
            return this;
        }

        /** Throws IllegalStateException when no point was included, as the real builder does. */
        public LatLngBounds build() {
            if (sur > norte) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(sur, oeste), new LatLng(norte, este));
        }
    }
}
