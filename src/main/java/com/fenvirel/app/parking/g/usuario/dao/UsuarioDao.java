/*
 * Keeps a user record in the Usuario table, using the database handle inherited from GenericDao.
 * getInstance hands out one shared instance. insert and actualizar write a UsuarioBean,
 * deleteAllData empties the table, and getUserBean reads the row back through toEntity and
 * toListOfEntities. getUserBean yields a user only while the table holds exactly one row, which
 * deleteAllData followed by insert keeps true. Failures are logged and reported as -1 or null
 * rather than thrown.
 */
package com.fenvirel.app.parking.g.usuario.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvirel.app.parking.g.usuario.modelo.UsuarioBean;
import com.fenvirel.app.parking.g.usuario.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

public class UsuarioDao extends GenericDao {

    /**
     * Lazily created singleton shared by every caller of getInstance.
     */
    private static UsuarioDao mInstance = null;

    protected UsuarioDao(Context context) {
        super(context);
        this.mContext = context;
    }

    public static UsuarioDao getInstance(Context context) {
        if (mInstance == null) {
            // The application context is stored so the singleton does not keep the calling
            // Activity alive.
            mInstance = new UsuarioDao(context.getApplicationContext());
        }
        return mInstance;
    }

    private ContentValues toContentValues(UsuarioBean bean){
        ContentValues values = new ContentValues();
        // The bean's own id goes into column id, which actualizar matches on and toListOfEntities
        // reads back.
        values.put("id", bean.getId());
        values.put("perfilId", bean.getPerfilId());
        values.put("nombres", bean.getNombres());
        values.put("correo", bean.getCorreo());
        values.put("telefono", bean.getTelefono());
        values.put("ultimoIngreso", bean.getUltimoIngreso());
        values.put("estado", bean.getEstado());
        values.put("empresaId", bean.getEmpresaId());
        values.put("urlNoticia", bean.getUrlNoticia());
        values.put("imagen", bean.getImagen());
        // fechaSistema is not taken from the bean; it is stamped with the current time at each
        // conversion, so it records when the row was written.
        values.put("fechaSistema", Utils.dateToString(new Date()));
        return values;
    }

    public void deleteAllData() {
        try {
            // A null where clause deletes every row. Errors are logged and swallowed, so the
            // caller is not told when a delete fails.
            ourDatabase.delete("Usuario", null, null);
        } catch (Exception e) {
            log(3, e);
        }
    }

    public long insert(UsuarioBean bean) {
        long dato;
        try {
            ContentValues values = toContentValues(bean);
            // Returns the new row id, or -1 when the insert fails or throws.
            dato = ourDatabase.insert("Usuario", null, values);
        } catch (Exception e) {
            dato = -1;
            log(3, e);
        }
        return dato;
    }

    public long actualizar(UsuarioBean bean) {
        long dato;
        try {
            // Only nombres, telefono and correo are changed; the other columns keep their stored
            // values.
            ContentValues values = new ContentValues();
            values.put("nombres", bean.getNombres());
            values.put("telefono", bean.getTelefono());
            values.put("correo", bean.getCorreo());
            // update returns the number of rows changed, so 0 means no row had this id; -1 is used
            // only when an exception is caught.
            dato = ourDatabase.update("Usuario", values, "id= ?", new String[]{String.valueOf(bean.getId())});
        } catch (Exception e) {
            dato = -1;
            log(3, e);
        }
        return dato;
    }

    public UsuarioBean getUserBean() {
        UsuarioBean usuario = null;
        try {
            // The whole table is read with no filter. toEntity returns null when the table holds
            // zero or more than one row, and null is also returned when the query throws.
            Cursor data = ourDatabase.rawQuery("SELECT * FROM Usuario", null);
            usuario = toEntity(data);
        } catch (Exception e) {
            log(3, e);
        }
        return usuario;
    }

    /** Implementation Method **/

    @Override
    public UsuarioBean toEntity(Cursor data) {
        // Exactly one row is required; for example, two inserts with no deleteAllData between them
        // leave two rows, and the result is null.
        if (data != null) {
            ArrayList<UsuarioBean> lista = toListOfEntities(data);
            if (lista != null) {
                if (lista.size() == 1) {
                    return lista.get(0);
                }
            }
        }
        return null;
    }

    @Override
    public ArrayList<UsuarioBean> toListOfEntities(Cursor data) {
        ArrayList<UsuarioBean> datos = new ArrayList<>();
        if (data != null) {
            // An empty cursor skips the loop and gives an empty list; fechaSistema is written by
            // toContentValues but not read back into the bean.
            for (data.moveToFirst(); !data.isAfterLast(); data.moveToNext()) {
                UsuarioBean datoBean = new UsuarioBean();
                datoBean.setId(data.getLong(data.getColumnIndex("id")));
                datoBean.setPerfilId(data.getLong(data.getColumnIndex("perfilId")));
                datoBean.setNombres(data.getString(data.getColumnIndex("nombres")));
                datoBean.setCorreo(data.getString(data.getColumnIndex("correo")));
                datoBean.setTelefono(data.getString(data.getColumnIndex("telefono")));
                datoBean.setImagen(data.getString(data.getColumnIndex("imagen")));
                datoBean.setUltimoIngreso(data.getString(data.getColumnIndex("ultimoIngreso")));
                datoBean.setEstado(data.getString(data.getColumnIndex("estado")));
                datoBean.setEmpresaId(data.getLong(data.getColumnIndex("empresaId")));
                datoBean.setUrlNoticia(data.getString(data.getColumnIndex("urlNoticia")));
                datos.add(datoBean);
            }
            // Closing here means the cursor passed in is used up after conversion.
            if (!data.isClosed()) data.close();
        }
        return datos;
    }
}
