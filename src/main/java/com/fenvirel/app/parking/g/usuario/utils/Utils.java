package com.fenvirel.app.parking.g.usuario.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class Utils {

    private static final Pattern CORREO = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern IDENTIFICACION = Pattern.compile("^[0-9]{5,12}$");
    private static final Pattern PLACA_MOTO = Pattern.compile("^[A-Z]{3}[0-9]{2}[A-Z]$");
    private static final Pattern PLACA_CARRO = Pattern.compile("^[A-Z]{3}[0-9]{3}$");

    public static void log(String tag, Exception e) {
        Log.e(tag, e.toString(), e);
    }

    public static void log(String tag, String mensaje) {
        Log.e(tag, mensaje);
    }

    public static String dateToString(Date fecha) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(fecha);
    }

    public static String encodeToBase64(Bitmap imagen, Bitmap.CompressFormat formato, int calidad) {
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        imagen.compress(formato, calidad, salida);
        return Base64.encodeToString(salida.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Rounds to one decimal, half up: 2.45 gives 2.5.
     */
    public static double formatDoubleTo1(double valor) {
        return Math.round(valor * 10) / 10.0;
    }

    public static boolean isMyServiceRunning(Context context, Class<?> servicio) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (servicio.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo red = manager == null ? null : manager.getActiveNetworkInfo();
        return red != null && red.isConnected();
    }

    /**
     * An e-mail is a local part of letters, digits and ._%+-, an @, and a domain whose last label
     * has at least two letters, e.g. "ana.perez@correo.co".
     */
    public static boolean validaCorreo(String correo) {
        return correo != null && CORREO.matcher(correo).matches();
    }

    /**
     * Type 1 (bicycle) takes an identification number of 5 to 12 digits; type 2 (motorbike) a
     * plate of three letters, two digits and a letter ("ABC12D"); type 3 (car) a plate of three
     * letters and three digits ("ABC123"). Letters are capitals; any other type is refused.
     */
    public static boolean validaIdentificcionByTipoVehiculo(int tipoVehiculo, String identificacion) {
        if (identificacion == null) {
            return false;
        }
        switch (tipoVehiculo) {
            case 1:
                return IDENTIFICACION.matcher(identificacion).matches();
            case 2:
                return PLACA_MOTO.matcher(identificacion).matches();
            case 3:
                return PLACA_CARRO.matcher(identificacion).matches();
            default:
                return false;
        }
    }
}
