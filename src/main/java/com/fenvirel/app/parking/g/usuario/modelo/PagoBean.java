package com.fenvirel.app.parking.g.usuario.modelo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * One payment: a stay of a vehicle in a zone's cubicle, its time in minutes and its total.
 */
public class PagoBean {

    private int vehiculoTipoId;
    private String nombreParqueadero;
    private String identificacion;
    private String recibo;
    private long tiempo;
    private String cubiculoNombre;
    private String fechaInicial;
    private double total;

    public int getVehiculoTipoId() { return vehiculoTipoId; }
    public String getNombreParqueadero() { return nombreParqueadero; }
    public String getIdentificacion() { return identificacion; }
    public String getRecibo() { return recibo; }
    public String getCubiculoNombre() { return cubiculoNombre; }
    public String getFechaInicial() { return fechaInicial; }

    /**
     * The time as hours and minutes, e.g. 125 minutes gives "2 h 05 min".
     */
    public String getTiempoFormateado() {
        return String.format(Locale.US, "%d h %02d min", tiempo / 60, tiempo % 60);
    }

    /**
     * The total in pesos with dots between thousands, e.g. 12500 gives "$ 12.500".
     */
    public String getTotalFormateado() {
        return new DecimalFormat("$ #,##0", new DecimalFormatSymbols(new Locale("es", "CO"))).format(total);
    }
}
