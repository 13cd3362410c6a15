package com.fenvirel.app.parking.g.usuario.modelo;

/**
 * One of the user's vehicles: its type (1 bicycle, 2 motorbike, 3 car) and its plate or number.
 */
public class VehiculoBean {

    private long id;
    private String identificacion;
    private int vehiculoTipoId;

    public long getId() { return id; }
    public String getIdentificacion() { return identificacion; }
    public int getVehiculoTipoId() { return vehiculoTipoId; }
}
