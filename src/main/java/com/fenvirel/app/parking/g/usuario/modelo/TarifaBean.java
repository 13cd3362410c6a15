package com.fenvirel.app.parking.g.usuario.modelo;

import java.io.Serializable;

/**
 * One vehicle type's rates in a zone (per minute, per hour and flat) and its free places.
 */
public class TarifaBean implements Serializable {

    private String minuto;
    private String hora;
    private String tarifa;
    private String tarifaTitulo;
    private String disponible;

    public String getMinuto() { return minuto; }
    public String getHora() { return hora; }
    public String getTarifa() { return tarifa; }
    public String getTarifaTitulo() { return tarifaTitulo; }
    public String getDisponible() { return disponible; }
}
