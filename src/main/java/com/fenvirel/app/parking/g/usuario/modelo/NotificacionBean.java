/*
 * Holds a notification's fields and travels between components as a Parcelable. CREATOR is the
 * field Android looks up to rebuild the bean from a parcel. The bean has no logic beyond plain
 * getters and setters.
 */
package com.fenvirel.app.parking.g.usuario.modelo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notification for one user, as the server and MQTT send it and the Notificacion table stores it.
 */
public class NotificacionBean implements Parcelable {

    public static final String TAG = "NotificacionBean";

    private long id;
    private long usuarioId;
    private String titulo;
    private String mensaje;
    private String mensajeInterno;
    private String usuario;
    private String fecha;

    /**
     * An empty constructor for code that fills the bean through its setters.
     */
    public NotificacionBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, two longs and then five
     * strings, because a parcel is read back by position. A new field must be added at the same
     * position in both methods.
     */
    protected NotificacionBean(Parcel in) {
        id = in.readLong();
        usuarioId = in.readLong();
        titulo = in.readString();
        mensaje = in.readString();
        mensajeInterno = in.readString();
        usuario = in.readString();
        fecha = in.readString();
    }

    public static final Creator<NotificacionBean> CREATOR = new Creator<NotificacionBean>() {
        @Override
        public NotificacionBean createFromParcel(Parcel in) {
            return new NotificacionBean(in);
        }

        @Override
        public NotificacionBean[] newArray(int size) {
            // The array factory that Parcel uses when it unparcels arrays of this type.
            return new NotificacionBean[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are allowed, because writeString and readString carry null through.
        dest.writeLong(id);
        dest.writeLong(usuarioId);
        dest.writeString(titulo);
        dest.writeString(mensaje);
        dest.writeString(mensajeInterno);
        dest.writeString(usuario);
        dest.writeString(fecha);
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public long getUsuarioId() { return usuarioId; }
    public void setUsuarioId(long usuarioId) { this.usuarioId = usuarioId; }
    public String getTitulo() { return titulo; }
    public void setTitulo(String titulo) { this.titulo = titulo; }
    public String getMensaje() { return mensaje; }
    public void setMensaje(String mensaje) { this.mensaje = mensaje; }
    public String getMensajeInterno() { return mensajeInterno; }
    public void setMensajeInterno(String mensajeInterno) { this.mensajeInterno = mensajeInterno; }
    public String getUsuario() { return usuario; }
    public void setUsuario(String usuario) { this.usuario = usuario; }
    public String getFecha() { return fecha; }
    public void setFecha(String fecha) { this.fecha = fecha; }
}
