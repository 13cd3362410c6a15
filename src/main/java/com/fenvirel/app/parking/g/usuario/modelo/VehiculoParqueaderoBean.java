package com.fenvirel.app.parking.g.usuario.modelo;

import java.io.Serializable;

/**
 * A zone's rates per vehicle type; a type the zone does not take is null.
 */
public class VehiculoParqueaderoBean implements Serializable {

    private TarifaBean bicicleta;
    private TarifaBean moto;
    private TarifaBean carro;

    public TarifaBean getBicicleta() { return bicicleta; }
    public TarifaBean getMoto() { return moto; }
    public TarifaBean getCarro() { return carro; }
}
