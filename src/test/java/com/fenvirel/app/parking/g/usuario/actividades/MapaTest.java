/*
 * Robolectric tests for the map screen, the zone list, the zone detail and the single-zone map,
 * all checked against the server's two zones, Zona Centro and Zona Chapinero. setUp runs
 * Anfitrion.preparar and then entrar before each test. Each test builds its activity, waits with
 * esperar until the asynchronous zone load shows up, and then asserts on the GoogleMap's markers,
 * polygons, polylines and camera. ubicar feeds GPS fixes in through LocalizacionService and the
 * LocationManager shadow. The position the screens use is then read from the static
 * LocalizacionService.mCurrentLocation, so a fix given earlier in a test still applies to its
 * later steps.
 */
package com.fenvirel.app.parking.g.usuario.actividades;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvirel.app.parking.g.usuario.Anfitrion;
import com.fenvirel.app.parking.g.usuario.AnfitrionCuentas;
import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.modelo.ParqueaderoBean;
import com.fenvirel.app.parking.g.usuario.servicio.LocalizacionService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.fenvirel.app.parking.g.usuario.Anfitrion.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * AnfitrionCuentas is installed as a Robolectric shadow. All four test classes here use the same
 * configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnfitrionCuentas.class)
public class MapaTest {

    /** About 220 m north of Zona Centro and 5.6 km from Zona Chapinero. */
    private static final double LAT = 4.6001, LNG = -74.0758;

    @Before
    public void setUp() throws Exception {
        Anfitrion.preparar();
        Anfitrion.entrar();
    }

