/*
 * Creates one authenticator when the service starts and gives its binder to each binding client,
 * which is how AccountManager reaches it.
 */
package com.fenvirel.app.parking.g.usuario.cuenta;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the account type's authenticator to AccountManager.
 */
public class AutenticadorService extends Service {

    private Autenticador mAutenticador;

    @Override
    public void onCreate() {
        super.onCreate();
        mAutenticador = new Autenticador(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAutenticador.getIBinder();
    }
}
