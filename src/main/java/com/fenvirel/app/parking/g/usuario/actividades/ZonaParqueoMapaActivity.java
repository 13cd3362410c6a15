/*
 * Reads the zone from the intent, creates the embedded MapView and asks for the map
 * asynchronously. Once the map is ready, it draws the zone's marker and outline and moves the
 * camera onto it. MapView does not follow the activity's lifecycle by itself, so each lifecycle
 * callback below is passed on to it.
 */
package com.fenvirel.app.parking.g.usuario.actividades;

import android.os.Bundle;

import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.modelo.ParqueaderoBean;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

/**
 * One zone (the ParqueaderoBean extra) on a map: its marker and outline, the camera on it.
 */
public class ZonaParqueoMapaActivity extends BaseActionBarActivity implements OnMapReadyCallback {

    private MapView mMapView;
    private ParqueaderoBean parqueaderoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zona_parqueo_mapa);
        configurarActionBarHomeButtonEnable();

        // This is null when the intent lacks the extra, and onMapReady then leaves the map empty.
        parqueaderoBean = getIntent().getParcelableExtra(ParqueaderoBean.TAG);
        mMapView = findViewById(R.id.mapview);
        // The saved bundle is handed to the map view so it can restore its own state.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap mapa) {
        // Without a zone there is nothing to draw, so the map stays at its default view.
        if (parqueaderoBean == null) {
            return;
        }
        mapa.getUiSettings().setZoomControlsEnabled(true);
        mapa.addMarker(new MarkerOptions().position(parqueaderoBean.getLatLng())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bahia_detected))
                .title(parqueaderoBean.getNombre()));
        // getPoligono returns an empty list when the zone has no outline, so the polygon then has
        // no points.
        mapa.addPolygon(new PolygonOptions().addAll(parqueaderoBean.getPoligono())
                .strokeColor(getResources().getColor(R.color.goldtrans))
                .fillColor(getResources().getColor(R.color.goldtrans))
                .strokeWidth(2));
        // Centres the camera at zoom level 17 on the same point as the marker.
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(parqueaderoBean.getLatLng(), 17));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        // The map view is torn down before the activity's own teardown.
        mMapView.onDestroy();
        super.onDestroy();
    }
}