    /**
     * Builds a GPS-provider fix at the given coordinates. setTime gives it the current wall-clock
     * time instead of a zero timestamp.
     */
    private static Location fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** A fix from the device's GPS, through the location service. */
    private static void ubicar(double lat, double lng) {
        // The service is created before the fix is simulated so that it is already registered with
        // the LocationManager when simulateLocation delivers the fix.
        Robolectric.buildService(LocalizacionService.class).create();
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).simulateLocation(fix(lat, lng));
        // esperar is called with a condition that is true at once. Callers assert right after
        // ubicar returns and rely on this call having been made.
        esperar(() -> true);
    }

    private static GoogleMap mapa(android.app.Activity activity) {
        // getMap returns the map synchronously from the MapView found by id, so a test can assert
        // on it without a ready callback.
        return ((MapView) activity.findViewById(R.id.mapview)).getMap();
    }

    /**
     * Scans the markers in order and returns the first one whose title matches. titulo must not be
     * null, because equals is called on it.
     */
    private static Marker marcador(GoogleMap mapa, String titulo) {
        for (Marker m : mapa.getMarkers()) {
            if (titulo.equals(m.getTitle())) {
                return m;
            }
        }
        // A missing title fails the test with a message naming the marker, instead of a later
        // NullPointerException.
        throw new AssertionError("no marker " + titulo);
    }

    @Test
    public void elMapaMuestraZonasYUbicacionYAjustaLaCamara() {
        MapaActivity activity = Robolectric.buildActivity(MapaActivity.class).setup().get();
        GoogleMap mapa = mapa(activity);
        // Each zone adds one marker and one polygon, so two markers means both zones are drawn.
        // The first zone's outline has four vertices.
        esperar(() -> mapa.getMarkers().size() == 2);
        assertEquals(2, mapa.getPolygons().size());
        assertEquals(4, mapa.getPolygons().get(0).getPoints().size());
        int hora = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The night map style is expected from 18:00 through 05:59. At hour 19 or hour 3 a style
        // must be set; at hour 12 it must be null.
        assertEquals(hora >= 18 || hora <= 5, mapa.getMapStyle() != null);

        ubicar(LAT, LNG);
        assertEquals(LAT, LocalizacionService.mCurrentLocation.getLatitude(), 0);
        assertEquals(3, mapa.getMarkers().size());
        // Markers come back in the order they were added: the two zones first, then the user's own
        // position with the estoyaqui icon at index 2.
        Marker yo = mapa.getMarkers().get(2);
        assertEquals(new LatLng(LAT, LNG), yo.getPosition());
        assertEquals(R.drawable.estoyaqui, yo.getIcon().getResourceId());
        // Zona Chapinero (4.6486, -74.0628) is the north-east corner, Zona Centro (4.5981) the south, the fix the west.
        LatLng centro = mapa.getCameraPosition().target;
        // Camera target is the centre of the bounds around all three points: (4.5981 + 4.6486) / 2
        // = 4.62335 and (-74.0758 + -74.0628) / 2 = -74.0693.
        assertEquals((4.5981 + 4.6486) / 2, centro.latitude, 1e-9);
        assertEquals((-74.0758 + -74.0628) / 2, centro.longitude, 1e-9);

        // The my-location button centres the camera on the last fix at zoom 15.
        activity.findViewById(R.id.myLocation).performClick();
        assertEquals(new LatLng(LAT, LNG), mapa.getCameraPosition().target);
        assertEquals(15, mapa.getCameraPosition().zoom, 0);

        // Own marker not followed: a new fix leaves it; followed (tapped), it glides to the fix.
        ubicar(LAT + 0.001, LNG);
        assertEquals(new LatLng(LAT, LNG), yo.getPosition());
        mapa.clickMarker(yo);
        ubicar(LAT + 0.002, LNG);
        // Clicking the marker starts following it. The marker then moves to the new fix by
        // animation, so two seconds of clock time are advanced before its latitude is checked.
        avanzar(java.time.Duration.ofSeconds(2));
        assertEquals(LAT + 0.002, yo.getPosition().latitude, 1e-9);
    }

    @Test
    public void tocarUnaZonaTrazaLaRutaYSuVentanaAbreElDetalle() {
        MapaActivity activity = Robolectric.buildActivity(MapaActivity.class).setup().get();
        GoogleMap mapa = mapa(activity);
        esperar(() -> mapa.getMarkers().size() == 2);
        ubicar(LAT, LNG);

        Marker centro = marcador(mapa, "Zona Centro");
        // Clicking a zone marker opens its custom info window, whose title view shows the zone
        // name, and starts the route request.
        mapa.clickMarker(centro);
        assertEquals("Zona Centro", ((TextView) mapa.getInfoWindowView().findViewById(R.id.tituloMarker)).getText().toString());
        esperar(() -> !mapa.getPolylines().isEmpty());
        List<LatLng> ruta = mapa.getPolylines().get(0).getPoints();
        // The route has exactly two points: the user's fix first, then the zone marker's position.
        // The 1e-5 degree tolerance is about one metre.
        assertEquals(2, ruta.size());
        assertEquals(LAT, ruta.get(0).latitude, 1e-5);
        assertEquals(LNG, ruta.get(0).longitude, 1e-5);
        assertEquals(4.5981, ruta.get(1).latitude, 1e-5);
        assertEquals(-74.0758, ruta.get(1).longitude, 1e-5);

        // Clicking the info window starts the detail screen and passes the zone as a
        // ParqueaderoBean parcelable under ParqueaderoBean.TAG.
        mapa.clickInfoWindow(centro);
        Intent detalle = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetalleParqueaderoActivity.class.getName(), detalle.getComponent().getClassName());
        assertEquals("Zona Centro", detalle.<ParqueaderoBean>getParcelableExtra(ParqueaderoBean.TAG).getNombre());
    }

    @Test
    public void unaUbicacionAntesDelMapaNoFallaYVolverNoRepiteZonasNiDejaLaCarga() {
        List<Runnable> consultas = new ArrayList<>();
        // Every AsyncTask runnable is queued in consultas instead of running, so the test decides
        // when each zone query runs and can leave one pending.
        ShadowPausedAsyncTask.overrideExecutor(consultas::add);
        ActivityController<MapaActivity> pantalla = Robolectric.buildActivity(MapaActivity.class).create();
        GoogleMap mapa = mapa(pantalla.get());
        // The fix arrives after create but before start, when the map has no zones drawn yet. This
        // part of the test passes as long as the call does not throw.
        pantalla.get().onLocationChanged(fix(LAT, LNG));
        pantalla.start().postCreate(null).resume().visible();
        // The first queued query is the initial zone load. Running it fills the map with the two
        // zones.
        consultas.remove(0).run();
        esperar(() -> mapa.getMarkers().size() == 2);

        // Back from a zone's details: the zones are fetched again and replace the drawn ones.
        pantalla.pause().stop().restart().resume();
        // Restarting the screen queues a new zone query. Running it must replace the drawn zones,
        // so there are still 2 markers and 2 polygons, not 4.
        consultas.remove(0).run();
        // The loading dialog closes once the zone results are drawn.
        esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, mapa.getMarkers().size());
        assertEquals(2, mapa.getPolygons().size());

        pantalla.pause().stop().restart().resume();
        // The third restart's query is never run, so its loading dialog stays open until destroy,
        // and destroy must dismiss it.
        Dialog cargando = ShadowDialog.getLatestDialog();
        assertTrue(cargando.isShowing());
        pantalla.pause().stop().destroy();
        assertFalse(cargando.isShowing());
    }

    private static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    @Test
    public void laListaDeZonasMuestraDistanciasDetalleYMapaDeLaZona() {
        // The fix comes before the list is built so that each row can show its distance from it.
        ubicar(LAT, LNG);
        ZonaParqueoActivity zonas = Robolectric.buildActivity(ZonaParqueoActivity.class).setup().get();
        // Waits until both rows exist and the second row's distance text has been filled in.
        esperar(() -> lista(zonas, R.id.listaParqueadero).getChildCount() == 2 && texto(lista(zonas, R.id.listaParqueadero).getChildAt(1), R.id.txtDistancia).length() > 0);
        RecyclerView lista = lista(zonas, R.id.listaParqueadero);
        assertEquals(View.GONE, zonas.findViewById(R.id.imgEmpty).getVisibility());
        View centro = lista.getChildAt(0);
        assertEquals("Zona Centro", texto(centro, R.id.txtNombreParqueadero));
        assertEquals("25 disponibles", texto(centro, R.id.txtDisponibilidad));
        // The fix is 4.6001 − 4.5981 = 0.002 degrees of latitude north of Zona Centro, about 222
        // m. The pattern accepts 210 to 229 m.
        assertTrue(texto(centro, R.id.txtDistancia), texto(centro, R.id.txtDistancia).matches("2[12][0-9] m"));
        // Zona Chapinero is about 5.6 km away. The distance is shown in kilometres with one
        // decimal and a dot separator.
        assertTrue(texto(lista.getChildAt(1), R.id.txtDistancia), texto(lista.getChildAt(1), R.id.txtDistancia).matches("5\\.[5-7] Km"));

        centro.findViewById(R.id.layoutPadre).performClick();
        DetalleParqueaderoActivity detalle = siguiente(zonas);
        assertEquals("Calle 11 # 5-20", texto(detalle.getWindow().getDecorView(), R.id.txtDireccion));
        // Amounts are formatted with a dollar sign, a space and a dot as the thousands separator,
        // for example 2000 becomes $ 2.000.
        assertEquals("$ 100", texto(detalle.getWindow().getDecorView(), R.id.txtValorMinutoCarro));
        assertEquals("$ 2.000", texto(detalle.getWindow().getDecorView(), R.id.txtValorHoraMoto));
        assertEquals("$ 3.000", texto(detalle.getWindow().getDecorView(), R.id.txtValorTarifaBicicleta));
        assertEquals("Lunes a sábado 6:00 - 22:00", texto(detalle.getWindow().getDecorView(), R.id.txtHorario));
        assertEquals(View.VISIBLE, detalle.findViewById(R.id.imgBotonMapa).getVisibility());
        detalle.findViewById(R.id.imgBotonMapa).performClick();
        assertEquals("Zona Centro", shadowOf(detalle).getNextStartedActivity()
                .<ParqueaderoBean>getParcelableExtra(ParqueaderoBean.TAG).getNombre());

        // The map button on the second row opens the single-zone map for Zona Chapinero only. It
        // shows one marker and one polygon, with the camera centred on the zone's point.
        lista.getChildAt(1).findViewById(R.id.imgBotonMapa).performClick();
        ZonaParqueoMapaActivity mapaZona = siguiente(zonas);
        GoogleMap mapa = mapa(mapaZona);
        esperar(() -> !mapa.getMarkers().isEmpty());
        assertEquals("Zona Chapinero", mapa.getMarkers().get(0).getTitle());
        assertEquals(1, mapa.getPolygons().size());
        assertEquals(new LatLng(4.6486, -74.0628), mapa.getCameraPosition().target);
    }

    @Test
    public void sinZonasSeVeLaImagenVacia() {
        // commit writes the port synchronously, so the activity reads 9 when it starts. The test
        // expects no zones in reply, so the empty image shows and the list is hidden.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("puerto", "9").commit();
        ZonaParqueoActivity zonas = Robolectric.buildActivity(ZonaParqueoActivity.class).setup().get();
        esperar(() -> zonas.findViewById(R.id.imgEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, zonas.findViewById(R.id.listaParqueadero).getVisibility());
    }
}
