/*
 * Stand-in for Google Maps (Google Play services), which cannot run here: keeps what the app
 * gives it and draws nothing. Only the members that the app calls, plus the host's part
 * (marked), which plays a person's taps and lets a run see the map.
 */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/** A map style: the JSON text of a raw resource. */
public final class MapStyleOptions {

    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) throws Resources.NotFoundException {
        try (InputStream entrada = context.getResources().openRawResource(resourceId);
             Scanner lector = new Scanner(entrada, "UTF-8").useDelimiter("\\A")) {
            return new MapStyleOptions(lector.hasNext() ? lector.next() : "");
        } catch (IOException e) {
            throw new Resources.NotFoundException("raw resource " + resourceId + ": " + e);
        }
    }
}
