/*
 * Manages the app's single SQLite database, ParkingG.db, and creates the Usuario and Notificacion
 * tables on first open from the column names in ParkingGContract. getInstance hands out one shared
 * helper, and getMyWritableDatabase keeps one writable connection in a static field. That
 * connection is reopened whenever it is null or closed, and close clears it. The schema stays at
 * version 1, and the upgrade and downgrade hooks change nothing.
 */
package com.fenvirel.app.parking.g.usuario.basedato;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvirel.app.parking.g.usuario.utils.Utils;

public class ParkingGBaseDato extends SQLiteOpenHelper {

    private static final String TAG = ParkingGBaseDato.class.getSimpleName(); //Constante de TAG para LOG
    public static final String DATABASE_NAME = "ParkingG.db"; //Nombre de la base de datos
    /**
     * SQLiteOpenHelper calls onUpgrade when this number is raised, and onUpgrade here leaves the
     * existing tables unchanged.
     */
    private static final int DATABASE_VERSION = 1; //Version de Base de datos

    /**
     * This connection is shared by every caller of getMyWritableDatabase, and close resets it to
     * null.
     */
    private static SQLiteDatabase myWritableDb;
    private static ParkingGBaseDato mInstance;
    private static Context mContext;

    // TABLAS
    public interface Tables {
        String USUARIO = "Usuario";
        String NOTIFICACION = "Notificacion";
    }


    /**
     * Constuctor privado de la clase
     * @param context
     */
    private ParkingGBaseDato(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        mContext = context;
    }

    /**
     * Patron singleton para la creacion de ParkingGBaseDato
     * @param context
     * @return
     */
    public static ParkingGBaseDato getInstance(Context context) {

        // Crear una nueva instancia de ParkingGBaseDato si no existe.
        if (mInstance == null)
            mInstance = new ParkingGBaseDato(context);

        // This runs on every call, including when the instance already exists, so mContext always
        // holds the context from the latest caller.
        mContext = context;

        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        try {

            // USER_ID is stored in column "id", separate from the "_id" autoincrement key, and it
            // must not be null; ELIMINADO starts at 0 unless a value is given.
            db.execSQL("CREATE TABLE " + Tables.USUARIO + " ("
                    + ParkingGContract.UsuarioBeanColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ParkingGContract.UsuarioBeanColumn.USER_ID + " INTEGER NOT NULL, "
                    + ParkingGContract.UsuarioBeanColumn.PERFIL_ID + " INTEGER, "
                    + ParkingGContract.UsuarioBeanColumn.NOMBRES + " TEXT, "
                    + ParkingGContract.UsuarioBeanColumn.CORREO + " TEXT, "
                    + ParkingGContract.UsuarioBeanColumn.TELEFONO + " TEXT, "
                    + ParkingGContract.UsuarioBeanColumn.IMAGEN + " TEXT, "
                    + ParkingGContract.UsuarioBeanColumn.ULTIMO_INGRESO + " TEXT, "
                    + ParkingGContract.UsuarioBeanColumn.ESTADO + " TEXT, "
                    + ParkingGContract.UsuarioBeanColumn.EMPRESA_ID + " INTEGER, "
                    + ParkingGContract.UsuarioBeanColumn.NOTICIA + " TEXT, "
                    + ParkingGContract.UsuarioBeanColumn.FECHA_SISTEMA + " TEXT, "
                    + ParkingGContract.UsuarioBeanColumn.ELIMINADO + " INTEGER DEFAULT 0) ");


            //region tabla notificacion
            db.execSQL("CREATE TABLE " + Tables.NOTIFICACION + " ("
                    + ParkingGContract.NotificacionBeanColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ParkingGContract.NotificacionBeanColumn.USER_ID + " INTEGER, "
                    + ParkingGContract.NotificacionBeanColumn.TITULO + " TEXT, "
                    + ParkingGContract.NotificacionBeanColumn.MENSAJE + " TEXT, "
                    + ParkingGContract.NotificacionBeanColumn.MENSAJE_INTERNO + " TEXT, "
                    + ParkingGContract.NotificacionBeanColumn.USUARIO + " TEXT, "
                    + ParkingGContract.NotificacionBeanColumn.FECHA + " TEXT, "
                    + ParkingGContract.NotificacionBeanColumn.ELIMINADO + " INTEGER DEFAULT 0) ");
            //endregion

        } catch (Exception e) {

            // A failure while creating a table is logged rather than rethrown, so onCreate still
            // returns normally.
            Utils.log(TAG, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * Obtener una instancia de la base
     *
     * @return
     */
    public SQLiteDatabase getMyWritableDatabase() {

        // If the cached connection is null or has been closed, a new one is fetched; otherwise the
        // same open connection is returned again.
        if ((myWritableDb == null) || (!myWritableDb.isOpen())) {

            try {

                // This reads mInstance, so getInstance must have run first. If the call throws,
                // the old cached value, null or closed, is returned.
                myWritableDb = mInstance.getWritableDatabase();

            } catch (Exception e) {

                Utils.log(TAG, e);
            }

        }

        return myWritableDb;
    }


    @Override
    public synchronized void close() {

        super.close();

        // Clearing the cache after the helper closes makes the next getMyWritableDatabase call
        // open a fresh connection.
        if (myWritableDb != null) {
            myWritableDb.close();
            myWritableDb = null;
        }
    }
}
