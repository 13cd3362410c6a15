/*
 * Each DAO gets the shared writable database from the ParkingGBaseDato singleton when it is
 * constructed. It also inherits logging and thin wrappers over that database's transactions.
 * Callers call beginTransaction, then setTransactionSuccessful, then endTransaction, as with
 * SQLiteDatabase itself. Without the successful mark, endTransaction rolls the work back.
 */
package com.fenvirel.app.parking.g.usuario.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvirel.app.parking.g.usuario.basedato.ParkingGBaseDato;
import com.fenvirel.app.parking.g.usuario.utils.Utils;

/**
 * Base of the DAOs: the shared writable database, and its transactions for the callers.
 */
public abstract class GenericDao<T> implements GenericActionDao<T> {

    /**
     * Computed per instance from the runtime class, so log lines carry the subclass's name.
     */
    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected SQLiteDatabase ourDatabase;

    protected GenericDao(Context context) {
        mContext = context;
        ourDatabase = ParkingGBaseDato.getInstance(context).getMyWritableDatabase();
    }

    /**
     * Modes as in BaseActionBarActivity: 1 debug, 2 info, 3 error; any other logs nothing.
     */
    public void log(int mod, Exception e) {
        switch (mod) {
            case 1:
                Log.d(TAG, e.toString(), e);
                break;
            case 2:
                Log.i(TAG, e.toString(), e);
                break;
            case 3:
                // Errors go through Utils.log rather than android.util.Log.
                Utils.log(TAG, e);
                break;
        }
    }

    public void beginTransaction() {
        ourDatabase.beginTransaction();
    }

    public void setTransactionSuccessful() {
        ourDatabase.setTransactionSuccessful();
    }

    public boolean inTransaction() {
        return ourDatabase.inTransaction();
    }

    public void endTransaction() {
        ourDatabase.endTransaction();
    }
}
