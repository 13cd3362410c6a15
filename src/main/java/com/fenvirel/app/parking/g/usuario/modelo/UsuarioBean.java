/*
 * Holds the user's profile in mutable form. The success flag and message come from
 * RespuestaBaseBean, so one server answer both reports the outcome and carries the user. Only the
 * profile fields have setters, which lets code fill a bean field by field without a server answer.
 */
package com.fenvirel.app.parking.g.usuario.modelo;

/**
 * The signed-in user, as the server sends it and as the Usuario table stores it.
 */
public class UsuarioBean extends RespuestaBaseBean {

    private long id;
    private long perfilId;
    private String nombres;
    private String correo;
    private String telefono;
    private String imagen;
    /**
     * Kept as the text received, and nothing here parses it.
     */
    private String ultimoIngreso;
    private String estado;
    private long empresaId;
    /**
     * Read by the news screen, which loads nothing when this is null.
     */
    private String urlNoticia;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public long getPerfilId() { return perfilId; }
    public void setPerfilId(long perfilId) { this.perfilId = perfilId; }
    public String getNombres() { return nombres; }
    public void setNombres(String nombres) { this.nombres = nombres; }
    public String getCorreo() { return correo; }
    public void setCorreo(String correo) { this.correo = correo; }
    public String getTelefono() { return telefono; }
    public void setTelefono(String telefono) { this.telefono = telefono; }
    public String getImagen() { return imagen; }
    public void setImagen(String imagen) { this.imagen = imagen; }
    public String getUltimoIngreso() { return ultimoIngreso; }
    public void setUltimoIngreso(String ultimoIngreso) { this.ultimoIngreso = ultimoIngreso; }
    public String getEstado() { return estado; }
    public void setEstado(String estado) { this.estado = estado; }
    public long getEmpresaId() { return empresaId; }
    public void setEmpresaId(long empresaId) { this.empresaId = empresaId; }
    public String getUrlNoticia() { return urlNoticia; }
    public void setUrlNoticia(String urlNoticia) { this.urlNoticia = urlNoticia; }
}
