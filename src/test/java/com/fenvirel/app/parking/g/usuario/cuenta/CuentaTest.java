/*
 * Robolectric tests for the account flows: startup from the splash screen, login, password
 * recovery, registration, credential confirmation and logout. setUp only runs Anfitrion.preparar,
 * so each test starts signed out. A test that needs a session calls entrar itself, and the others
 * sign in through the login or registration forms. The checks read the outcome from three places:
 * the stored user in UsuarioDao, the device accounts of type TIPO, and the next screen started.
 */
package com.fenvirel.app.parking.g.usuario.cuenta;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvirel.app.parking.g.usuario.Anfitrion;
import com.fenvirel.app.parking.g.usuario.AnfitrionCuentas;
import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.actividades.PrincipalActivity;
import com.fenvirel.app.parking.g.usuario.actividades.SplashScreenActivity;
import com.fenvirel.app.parking.g.usuario.dao.UsuarioDao;
import com.fenvirel.app.parking.g.usuario.servicio.MqttService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import static com.fenvirel.app.parking.g.usuario.Anfitrion.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnfitrionCuentas.class)
public class CuentaTest {

    /**
     * Account type under which the app's device accounts are stored and looked up.
     */
    private static final String TIPO = "com.fenvirel.app.parking.g.usuario";

    @Before
    public void setUp() throws Exception {
        Anfitrion.preparar();
    }

