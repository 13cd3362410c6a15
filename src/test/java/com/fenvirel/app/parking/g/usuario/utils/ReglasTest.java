/*
 * Checks the pure rules in Utils and LatLngInterpolator.LinearFixed with plain JUnit asserts, with
 * no Android runtime involved. It covers email checks, per-vehicle-type identifier checks,
 * interpolation across the 180th meridian and one-decimal rounding.
 */
package com.fenvirel.app.parking.g.usuario.utils;

import com.fenvirel.app.parking.g.usuario.listener.LatLngInterpolator;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import static org.junit.Assert.*;

/** The form rules and the marker interpolation that the jobs rest on. */
public class ReglasTest {

    @Test
    public void correoExigeUsuarioArrobaYDominioConExtension() {
        assertTrue(Utils.validaCorreo("ana.perez+1@correo.co"));
        assertFalse(Utils.validaCorreo("ana@correo"));
        assertFalse(Utils.validaCorreo("@correo.co"));
        assertFalse(Utils.validaCorreo("ana perez@correo.co"));
        assertFalse(Utils.validaCorreo(null));
    }

    @Test
    public void cadaTipoDeVehiculoTieneSuRegla() {
        // Type 1 accepts five digits and rejects four digits or any letters.
        assertTrue(Utils.validaIdentificcionByTipoVehiculo(1, "12345"));
        assertFalse(Utils.validaIdentificcionByTipoVehiculo(1, "1234"));
        assertFalse(Utils.validaIdentificcionByTipoVehiculo(1, "ABC123"));
        // Type 2 wants three letters, two digits and a final letter.
        assertTrue(Utils.validaIdentificcionByTipoVehiculo(2, "XYZ12A"));
        assertFalse(Utils.validaIdentificcionByTipoVehiculo(2, "XYZ123"));
        // Type 3 wants three uppercase letters and three digits; lowercase or a final letter
        // fails. Type 0 and a null identifier are rejected rather than thrown on.
        assertTrue(Utils.validaIdentificcionByTipoVehiculo(3, "ABC123"));
        assertFalse(Utils.validaIdentificcionByTipoVehiculo(3, "abc123"));
        assertFalse(Utils.validaIdentificcionByTipoVehiculo(3, "XYZ12A"));
        assertFalse(Utils.validaIdentificcionByTipoVehiculo(0, "ABC123"));
        assertFalse(Utils.validaIdentificcionByTipoVehiculo(3, null));
    }

    @Test
    public void laInterpolacionCruzaElMeridiano180PorElLadoCorto() {
        LatLngInterpolator lineal = new LatLngInterpolator.LinearFixed();
        // From 170 to -170, the short way is 20 degrees across the meridian, so the midpoint lands
        // on ±180 with latitude 5.
        LatLng mitad = lineal.interpolate(0.5f, new LatLng(0, 170), new LatLng(10, -170));
        assertEquals(5, mitad.latitude, 1e-9);
        assertEquals(180, Math.abs(mitad.longitude), 1e-9);
        // Worked value: -74 + 0.25 × (-68 - -74) = -74 + 1.5 = -72.5.
        assertEquals(-72.5, lineal.interpolate(0.25f, new LatLng(4, -74), new LatLng(4, -68)).longitude, 1e-9);
        // A delta of 0 demands that 2.45 rounds up to exactly 2.5.
        assertEquals(2.5, Utils.formatDoubleTo1(2.45), 0);
    }
}
