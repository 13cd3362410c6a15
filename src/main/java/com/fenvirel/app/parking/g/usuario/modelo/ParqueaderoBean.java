/*
 * Holds a zone and passes it between screens as a Parcelable. The map screen reads it through
 * getLatLng and getPoligono, which turn the raw doubles into map types. The outline is stored as
 * rows of two doubles. In the parcel it is written as a point count, with -1 for null, followed by
 * one double array per point. The vehicle rates go into the parcel as a Serializable object.
 */
package com.fenvirel.app.parking.g.usuario.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * A parking zone: where it is, its outline as [latitude, longitude] pairs, its rates and places.
 */
public class ParqueaderoBean implements Parcelable {

    public static final String TAG = "ParqueaderoBean";

    private long id;
    private String nombre;
    private String barrio;
    private String direccion;
    private String horarios;
    private String imagen;
    private String disponibilidad;
    private String distancia;
    private double latitud;
    private double longitud;
    private double[][] poligono;
    private VehiculoParqueaderoBean vehiculo;
    /**
     * Although the field is marked transient, the parcel still carries it as one byte, so it
     * survives being passed between screens.
     */
    private transient boolean imageLoaded;

    /**
     * Reads in the same order as writeToParcel, so the two methods must change together.
     */
    protected ParqueaderoBean(Parcel in) {
        id = in.readLong();
        nombre = in.readString();
        barrio = in.readString();
        direccion = in.readString();
        horarios = in.readString();
        imagen = in.readString();
        disponibilidad = in.readString();
        distancia = in.readString();
        latitud = in.readDouble();
        longitud = in.readDouble();
        int puntos = in.readInt();
        // A count of -1 restores a null outline and 0 gives an empty array. For example, a
        // triangle arrives as 3 followed by three two-element arrays.
        poligono = puntos < 0 ? null : new double[puntos][];
        for (int i = 0; i < puntos; i++) {
            poligono[i] = in.createDoubleArray();
        }
        // Restored by Java deserialisation, so VehiculoParqueaderoBean and TarifaBean must stay
        // Serializable.
        vehiculo = (VehiculoParqueaderoBean) in.readSerializable();
        imageLoaded = in.readByte() != 0;
    }

    public static final Creator<ParqueaderoBean> CREATOR = new Creator<ParqueaderoBean>() {
        @Override
        public ParqueaderoBean createFromParcel(Parcel in) {
            return new ParqueaderoBean(in);
        }

        @Override
        public ParqueaderoBean[] newArray(int size) {
            return new ParqueaderoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(nombre);
        dest.writeString(barrio);
        dest.writeString(direccion);
        dest.writeString(horarios);
        dest.writeString(imagen);
        dest.writeString(disponibilidad);
        dest.writeString(distancia);
        dest.writeDouble(latitud);
        dest.writeDouble(longitud);
        // -1 marks a null outline so the reader can tell it apart from an empty one.
        dest.writeInt(poligono == null ? -1 : poligono.length);
        if (poligono != null) {
            for (double[] punto : poligono) {
                // writeDoubleArray writes each point's length before its values, which matches
                // createDoubleArray on the reading side.
                dest.writeDoubleArray(punto);
            }
        }
        dest.writeSerializable(vehiculo);
        dest.writeByte((byte) (imageLoaded ? 1 : 0));
    }

    public String getNombre() { return nombre; }
    public String getBarrio() { return barrio; }
    public String getDireccion() { return direccion; }
    public String getHorarios() { return horarios; }
    public String getImagen() { return imagen; }
    public String getDisponibilidad() { return disponibilidad; }
    public String getDistancia() { return distancia; }
    public void setDistancia(String distancia) { this.distancia = distancia; }
    public VehiculoParqueaderoBean getVehiculo() { return vehiculo; }
    public boolean isImageLoaded() { return imageLoaded; }
    public void setImageLoaded(boolean imageLoaded) { this.imageLoaded = imageLoaded; }

    /**
     * Builds a new LatLng on each call from the stored latitude and longitude.
     */
    public LatLng getLatLng() {
        return new LatLng(latitud, longitud);
    }

    /**
     * The outline's points in order; empty when the zone has none.
     */
    public ArrayList<LatLng> getPoligono() {
        // Each row's first value is taken as the latitude and its second as the longitude, so
        // every row needs at least two values. For example, {4.6, -74.1} becomes LatLng(4.6,
        // -74.1).
        ArrayList<LatLng> puntos = new ArrayList<>();
        if (poligono != null) {
            for (double[] punto : poligono) {
                puntos.add(new LatLng(punto[0], punto[1]));
            }
        }
        return puntos;
    }
}
