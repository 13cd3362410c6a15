/*
 * A callback that receives one notification to delete.
 */
package com.fenvirel.app.parking.g.usuario.listener;

import com.fenvirel.app.parking.g.usuario.modelo.NotificacionBean;

public interface OnNotificacionDeleteListener {

    void onDeleteNotificacion(NotificacionBean bean);
}
