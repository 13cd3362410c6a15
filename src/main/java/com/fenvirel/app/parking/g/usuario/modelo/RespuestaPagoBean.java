package com.fenvirel.app.parking.g.usuario.modelo;

import java.util.ArrayList;

/**
 * The user's payments: how many receipts, the balance and the payments themselves.
 */
public class RespuestaPagoBean extends RespuestaBaseBean {

    private int numeroRecibos;
    private double saldo;
    private ArrayList<PagoBean> listaPagos;

    public int getNumeroRecibos() { return numeroRecibos; }
    public double getSaldo() { return saldo; }
    public ArrayList<PagoBean> getListaPagos() { return listaPagos; }
}
