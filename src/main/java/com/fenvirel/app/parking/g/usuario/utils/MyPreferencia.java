/*
 * Reads and writes a few app values by key in the default SharedPreferences. getInstance builds a
 * new wrapper on each call, but all instances read the same file, so they hold no state of their
 * own.
 */
package com.fenvirel.app.parking.g.usuario.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's own values, kept in the default SharedPreferences beside the settings screen's.
 */
public class MyPreferencia {

    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String CANTIDAD_BONOS = "cantidadBonos";
    private static final String EXISTE_BASE_DATO = "existeBaseDato";
    private static final String VERSION_UPDATE = "versionUpdate";

    private final SharedPreferences preferencias;

    private MyPreferencia(Context context) {
        preferencias = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static MyPreferencia getInstance(Context context) {
        return new MyPreferencia(context);
    }

    public String getUsername() {
        // Empty string when no username was stored.
        return preferencias.getString(USERNAME, "");
    }

    public void setUsername(String username) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // already sees the new value.
        preferencias.edit().putString(USERNAME, username).apply();
    }

    public void setPassword(String password) {
        preferencias.edit().putString(PASSWORD, password).apply();
    }

    public int getCantidadBonos() {
        // 0 until a count is stored.
        return preferencias.getInt(CANTIDAD_BONOS, 0);
    }

    public void setCantidadBonos(int cantidad) {
        preferencias.edit().putInt(CANTIDAD_BONOS, cantidad).apply();
    }

    public int getExisteBaseDato() {
        // Kept as an int flag; 0 is also what a key that was never set returns.
        return preferencias.getInt(EXISTE_BASE_DATO, 0);
    }

    public void setExisteBaseDato(int existe) {
        preferencias.edit().putInt(EXISTE_BASE_DATO, existe).apply();
    }

    public int getVersionUpdate() {
        // 0 when the key was never written.
        return preferencias.getInt(VERSION_UPDATE, 0);
    }
}
