/*
 * Stand-in for Google Maps (Google Play services), which cannot run here: keeps what the app
 * gives it and draws nothing. Only the members that the app calls, plus the host's part
 * (marked), which plays a person's taps and lets a run see the map.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** Keeps the markers, polygons, polylines, camera, style and listeners it is given. */
public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final View vista;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> marcadores = new ArrayList<>();
    private final List<Polygon> poligonos = new ArrayList<>();
    private final List<Polyline> lineas = new ArrayList<>();
    private CameraPosition camara = new CameraPosition.Builder().build();
    private MapStyleOptions estilo;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private View ventanaInfo;

    GoogleMap(View vista) {
        this.vista = vista;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean setMapStyle(MapStyleOptions style) {
        estilo = style;
        return true;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marcador = new Marker(this, options);
        marcadores.add(marcador);
        return marcador;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon poligono = new Polygon(this, options);
        poligonos.add(poligono);
        return poligono;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline linea = new Polyline(this, options);
        lineas.add(linea);
        return linea;
    }

    public void moveCamera(CameraUpdate update) {
        camara = update.aplicar(vista.getWidth(), vista.getHeight());
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camara;
    }

    public void quitar(Object elemento) {
        marcadores.remove(elemento);
        poligonos.remove(elemento);
        lineas.remove(elemento);
    }

    /** Builds the marker's info window through the adapter, as the real map does when it shows one. */
    public void mostrarVentanaInfo(Marker marcador) {
        ventanaInfo = null;
        if (infoWindowAdapter != null) {
            ventanaInfo = infoWindowAdapter.getInfoWindow(marcador);
            if (ventanaInfo == null) {
                ventanaInfo = infoWindowAdapter.getInfoContents(marcador);
            }
        }
    }

    /** Host's part: a tap on a marker; unless the listener consumes it, its info window opens. */
    public void clickMarker(Marker marcador) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marcador)) {
            marcador.showInfoWindow();
        }
    }

    /** Host's part: a tap on a marker's info window. */
    public void clickInfoWindow(Marker marcador) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marcador);
        }
    }

    /** Host's part: what the map holds. */
    public List<Marker> getMarkers() {
        return marcadores;
    }

    public List<Polygon> getPolygons() {
        return poligonos;
    }

    public List<Polyline> getPolylines() {
        return lineas;
    }

    public MapStyleOptions getMapStyle() {
        return estilo;
    }

    public View getInfoWindowView() {
        return ventanaInfo;
    }
}
