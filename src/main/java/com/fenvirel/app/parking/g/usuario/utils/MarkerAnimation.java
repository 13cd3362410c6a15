/*
 * Animates a map marker from its current position to a target by re-posting one runnable on the
 * main looper about every 16 ms until one second has passed.
 */
package com.fenvirel.app.parking.g.usuario.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.fenvirel.app.parking.g.usuario.listener.LatLngInterpolator;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MarkerAnimation {

    private static final long DURACION_MS = 1000;

    /**
     * Moves the marker to the target over one second, easing in and out, one step per frame.
     */
    public static void animateMarkerToGB(final Marker marker, final LatLng destino, final LatLngInterpolator latLngInterpolator) {
        final LatLng inicio = marker.getPosition();
        final Handler handler = new Handler(Looper.getMainLooper());
        final long comienzo = SystemClock.uptimeMillis();
        final Interpolator interpolador = new AccelerateDecelerateInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // t is elapsed time over one second, capped at 1: after 500 ms t is 0.5, and the
                // ease curve also gives 0.5, so the marker sits halfway.
                float t = Math.min(1f, (SystemClock.uptimeMillis() - comienzo) / (float) DURACION_MS);
                marker.setPosition(latLngInterpolator.interpolate(interpolador.getInterpolation(t), inicio, destino));
                // Because t was clamped to 1, the last frame lands exactly on destino before
                // re-posting stops.
                if (t < 1f) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }
}
