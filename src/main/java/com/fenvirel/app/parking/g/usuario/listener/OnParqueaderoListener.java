/*
 * Two separate callbacks, each handed the zone concerned.
 */
package com.fenvirel.app.parking.g.usuario.listener;

import com.fenvirel.app.parking.g.usuario.modelo.ParqueaderoBean;

public interface OnParqueaderoListener {

    void onClicMapa(ParqueaderoBean parqueaderoBean);

    void onClicParqueaderoBean(ParqueaderoBean parqueaderoBean);
}
