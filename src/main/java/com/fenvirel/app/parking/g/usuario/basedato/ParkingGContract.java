/*
 * Holds the column names for the Usuario and Notificacion tables that ParkingGBaseDato creates.
 * Both table interfaces inherit _id, fechaSistema and eliminado from BaseColumn.
 */
package com.fenvirel.app.parking.g.usuario.basedato;

public class ParkingGContract {

    public interface BaseColumn {

        String ID = "_id";
        String FECHA_SISTEMA = "fechaSistema";
        String ELIMINADO = "eliminado";
    }

    /**
     * Clase contrato entre la clase UsuarioBean y la tabla Usuario
     */
    public interface UsuarioBeanColumn extends BaseColumn{
        /**
         * This user identifier is stored in column "id", distinct from the "_id" row key inherited
         * from BaseColumn.
         */
        String USER_ID = "id";
        String PERFIL_ID = "perfilId";
        String NOMBRES = "nombres";
        String CORREO = "correo";
        String TELEFONO = "telefono";
        String IMAGEN = "imagen";
        String ULTIMO_INGRESO = "ultimoIngreso";
        String ESTADO = "estado";
        String EMPRESA_ID = "empresaId";
        String NOTICIA = "urlNoticia";
    }


    public interface NotificacionBeanColumn extends BaseColumn {
        /**
         * In notifications the owning user is stored in column "usuarioId".
         */
        String USER_ID = "usuarioId";
        String TITULO = "titulo";
        String MENSAJE = "mensaje";
        String MENSAJE_INTERNO = "mensajeInterno";
        String USUARIO = "usuario";
        String FECHA = "fecha";
     }


}
