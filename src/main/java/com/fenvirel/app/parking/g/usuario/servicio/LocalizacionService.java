/*
 * Registers for location updates from the GPS and network providers when created, and unregisters
 * when destroyed. Each fix, from whichever provider reports it, replaces the static
 * mCurrentLocation. It is also broadcast with casoMensaje set to LOCATION and the Location
 * attached, so other code can either read the field or listen for the action. Once started, the
 * service asks to be restarted if it is killed, and it offers no binding.
 */
package com.fenvirel.app.parking.g.usuario.servicio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.fenvirel.app.parking.g.usuario.actividades.BaseActionBarActivity;
import com.fenvirel.app.parking.g.usuario.utils.Utils;

/**
 * Follows the device's position by GPS and network: each fix is kept in mCurrentLocation and
 * broadcast to the screens as "REQUEST_LOCATION_PARKING_USUARIO".
 */
public class LocalizacionService extends Service implements LocationListener {

    private static final String TAG = LocalizacionService.class.getSimpleName();
    /**
     * The minimum time between updates from each provider; the 0 passed alongside it means no
     * minimum distance.
     */
    private static final long INTERVALO_MS = 5000;

    /**
     * Public and static so any code can read the last fix; nothing here sets it before the first
     * fix arrives.
     */
    public static Location mCurrentLocation;

    private LocationManager mLocationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String proveedor : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // A provider that is missing or lacks permission is logged and skipped, so the other
            // provider can still register.
            try {
                mLocationManager.requestLocationUpdates(proveedor, INTERVALO_MS, 0, this);
            } catch (SecurityException | IllegalArgumentException e) {
                Utils.log(TAG, e);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mLocationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        mCurrentLocation = location;
        Intent intent = new Intent("REQUEST_LOCATION_PARKING_USUARIO");
        intent.putExtra("casoMensaje", BaseActionBarActivity.LOCATION);
        intent.putExtra("location", location);
        sendBroadcast(intent);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
