package com.fenvirel.app.parking.g.usuario.modelo;

/**
 * What every server answer carries: whether it succeeded and a message for the user.
 */
public class RespuestaBaseBean {

    private boolean success;
    private String mensaje;

    public boolean isSuccess() {
        return success;
    }

    public String getMensaje() {
        return mensaje;
    }
}