    /**
     * Builds the splash screen and advances the clock five seconds for its delayed step, then
     * grants the permissions it requests.
     */
    private static SplashScreenActivity arrancar() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        avanzar(Duration.ofSeconds(5));
        concederPermisos(splash);
        return splash;
    }

    private static Account[] cuentas() {
        return AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType(TIPO);
    }

    private static String mensajeDialogo() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown yet, so esperar can poll this until the
        // server's message appears.
        return dialogo == null ? null : ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
    }

    private static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void sinCuentaElArranqueLlevaAlLoginYAlEntrarAlPrincipal() {
        SplashScreenActivity splash = arrancar();
        assertTrue(((TextView) splash.findViewById(R.id.txtVersion)).getText().toString().startsWith("Versión 1.0_"));
        LoginActivity login = siguiente(splash);

        escribir(login, R.id.user, CORREO_DEMO);
        escribir(login, R.id.password, CLAVE_DEMO);
        // The soft keyboard's action key on the password: its label's action if it has one.
        EditorInfo teclado = new EditorInfo();
        ((EditText) login.findViewById(R.id.password)).onCreateInputConnection(teclado).performEditorAction(
                teclado.actionLabel != null ? teclado.actionId : teclado.imeOptions & EditorInfo.IME_MASK_ACTION);
        esperar(login::isFinishing);

        assertEquals(CORREO_DEMO, UsuarioDao.getInstance(login).getUserBean().getCorreo());
        // A successful login stores the user and also adds a device account named by the email.
        assertEquals(CORREO_DEMO, cuentas()[0].name);
        // The profile picture is saved as usuario-1 in the fotoPerfil external files directory.
        assertTrue(new File(login.getExternalFilesDir("fotoPerfil"), "usuario-1").isFile());

        SplashScreenActivity otraVez = siguiente(login);
        // After login, the splash screen opens again and now moves on to the main screen, whose
        // menu header shows the user's name.
        avanzar(Duration.ofSeconds(5));
        PrincipalActivity principal = siguiente(otraVez);
        NavigationView menu = principal.findViewById(R.id.navviewLeft);
        assertEquals("Ana Demo", ((TextView) menu.getHeaderView(0).findViewById(R.id.txtNombreUsuario)).getText().toString());
        // Sync with the app's SyncProvider authority is switched on for the new account.
        assertTrue(android.content.ContentResolver.getSyncAutomatically(cuentas()[0], "com.fenvirel.app.parking.g.usuario.sync.SyncProvider"));
    }

    @Test
    public void elFormularioDeLoginRechazaSinEnviarYElServidorExplicaSuRechazo() {
        LoginActivity login = login();
        // Three cases that must be refused before anything is sent: an empty email, an email with
        // no domain suffix, and a password shorter than four characters.
        String[][] casos = {{"", CLAVE_DEMO}, {"demo@parkingg", CLAVE_DEMO}, {CORREO_DEMO, "abc"}};
        for (String[] caso : casos) {
            escribir(login, R.id.user, caso[0]);
            escribir(login, R.id.password, caso[1]);
            pulsar(login, R.id.user_sign_in_button);
            // Short passwords are marked on the password field and the other cases on the email
            // field. For example, "abc" has length 3 < 4, so the error goes on the password.
            EditText conError = login.findViewById(caso[1].length() < 4 ? R.id.password : R.id.user);
            assertNotNull(caso[0], conError.getError());
            assertEquals(android.view.View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        }
        // No dialog at all means no request reached the server during the three cases.
        assertNull(ShadowDialog.getLatestDialog());

        escribir(login, R.id.user, CORREO_DEMO);
        escribir(login, R.id.password, "otraclave");
        pulsar(login, R.id.user_sign_in_button);
        // A wrong password is checked by the server, whose message is shown in a dialog. No user
        // and no account are stored.
        esperar(() -> mensajeDialogo() != null);
        assertEquals("Correo o contraseña incorrectos", mensajeDialogo());
        assertNull(UsuarioDao.getInstance(login).getUserBean());
        assertEquals(0, cuentas().length);

        // Confirming the credentials of the device's account stores the password on it.
        Account cuenta = new Account(CORREO_DEMO, TIPO);
        // The existing account starts with the password vieja. Confirming with the correct
        // password must replace it.
        AccountManager.get(login).addAccountExplicitly(cuenta, "vieja", null);
        LoginActivity confirmar = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra(LoginActivity.PARAM_CONFIRM_CREDENTIALS, true)).setup().get();
        escribir(confirmar, R.id.user, CORREO_DEMO);
        escribir(confirmar, R.id.password, CLAVE_DEMO);
        pulsar(confirmar, R.id.user_sign_in_button);
        esperar(confirmar::isFinishing);
        assertEquals(CLAVE_DEMO, AccountManager.get(login).getPassword(cuenta));
    }

    @Test
    public void recuperarClaveMuestraElMensajeDelServidor() {
        LoginActivity login = login();
        // With an empty email the recovery request is refused on the form, so no toast appears.
        pulsar(login, R.id.txtSolicitarPassword);
        assertNotNull(((EditText) login.findViewById(R.id.user)).getError());
        assertNull(ShadowToast.getLatestToast());

        escribir(login, R.id.user, CORREO_DEMO);
        pulsar(login, R.id.txtSolicitarPassword);
        esperar(() -> ShadowToast.getLatestToast() != null);
        // The server's reply is shown as a toast: a send confirmation for a known email and a
        // not-registered message for an unknown one.
        assertEquals("Enviamos su contraseña a " + CORREO_DEMO, ShadowToast.getTextOfLatestToast());

        escribir(login, R.id.user, "nadie@parkingg.co");
        pulsar(login, R.id.txtSolicitarPassword);
        esperar(() -> ShadowToast.getTextOfLatestToast().contains("nadie@"));
        assertEquals("El correo nadie@parkingg.co no está registrado", ShadowToast.getTextOfLatestToast());
    }

    private static String llenar(RegistroActivity registro) {
        // nanoTime makes the email different on each call, so registration never collides with a
        // user registered earlier.
        String correo = "nuevo" + System.nanoTime() + "@parkingg.co";
        escribir(registro, R.id.txtNombre, "Nuevo Usuario");
        escribir(registro, R.id.txtCorreo, correo);
        escribir(registro, R.id.txtTelefono, "3015550000");
        escribir(registro, R.id.txtPassword, "clave123");
        escribir(registro, R.id.txtPlacaRegistro, "DEF456");
        return correo;
    }

    @Test
    public void registroExigeTerminosTipoYPlacaDelTipoYAlAceptarEntra() {
        LoginActivity login = login();
        login.solicitarRegistro(null);
        RegistroActivity registro = siguiente(login);
        String correo = llenar(registro);

        pulsar(registro, R.id.email_sign_in_button);
        // The terms checkbox is checked first. Without it a toast is shown and nothing else is
        // checked.
        assertEquals("Debes aceptar los terminos y condiciones", ShadowToast.getTextOfLatestToast());

        // No vehicle type: nothing is sent and the form stays.
        registro.<android.widget.CheckBox>findViewById(R.id.chkTerminosCondiciones).setChecked(true);
        pulsar(registro, R.id.email_sign_in_button);
        assertEquals("Seleccione el tipo de vehículo", snackbar(registro));
        assertEquals(android.view.View.VISIBLE, registro.findViewById(R.id.login_form).getVisibility());

        registro.<android.widget.RadioButton>findViewById(R.id.rbtnTipoVehiculo3).setChecked(true);
        // Vehicle type 3 checks the plate as a car plate, so a five-character plate is refused and
        // the six-character one is accepted.
        escribir(registro, R.id.txtPlacaRegistro, "DEF45");
        pulsar(registro, R.id.email_sign_in_button);
        assertEquals("La placa del carro no es válida",
                String.valueOf(((EditText) registro.findViewById(R.id.txtPlacaRegistro)).getError()));
        assertFalse(registro.isFinishing());

        escribir(registro, R.id.txtPlacaRegistro, "DEF456");
        pulsar(registro, R.id.email_sign_in_button);
        // A successful registration stores the new user and the device account, saves the profile
        // picture under the file name in the user's image path, and opens the splash screen.
        esperar(registro::isFinishing);
        assertEquals("Nuevo Usuario", UsuarioDao.getInstance(registro).getUserBean().getNombres());
        assertEquals(correo, cuentas()[0].name);
        String foto = new File(UsuarioDao.getInstance(registro).getUserBean().getImagen()).getName();
        assertTrue(new File(registro.getExternalFilesDir("fotoPerfil"), foto).isFile());
        assertTrue(siguiente(registro) instanceof SplashScreenActivity);

        // Confirming credentials by registering stores the password on the device's account.
        RegistroActivity confirmar = Robolectric.buildActivity(RegistroActivity.class,
                new Intent().putExtra(RegistroActivity.PARAM_CONFIRM_CREDENTIALS, true)).setup().get();
        // The form is filled first because the account must carry the email llenar generates.
        Account cuenta = new Account(llenar(confirmar), TIPO);
        AccountManager.get(registro).addAccountExplicitly(cuenta, "vieja", null);
        confirmar.<android.widget.CheckBox>findViewById(R.id.chkTerminosCondiciones).setChecked(true);
        confirmar.<android.widget.RadioButton>findViewById(R.id.rbtnTipoVehiculo3).setChecked(true);
        pulsar(confirmar, R.id.email_sign_in_button);
        esperar(confirmar::isFinishing);
        assertEquals("clave123", AccountManager.get(registro).getPassword(cuenta));
    }

    @Test
    public void conCuentaYUsuarioElArranqueVaAlPrincipalYCerrarSesionVuelveAlLogin() {
        SplashScreenActivity splash = abrir(entrar());
        avanzar(Duration.ofSeconds(5));
        concederPermisos(splash);
        PrincipalActivity principal = siguiente(splash);
        // A fake running MqttService is listed in the ActivityManager so that the logout finds it
        // running and stops it.
        ActivityManager.RunningServiceInfo mqtt = new ActivityManager.RunningServiceInfo();
        mqtt.service = new ComponentName(principal, MqttService.class);
        shadowOf((ActivityManager) principal.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(mqtt));

        NavigationView menu = principal.findViewById(R.id.navviewLeft);
        menu.getMenu().performIdentifierAction(R.id.action_cerrar_sesion, 0);
        // Logout asks for confirmation, and only the positive button goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> true);

        // Logout removes the account and the stored user, stops MqttService and opens the login
        // screen.
        assertEquals(0, cuentas().length);
        assertNull(UsuarioDao.getInstance(principal).getUserBean());
        Intent detenido = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(MqttService.class.getName(), detenido.getComponent().getClassName());
        assertTrue(siguiente(principal) instanceof LoginActivity);

        // An account removed elsewhere still lets the session close.
        entrar();
        // The account is removed before the screen is built, so logout runs with a stored user but
        // no account and must still clear the user and open the login screen.
        AccountManager.get(principal).removeAccountExplicitly(cuentas()[0]);
        PrincipalActivity sinCuenta = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        ((NavigationView) sinCuenta.findViewById(R.id.navviewLeft)).getMenu().performIdentifierAction(R.id.action_cerrar_sesion, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> true);
        assertNull(UsuarioDao.getInstance(principal).getUserBean());
        assertTrue(siguiente(sinCuenta) instanceof LoginActivity);
    }
}
