/*
 * Robolectric tests for the main screen's buttons and side menu, the news screen and the settings
 * screen, each starting from the state set up by Anfitrion.preparar and entrar. The first test
 * drains the started services, then presses each button and menu entry and reads back which screen
 * was started. The settings test changes preferences through cambiar, which passes each value
 * through the preference's own change listener and keeps it only if the listener accepts. It then
 * checks the effect on the preferences and on NetworkUtilities calls.
 */
package com.fenvirel.app.parking.g.usuario.actividades;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.support.design.widget.NavigationView;
import android.webkit.WebView;

import com.fenvirel.app.parking.g.usuario.Anfitrion;
import com.fenvirel.app.parking.g.usuario.AnfitrionCuentas;
import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.dao.UsuarioDao;
import com.fenvirel.app.parking.g.usuario.servicio.LocalizacionService;
import com.fenvirel.app.parking.g.usuario.servicio.MqttService;
import com.fenvirel.app.parking.g.usuario.sync.NetworkUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import static com.fenvirel.app.parking.g.usuario.Anfitrion.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnfitrionCuentas.class)
public class PrincipalTest {

    @Before
    public void setUp() throws Exception {
        Anfitrion.preparar();
        Anfitrion.entrar();
    }

    private static String abierta(android.app.Activity activity) {
        // Pops the next started activity from the shadow's queue, so each call checks exactly one
        // screen and throws if none was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void losBotonesYElMenuAbrenSusPantallasYAtrasPregunta() throws Exception {
        PrincipalActivity principal = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        Set<String> servicios = new HashSet<>();
        // Drains the application's queue of started services. A set is used so the check does not
        // depend on start order or on repeated starts.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            servicios.add(i.getComponent().getClassName());
        }
        assertTrue(servicios.contains(MqttService.class.getName()));
        assertTrue(servicios.contains(LocalizacionService.class.getName()));

        int[] botones = {R.id.btnZonasParqueo, R.id.btnMapa, R.id.btnNotificaciones, R.id.btnNoticias, R.id.btnPagos, R.id.btnPerfil};
        Class<?>[] pantallas = {ZonaParqueoActivity.class, MapaActivity.class, NotificacionesActivity.class,
                NoticiaActivity.class, PagoActivity.class, PerfilActivity.class};
        // botones and pantallas are matched by index: the i-th button must open the i-th screen.
        for (int i = 0; i < botones.length; i++) {
            pulsar(principal, botones[i]);
            assertEquals(pantallas[i].getName(), abierta(principal));
        }

        NavigationView menu = principal.findViewById(R.id.navviewLeft);
        int[] entradas = {R.id.action_configuracion, R.id.action_bonos, R.id.action_mis_vehiculos};
        Class<?>[] destinos = {PrefenciaActivity.class, ListaBonosActivity.class, ListaVehiculoActivity.class};
        for (int i = 0; i < entradas.length; i++) {
            // Selecting the menu entry directly runs its listener without opening the drawer.
            menu.getMenu().performIdentifierAction(entradas[i], 0);
            assertEquals(destinos[i].getName(), abierta(principal));
        }
        // The rate entry starts an ACTION_VIEW on the store's market URI for this package instead
        // of starting a screen of the app.
        menu.getMenu().performIdentifierAction(R.id.action_calificar_app, 0);
        Intent mercado = shadowOf(principal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mercado.getAction());
        assertEquals(Uri.parse("market://details?id=com.fenvirel.app.parking.g.usuario"), mercado.getData());

        // The screens' database backup copies this app's database.
        java.io.File copia = principal.backupDatabase();
        // The backup must be a byte-for-byte copy of the app's ParkingG.db file.
        assertArrayEquals(java.nio.file.Files.readAllBytes(principal.getDatabasePath("ParkingG.db").toPath()),
                java.nio.file.Files.readAllBytes(copia.toPath()));

        // Back does not leave right away. It opens a dialog, and only its exit button finishes the
        // activity.
        principal.onBackPressed();
        Dialog salir = ShadowDialog.getLatestDialog();
        assertTrue(salir.isShowing());
        salir.findViewById(R.id.btnSalir).performClick();
        assertTrue(principal.isFinishing());
    }

    @Test
    public void noticiasCargaLaDireccionDelUsuario() {
        NoticiaActivity noticia = Robolectric.buildActivity(NoticiaActivity.class).setup().get();
        WebView web = noticia.findViewById(R.id.webNoticia);
        // The web view loads the stored user's news URL, which ends in the news path for user id
        // 1.
        assertEquals(UsuarioDao.getInstance(noticia).getUserBean().getUrlNoticia(), shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/parkingg/noticias/1"));
    }

    @Test
    public void configuracionMuestraLosDatosYDesbloqueaElServidorConLaClave() {
        // The device's own id.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        PrefenciaActivity ajustes = Robolectric.buildActivity(PrefenciaActivity.class).setup().get();
        // The summaries show the signed-in email, version name 1.0, the MDPI density that
        // Robolectric uses by default and the Android id set above.
        assertEquals(CORREO_DEMO, ajustes.findPreference("usuario").getSummary());
        assertEquals("1.0", ajustes.findPreference("versionName").getSummary());
        assertEquals("MDPI", ajustes.findPreference("dpiPantalla").getSummary());
        assertEquals("9774d56d682e549c", ajustes.findPreference("deviceId").getSummary());

        EditTextPreference ip = (EditTextPreference) ajustes.findPreference("ip");
        EditTextPreference puerto = (EditTextPreference) ajustes.findPreference("puerto");
        EditTextPreference ruta = (EditTextPreference) ajustes.findPreference("nexturl");
        EditTextPreference clave = (EditTextPreference) ajustes.findPreference(ajustes.getString(R.string.configuracion_str_contrasena));
        // The server address, port and path stay disabled until the right key is entered in the
        // password preference.
        assertFalse(ip.isEnabled() || puerto.isEnabled() || ruta.isEnabled());

        // A wrong key leaves them disabled. The key novus enables all three.
        cambiar(clave, "otra");
        assertFalse(ip.isEnabled());
        cambiar(clave, "novus");
        assertTrue(ip.isEnabled() && puerto.isEnabled() && ruta.isEnabled());

        cambiar(puerto, "8080");
        assertEquals("8080", puerto.getText());
        // An empty port is not kept: both the preference's text and the stored value end up as 80.
        cambiar(puerto, "");
        assertEquals("80", puerto.getText());
        assertEquals("80", puerto.getSharedPreferences().getString("puerto", null));

        // A changed path applies on the next call, and the empty entry's default brings it back.
        cambiar(ruta, "/otra/");
        // A path the server does not serve makes getVehiculos return null on the next call.
        // Clearing the path restores /parkingg/, and the vehicle list comes back non-empty.
        assertNull(NetworkUtilities.getVehiculos(1));
        cambiar(ruta, "");
        assertEquals("/parkingg/", ruta.getText());
        assertFalse(NetworkUtilities.getVehiculos(1).isEmpty());
    }

    /** What the preference's dialog does when the person types a value and taps OK. */
    private static void cambiar(EditTextPreference preferencia, String valor) {
        // Needs the preference to have a change listener, since it is called without a null check.
        Preference.OnPreferenceChangeListener escucha = preferencia.getOnPreferenceChangeListener();
        if (escucha.onPreferenceChange(preferencia, valor)) {
            // The text is only set when the listener accepts the value, as the dialog's OK does. A
            // refused value leaves the earlier text in place.
            preferencia.setText(valor);
        }
    }
}
