/*
 * Runs one sync pass for the signed-in user: it fetches the server's notifications, inserts each
 * into the local store and reports the counts to the sync framework through SyncResult.
 */
package com.fenvirel.app.parking.g.usuario.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.fenvirel.app.parking.g.usuario.dao.NotificacionDao;
import com.fenvirel.app.parking.g.usuario.dao.UsuarioDao;
import com.fenvirel.app.parking.g.usuario.modelo.NotificacionBean;
import com.fenvirel.app.parking.g.usuario.modelo.UsuarioBean;

import java.util.ArrayList;

/**
 * The periodic sync: pulls the server's new notifications and stores them.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        UsuarioBean usuario = UsuarioDao.getInstance(getContext()).getUserBean();
        // Without a signed-in user the pass ends without touching SyncResult.
        if (usuario == null) {
            return;
        }
        ArrayList<NotificacionBean> notificaciones = NetworkUtilities.getNotificacionesFromServer(usuario.getId());
        // A null list is counted as an I/O exception, which the sync framework reports as a soft
        // error.
        if (notificaciones == null) {
            syncResult.stats.numIoExceptions++;
            return;
        }
        NotificacionDao notificacionDao = NotificacionDao.getInstance(getContext());
        for (NotificacionBean notificacion : notificaciones) {
            // Only inserts returning a positive row id are counted: 5 fetched with 2 non-positive
            // results gives numInserts 3.
            if (notificacionDao.insert(notificacion) > 0) {
                syncResult.stats.numInserts++;
            }
        }
    }
}
