/*
 * Holds the app's custom permission name as a string constant for code that references it.
 */
package com.fenvirel.app.parking.g.usuario;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.fenvirel.app.parking.g.usuario.permission.C2D_MESSAGE";
    }
}
