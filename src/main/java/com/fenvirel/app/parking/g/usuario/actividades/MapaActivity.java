/*
 * Shows the user's parking zones on a Google map together with the device's position, and draws a
 * driving route to a tapped parking marker. onStart fetches the zones in the background. They are
 * drawn either when the fetch ends or in onMapReady, whichever comes later, since both need the
 * map and the data. Location fixes place the user's own marker, and the camera fits all gathered
 * points once both the marker and the zones exist. Tapping a parking marker requests directions,
 * decodes the returned polyline and draws it. The info window shows the zone's name and photo, and
 * tapping it opens the detail screen.
 */
package com.fenvirel.app.parking.g.usuario.actividades;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.listener.LatLngInterpolator;
import com.fenvirel.app.parking.g.usuario.modelo.ParqueaderoBean;
import com.fenvirel.app.parking.g.usuario.servicio.LocalizacionService;
import com.fenvirel.app.parking.g.usuario.sync.NetworkUtilities;
import com.fenvirel.app.parking.g.usuario.utils.MarkerAnimation;
import com.fenvirel.app.parking.g.usuario.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class MapaActivity extends BaseActionBarActivity implements OnMapReadyCallback{
    private MapView             mMapView;
    private LinearLayout        layoutPadre;
    private Marker              myMarker;
    private GoogleMap           mapa;
    /**
     * Hash code of the user's own marker, used to tell it apart in click and info-window handling;
     * it stays 0 until the first location fix.
     */
    private int                 myHasCode       = 0;
    /**
     * Hash code of the last parking marker a route was requested for, so repeated taps on the same
     * marker send no new request.
     */
    private int                 hasCodeMarker   = 0;

    /**
     * Flipped by each tap on the user's own marker. While it is true, location updates animate the
     * marker to the new fix.
     */
    private boolean             marcadorSeleccionado    = false;
    /**
     * centrarMapaConPuntos only moves the camera when both this flag and swMiUbicacion are true.
     */
    private boolean             swParqueaderosPintados  = false;
    private boolean             swMiUbicacion           = false;

    /**
     * Links each drawn parking marker to its bean for the info window and the detail screen; it is
     * cleared and refilled on each redraw.
     */
    private HashMap<Marker,ParqueaderoBean> mapaParqueadero;
    private Polyline        line1;
    private ArrayList<Polygon> zonas = new ArrayList<>();
    private GetParqueaderoToServer tareaZonas;
    private ArrayList<ParqueaderoBean> datos;
    /**
     * Created in onMapReady; it gathers parking positions and the first own-location fix. It is
     * never reset, so points from earlier fetches remain in it.
     */
    private LatLngBounds.Builder latLngBounds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapa);

        configurarActionBarHomeButtonEnable();

        mapaParqueadero         = new HashMap<>();
        layoutPadre             = findViewById(R.id.layoutPadre);
        mMapView                = findViewById(R.id.mapview);

        if (mMapView != null) {
            // MapView needs the activity lifecycle forwarded to it; the overrides below pass on
            // resume, pause, state saving, low memory and destroy.
            mMapView.onCreate(savedInstanceState);
            mMapView.getMapAsync(this);
        }

        Button btnMyLocation = findViewById(R.id.myLocation);
        if (btnMyLocation != null){
            btnMyLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the location stored by LocalizacionService, so the button works even
                    // before this screen has received a fix of its own.
                    Location currentLocation = LocalizacionService.mCurrentLocation;
                    if (currentLocation != null ){
                        LatLng ubicacionActual = new LatLng(currentLocation.getLatitude(),currentLocation.getLongitude());
                        CameraPosition cameraPosition = new CameraPosition.Builder().target(ubicacionActual).zoom(15).build();
                        mapa.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }else{
                        Toast.makeText(mContext,"Esperando ubicación...",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Zones are fetched again each time the activity starts; the new list replaces the drawn one.
        tareaZonas = new GetParqueaderoToServer();
        tareaZonas.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return false;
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
        swParqueaderosPintados  = false;
        swMiUbicacion           = false;
        if (line1 != null) {
            line1.getPoints().clear();
            line1.remove();
            line1 = null;
        }
        // A zone fetch still running must not leave its progress dialog on a destroyed screen.
        if (tareaZonas != null && tareaZonas.pDialog != null && tareaZonas.pDialog.isShowing()) {
            tareaZonas.pDialog.dismiss();
        }
        mMapView.onDestroy();
        super.onDestroy();
    }

    /*MAPA*/

    @Override
    public void onMapReady(GoogleMap googleMap) {
        latLngBounds    = new LatLngBounds.Builder();
        mapa            = googleMap;
        mapa.getUiSettings().setZoomControlsEnabled(true);
        mapa.getUiSettings().setMapToolbarEnabled(false);
        try {

            // The night style is used from 18 to 23 and from 0 to 5, so at hour 4 the map is dark
            // and at hour 6 it keeps the default style.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

            if (hour >= 18 && hour <= 23 || hour >= 00 && hour <= 5) {
                mapa.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle_night));
            }
        } catch (Resources.NotFoundException ex) {
            log(Log.DEBUG,ex);
        }
        mapa.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                onMarkerClic(marker);
                // Returning false keeps the map's default tap behaviour, which centres the marker
                // and opens its info window.
                return false;
            }
        });

        mapa.setInfoWindowAdapter(new MyInfoWindowAdapter());
        mapa.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                OnInfoWindowClick(marker);
            }
        });
        // Zones that arrived before the map was ready are drawn now.
        if (datos != null) {
            pintarParqueaderos();
        }
    }

    /**
     * Opens the detail screen with the tapped zone's bean and estadoBotonMapa set to false. A
     * marker with no bean in the map, such as the user's own, gets an error snackbar instead.
     */
    private void OnInfoWindowClick(Marker marker) {
        if (mapaParqueadero != null){
            ParqueaderoBean parqueaderoBean = mapaParqueadero.get(marker);
            if (parqueaderoBean != null) {
                Intent intent = new Intent(mContext,DetalleParqueaderoActivity.class);
                intent.putExtra(ParqueaderoBean.TAG, parqueaderoBean);
                intent.putExtra("estadoBotonMapa",false);
                startActivity(intent);
            }else{
                Snackbar.make(layoutPadre,getText(R.string.str_error_capturando_datos_parqueadero),Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A tap on the user's own marker toggles marcadorSeleccionado and swaps its icon. Toggling it
     * off also recentres at zoom 15. A tap on a different parking marker than the last one removes
     * the current route and requests a new one from the user's marker, if it exists yet.
     */
    private void onMarkerClic(Marker click) {
        if (click != null){
            if ( click.hashCode() == myHasCode){
                marcadorSeleccionado = !marcadorSeleccionado;
                if (!marcadorSeleccionado){

                    LatLng posicion = click.getPosition();
                    BitmapDescriptor iconoMe = BitmapDescriptorFactory.fromResource(R.drawable.estoyaqui_d);
                    myMarker.setIcon(iconoMe);

                    CameraPosition cameraPosition = new CameraPosition.Builder().target(posicion).zoom(15).build();
                    mapa.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }else{
                    BitmapDescriptor iconoMe = BitmapDescriptorFactory.fromResource(R.drawable.estoyaqui);
                    myMarker.setIcon(iconoMe);
                }

            }else if (click.hashCode() != hasCodeMarker){
                hasCodeMarker = click.hashCode();
                if (line1 != null) {
                    line1.getPoints().clear();
                    line1.remove();
                    line1 = null;
                }

                if (line1 == null || !line1.isVisible()){
                    if (myMarker != null && click != null){
                        pintarRutaSugerida(myMarker.getPosition(), click.getPosition());
                    }
                }

            }
        }
    }

    private void pintarParqueaderos() {
        LatLng puntos;
        // The zones drawn by an earlier fetch are removed first, so a refresh does not stack them.
        for (Marker marcador : mapaParqueadero.keySet()) {
            marcador.remove();
        }
        mapaParqueadero.clear();
        for (Polygon zona : zonas) {
            zona.remove();
        }
        zonas.clear();
        // Each zone is drawn inside its own try, so one bad entry does not stop the rest; entries
        // without a position add nothing to the bounds.
        for (ParqueaderoBean parqueaderoBean:datos){
            try {
                puntos = pintarParqueadero(parqueaderoBean);
                if (latLngBounds != null) {
                    if (puntos != null){
                        latLngBounds.include(puntos);
                    }
                }
            }catch(Exception e){
                log(Log.DEBUG,e);
            }
        }
        // Set even for an empty list, so the camera can still fit the user's position alone.
        swParqueaderosPintados = true;
        centrarMapaConPuntos();
    }
    /**
     * Returns the zone's position, or null when the bean has none; the polygon is drawn only after
     * its marker has been placed.
     */
    private LatLng pintarParqueadero(ParqueaderoBean parqueaderoBean) {
        LatLng posicion = null;
        try {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.bahia_detected);
            if (icon != null) {
                posicion = parqueaderoBean.getLatLng();
                if (posicion != null) {
                    Marker parqueadero = mapa.addMarker(new MarkerOptions().
                            position(posicion).
                            icon(icon).title(parqueaderoBean.getNombre()));
                    if (mapaParqueadero != null) {
                        mapaParqueadero.put(parqueadero, parqueaderoBean);
                    }
                    pintarZona(parqueaderoBean);
                }
            }
        }catch (Exception e){
            log(Log.DEBUG,e);
        }
        return posicion;
    }
    private void pintarZona(ParqueaderoBean parqueaderoBean) {
        if (mapa != null && parqueaderoBean != null) {
            try {
                ArrayList<LatLng>   puntos  = parqueaderoBean.getPoligono();
                // The same translucent colour is used for border and fill, with a 2-pixel stroke.
                PolygonOptions poligono     = new PolygonOptions().addAll(puntos)
                    .strokeColor(getResources().getColor(R.color.goldtrans))
                    .fillColor(getResources().getColor(R.color.goldtrans))
                    .strokeWidth(2);
                zonas.add(mapa.addPolygon(poligono));
            }catch(Exception e){
                log(Log.DEBUG,e);
            }
        }
    }
    @Override
    protected void onLocationChanged(Location currentLocation) {
        // Fixes that come before the map is ready are skipped; the next one places the marker.
        if (currentLocation != null && mapa != null) {
            LatLng newLocation = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            if (myMarker == null) {
                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.estoyaqui);
                myMarker = mapa.addMarker(new MarkerOptions().position(newLocation).icon(icon));
                myHasCode = myMarker.hashCode();
                swMiUbicacion = true;
                if (mapa != null && latLngBounds != null) {
                    latLngBounds.include(newLocation);
                    centrarMapaConPuntos();
                }
            }else{
                if (marcadorSeleccionado){
                    LatLngInterpolator latLngInterpolator = new LatLngInterpolator.LinearFixed();
                    // Moves the marker smoothly along a straight line from its old position to the
                    // new one instead of jumping.
                    MarkerAnimation.animateMarkerToGB(myMarker, newLocation, latLngInterpolator);
                }
            }
        }
    }
    private void centrarMapaConPuntos() {
        // Fits all gathered points with 50 pixels of padding. If building or applying the bounds
        // throws, it falls back to zoom 17 on the service's current location.
        if (swMiUbicacion && swParqueaderosPintados &&  mapa != null) {
            if (latLngBounds != null) {
                try {
                    mapa.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds.build(), 50));
                } catch (Exception ex) {
                    log(Log.DEBUG,ex);
                    LatLng ubicacionActual = new LatLng(LocalizacionService.mCurrentLocation.getLatitude(),LocalizacionService.mCurrentLocation.getLongitude());
                    mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(ubicacionActual,17));
                }
            }
        }
    }
    public void pintarRutaSugerida(LatLng puntoOrigen, LatLng puntoDestino) {
        String  url = "";
        // The URL is built only with an origin; without one the task runs with an empty URL.
        if ( puntoOrigen != null) {
            url = makeURL(puntoOrigen.latitude, puntoOrigen.longitude,puntoDestino.latitude,puntoDestino.longitude);
        }
        new connectAsyncTask(url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Builds a driving-directions query from two coordinate pairs; for example, 1.5, -2.25 to 3.0,
     * 4.0 gives origin=1.5,-2.25&destination=3.0,4.0. Alternative routes are requested, but
     * drawPath uses only the first.
     */
    public String makeURL (double sourcelat, double sourcelog, double destlat, double destlog ){
        StringBuilder urlString = new StringBuilder();
        urlString.append("http://maps.googleapis.com/maps/api/directions/json");
        urlString.append("?origin=");// from
        urlString.append(Double.toString(sourcelat));
        urlString.append(",");
        urlString.append(Double.toString( sourcelog));
        urlString.append("&destination=");// to
        urlString.append(Double.toString( destlat));
        urlString.append(",");
        urlString.append(Double.toString( destlog));
        urlString.append("&sensor=false&mode=driving&alternatives=true");
        return urlString.toString();
    }
    /**
     * Takes the first route's overview_polyline points string and decodes it into a blue, 4-pixel
     * geodesic line. An empty decode or any parse error shows the no-route snackbar.
     */
    public void drawPath(String  result) {
        try {
            JSONObject json = new JSONObject(result);
            JSONArray routeArray = json.getJSONArray("routes");
            JSONObject routes = routeArray.getJSONObject(0);
            JSONObject overviewPolylines = routes.getJSONObject("overview_polyline");
            String encodedString = overviewPolylines.getString("points");

            List<LatLng> list = decodePoly(encodedString);

            if (list != null && list.size() > 0) {
                // A route requested earlier may have been drawn meanwhile; only the latest stays.
                if (line1 != null) {
                    line1.remove();
                }
                line1 = mapa.addPolyline(new PolylineOptions().width(4).color(Color.BLUE).geodesic(true));
                line1.setPoints(list);
            }else{
                Snackbar.make(layoutPadre,getText(R.string.str_error_sin_ruta),Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Snackbar.make(layoutPadre,getText(R.string.str_error_sin_ruta),Snackbar.LENGTH_LONG).show();
        }
    }
    /**
     * Decodes an encoded polyline. Each character minus 63 gives 5 data bits plus a continuation
     * bit (0x20). Chunks are joined low bits first into one number per coordinate, and each number
     * is a delta added to the running latitude or longitude.
     */
    private List<LatLng> decodePoly(String encoded) {

        List<LatLng >poly    = new ArrayList<>();
        int         index   = 0;
        int         len     = encoded.length();
        int         lat     = 0;
        int         lng     = 0;

        while (index < len) {
            int shift   = 0;
            int result  = 0;
            int b;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);

            // The low bit marks the sign: result 4 gives +2, while result 3 gives ~1, which is -2.
            lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            shift   = 0;
            result  = 0;

            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);

            lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            // Running totals are in hundred-thousandths of a degree, so a total of 3850000 becomes
            // 38.5.
            LatLng p = new LatLng( lat / 100000d, lng / 100000d);
            poly.add(p);
        }
        return poly;
    }

    /*ASYNC*/

    private class connectAsyncTask extends AsyncTask<Void, Void, String > {
        String url = "";
        connectAsyncTask(String urlPass){
            url = urlPass;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Removes the current route as soon as a new request starts, so a stale line is not
            // left during the download.
            if (line1 != null) {
                line1.remove();
            }
        }
        @Override
        protected String doInBackground(Void... params) {
            // Runs the HTTP request off the UI thread; the raw response text goes to
            // onPostExecute.
            return new JSONParser().getJSONFromUrl(url);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null){
                drawPath(result);
            }
        }
    }
    private class GetParqueaderoToServer extends AsyncTask<Void,Void,Void> {

        /**
         * Kept on the task so onDestroy can dismiss it if the fetch is still running.
         */
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(mContext);
            pDialog.setCancelable(false);
            pDialog.setMessage("Cargando...");
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Written on the worker thread; onPostExecute or onMapReady reads it on the UI thread.
            datos = NetworkUtilities.getZonasParqueo(mUsuarioBean);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Before the map is ready, onMapReady draws them.
                if (mapa != null) {
                    pintarParqueaderos();
                }
            }catch(Exception e){
                log(Log.DEBUG, e);
            }
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
    }

    /*INTERNAS*/

    private class JSONParser{

        InputStream is = null;
        JSONObject jObj = null;
        String json = "";

        public JSONParser() {

        }

        /**
         * Sends a POST to the URL and reads the body as UTF-8 lines, each joined with a trailing
         * space. If the request or the read fails, the error is logged and the text read so far,
         * kept in json, is returned.
         */
        public String getJSONFromUrl(String url) {

            // Making HTTP request
            try {
                // defaultHttpClient
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);

                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The reader's buffer holds only 8 characters; line breaks are dropped and
                // replaced by the space appended below.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + " ");
                }
                json = sb.toString();
                is.close();
            } catch (Exception e) {
                Utils.log(TAG, e);
            }

            return json;

        }
    }
    private class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        public MyInfoWindowAdapter()
        {

        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null here keeps the map's default window frame, with its body supplied by
            // getInfoContents.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // The user's own marker gets null, so the map falls back to its default contents.
            if (marker.hashCode() == myHasCode){
                return null;
            }

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.info_window_adapter, null);
            TextView        tituloMarker    = v.findViewById(R.id.tituloMarker);
            ImageView       imgFoto         = v.findViewById(R.id.imgFoto);
            if (mapaParqueadero != null){
                ParqueaderoBean parqueaderoBean = mapaParqueadero.get(marker);
                if (parqueaderoBean != null){
                    tituloMarker.setText(parqueaderoBean.getNombre());
                    // An info window is drawn once as a still image, so the first display passes a
                    // callback that reopens it when the photo arrives. That reopening calls this
                    // method again, but the flag is now true, so no callback is passed and the
                    // cycle ends.
                    if (parqueaderoBean.isImageLoaded()){
                            Picasso.with(mContext)
                            .load(parqueaderoBean.getImagen())
                            .placeholder(R.drawable.ic_imagen_foto_vehiculo_cargando)
                            .error(R.drawable.ic_imagen_foto_vehiculo_error)
                            .resize(200,200)
                            .into(imgFoto);
                    }else{
                        parqueaderoBean.setImageLoaded(true);
                        mapaParqueadero.put(marker,parqueaderoBean);
                        Picasso.with(mContext)
                                .load(parqueaderoBean.getImagen())
                                .placeholder(R.drawable.ic_imagen_foto_vehiculo_cargando)
                                .error(R.drawable.ic_imagen_foto_vehiculo_error)
                                .resize(200,200)
                                .into(imgFoto,new InfoWindowRefresher(marker));
                    }
                }

            }
            return v;
        }

        /**
         * Reshows the marker's info window once Picasso has loaded the photo, so the redrawn
         * window includes it.
         */
        public class InfoWindowRefresher implements com.squareup.picasso.Callback
        {
            private Marker markerToRefresh;

            public InfoWindowRefresher(Marker markerToRefresh)
            {
                this.markerToRefresh = markerToRefresh;
            }

            @Override
            public void onSuccess()
            {
                markerToRefresh.showInfoWindow();
            }

            @Override
            public void onError() {}

        }
    }
}
