/*
 * Creates the notifications SyncAdapter once per service instance and returns its binder on bind,
 * which is how the sync manager reaches onPerformSync.
 */
package com.fenvirel.app.parking.g.usuario.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the notifications sync adapter to the sync manager.
 */
public class SyncService extends Service {

    private SyncAdapter mSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        mSyncAdapter = new SyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSyncAdapter.getSyncAdapterBinder();
    }
}
