/*
 * Stores and reads user notifications in the Notificacion table through the database handle
 * inherited from GenericDao. One shared instance comes from getInstance. insert builds its column
 * values with toContentValues, and getLast100Notificacion turns the result cursor into
 * NotificacionBean objects through toListOfEntities. deleteById removes a row by its _id. insert
 * and getLast100Notificacion catch exceptions, log them and return -1 or null instead of throwing.
 */
package com.fenvirel.app.parking.g.usuario.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvirel.app.parking.g.usuario.modelo.NotificacionBean;

import java.util.ArrayList;

public class NotificacionDao extends GenericDao {

    /**
     * Process-wide singleton, created lazily on the first getInstance call.
     */
    private static NotificacionDao mInstance = null;

    protected NotificacionDao(Context context) {
        super(context);
        this.mContext = context;
    }

    public static NotificacionDao getInstance(Context context) {
        if (mInstance == null) {
            // The application context is kept so the instance does not hold on to the Activity
            // that first asked for it.
            mInstance = new NotificacionDao(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * _id is not put here, so the database assigns it; it is read back in toListOfEntities and
     * used as the key for deleteById.
     */
    private ContentValues toContentValues(NotificacionBean bean){
        ContentValues values = new ContentValues();
        values.put("usuarioId", bean.getUsuarioId());
        values.put("titulo", bean.getTitulo());
        values.put("mensaje", bean.getMensaje());
        values.put("mensajeInterno", bean.getMensajeInterno());
        values.put("usuario", bean.getUsuario());
        values.put("fecha", bean.getFecha());
        return values;
    }

    public long insert(NotificacionBean bean) {
        long dato;
        try {
            ContentValues values = toContentValues(bean);
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails without
            // throwing.
            dato = ourDatabase.insert("Notificacion", null, values);
        } catch (Exception e) {
            dato = -1;
            log(3, e);
        }
        return dato;
    }

    public void deleteById(long id) {
        ourDatabase.delete("Notificacion","_id = ?", new String[]{String.valueOf(id)});
    }

    public ArrayList<NotificacionBean> getLast100Notificacion(long usuarioId) {
        ArrayList<NotificacionBean> datos = null;
        try {
            // Rows come newest first by _id, capped at 100, and rows flagged eliminado are left
            // out. The result is null if the query throws, and an empty list if nothing matches.
            Cursor data = ourDatabase.rawQuery("SELECT * FROM Notificacion WHERE usuarioId = ? AND eliminado = 0 ORDER BY _id DESC LIMIT 100", new String[]{String.valueOf(usuarioId)});
            datos = toListOfEntities(data);
        } catch (Exception e) {
            log(3, e);
        }
        return datos;
    }

    /** Implementation Method **/

    @Override
    public NotificacionBean toEntity(Cursor data) {
        // Yields a bean only when the cursor holds exactly one row; zero rows and several rows
        // both give null.
        if (data != null) {
            ArrayList<NotificacionBean> lista = toListOfEntities(data);
            if (lista != null) {
                if (lista.size() == 1) {
                    return lista.get(0);
                }
            }
        }
        return null;
    }

    @Override
    public ArrayList<NotificacionBean> toListOfEntities(Cursor data) {
        ArrayList<NotificacionBean> datos = new ArrayList<>();
        if (data != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped
            // and an empty list is returned.
            for (data.moveToFirst(); !data.isAfterLast(); data.moveToNext()) {
                NotificacionBean datoBean = new NotificacionBean();
                datoBean.setId(data.getLong(data.getColumnIndex("_id")));
                datoBean.setTitulo(data.getString(data.getColumnIndex("titulo")));
                datoBean.setMensaje(data.getString(data.getColumnIndex("mensaje")));
                datoBean.setMensajeInterno(data.getString(data.getColumnIndex("mensajeInterno")));
                datoBean.setUsuario(data.getString(data.getColumnIndex("usuario")));
                datoBean.setFecha(data.getString(data.getColumnIndex("fecha")));
                datoBean.setUsuarioId(data.getLong(data.getColumnIndex("usuarioId")));
                datos.add(datoBean);
            }
            // The cursor is closed here, so callers must not read it again after conversion.
            if (!data.isClosed()) data.close();
        }
        return datos;
    }
}
