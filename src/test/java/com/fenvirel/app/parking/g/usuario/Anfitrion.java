package com.fenvirel.app.parking.g.usuario;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvirel.app.parking.g.usuario.basedato.ParkingGBaseDato;
import com.fenvirel.app.parking.g.usuario.dao.NotificacionDao;
import com.fenvirel.app.parking.g.usuario.dao.UsuarioDao;
import com.fenvirel.app.parking.g.usuario.servicio.LocalizacionService;
import com.fenvirel.app.parking.g.usuario.sync.NetworkUtilities;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import servidor.ServidorParking;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the host does around the app in a run: the stand-in server, the permissions a person
 * grants, starting the screens the app asks for, and waiting for its background work.
 */
public final class Anfitrion {

    public static final String CORREO_DEMO = "demo@parkingg.co";
    public static final String CLAVE_DEMO = "demo1234";

    private Anfitrion() {
    }

    /**
     * Starts the stand-in server on this machine (port 80, as the app's defaults say) unless it
     * runs already, and clears what a previous run left in the app's process.
     */
    public static void preparar() throws Exception {
        ShadowLog.stream = System.out;
        try {
            new ServidorParking(80).iniciar();
        } catch (BindException yaCorre) {
            // Started by an earlier test of this JVM.
        }
        for (Object[] campo : new Object[][]{{UsuarioDao.class, "mInstance"}, {NotificacionDao.class, "mInstance"},
                {ParkingGBaseDato.class, "mInstance"}, {ParkingGBaseDato.class, "myWritableDb"}}) {
            Field f = ((Class<?>) campo[0]).getDeclaredField((String) campo[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        Field pref = NetworkUtilities.class.getDeclaredField("pref");
        pref.setAccessible(true);
        pref.set(null, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        LocalizacionService.mCurrentLocation = null;
    }

    /** Signs in as the demo user through the login screen, as a person would; returns the splash intent it starts. */
    public static Intent entrar() {
        Activity login = Robolectric.buildActivity(com.fenvirel.app.parking.g.usuario.cuenta.LoginActivity.class).setup().get();
        escribir(login, R.id.user, CORREO_DEMO);
        escribir(login, R.id.password, CLAVE_DEMO);
        pulsar(login, R.id.user_sign_in_button);
        esperar(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    /** The screen's list, laid out tall enough that every row has its view. */
    public static RecyclerView lista(Activity activity, int id) {
        RecyclerView lista = activity.findViewById(id);
        lista.measure(0, 0);
        lista.layout(0, 0, 480, 8000);
        return lista;
    }

    /** The text of the snackbar the screen shows, or null. */
    public static String snackbar(Activity activity) {
        esperar(() -> true);
        TextView texto = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return texto == null ? null : texto.getText().toString();
    }

    /** Idles the main thread until the condition holds, while background tasks run. */
    public static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 15000;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > fin) {
                throw new AssertionError("the app did not get there in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void avanzar(Duration tiempo) {
        shadowOf(Looper.getMainLooper()).idleFor(tiempo);
    }

    /** Grants what the screen asked for, as a person who taps Allow, and answers it. */
    public static void concederPermisos(Activity activity) {
        ShadowActivity.PermissionsRequest pedido = shadowOf(activity).getLastRequestedPermission();
        if (pedido == null) {
            return;
        }
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(pedido.requestedPermissions);
        int[] respuestas = new int[pedido.requestedPermissions.length];
        // The system's permission screen was the host's to show.
        Intent dialogo = shadowOf(activity).peekNextStartedActivity();
        if (dialogo != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(dialogo.getAction())) {
            shadowOf(activity).getNextStartedActivity();
        }
        activity.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, respuestas);
    }

    /** Opens the screen that the intent names, as the system does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T abrir(Intent intent) {
        try {
            Class<T> clase = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(clase, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the next screen that the activity starts, waiting for it; fails when it starts none. */
    public static <T extends Activity> T siguiente(Activity activity) {
        esperar(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(activity.getClass().getSimpleName() + " opened no screen");
        }
        if (intent.getComponent() == null) {
            throw new AssertionError(activity.getClass().getSimpleName() + " opened " + intent);
        }
        return abrir(intent);
    }

    public static void escribir(Activity activity, int id, String texto) {
        ((EditText) activity.findViewById(id)).setText(texto);
    }

    public static void pulsar(Activity activity, int id) {
        View vista = activity.findViewById(id);
        vista.performClick();
    }
}
