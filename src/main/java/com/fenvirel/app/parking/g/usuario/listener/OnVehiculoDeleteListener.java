/*
 * A callback that receives one vehicle to delete.
 */
package com.fenvirel.app.parking.g.usuario.listener;

import com.fenvirel.app.parking.g.usuario.modelo.VehiculoBean;

public interface OnVehiculoDeleteListener {

    void onDeleteVehiculo(VehiculoBean bean);
}
