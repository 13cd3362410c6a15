package com.fenvirel.app.parking.g.usuario.cuenta;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.widget.TextView;

import com.fenvirel.app.parking.g.usuario.Anfitrion;
import com.fenvirel.app.parking.g.usuario.AnfitrionCuentas;
import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.actividades.PrincipalActivity;
import com.fenvirel.app.parking.g.usuario.actividades.SplashScreenActivity;
import com.fenvirel.app.parking.g.usuario.dao.UsuarioDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static com.fenvirel.app.parking.g.usuario.Anfitrion.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnfitrionCuentas.class)
public class CuentaTest {

    @Before
    public void setUp() throws Exception {
        Anfitrion.preparar();
    }

    private static SplashScreenActivity arrancar() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        avanzar(Duration.ofSeconds(5));
        concederPermisos(splash);
        return splash;
    }

    @Test
    public void sinCuentaElArranqueLlevaAlLoginYAlEntrarAlPrincipal() {
        SplashScreenActivity splash = arrancar();
        assertTrue(((TextView) splash.findViewById(R.id.txtVersion)).getText().toString().startsWith("Versión 1.0_"));
        LoginActivity login = siguiente(splash);

        escribir(login, R.id.user, CORREO_DEMO);
        escribir(login, R.id.password, CLAVE_DEMO);
        pulsar(login, R.id.user_sign_in_button);
        esperar(login::isFinishing);

        assertEquals(CORREO_DEMO, UsuarioDao.getInstance(login).getUserBean().getCorreo());
        Account[] cuentas = AccountManager.get(login).getAccountsByType("com.fenvirel.app.parking.g.usuario");
        assertEquals(1, cuentas.length);

        SplashScreenActivity otraVez = siguiente(login);
        avanzar(Duration.ofSeconds(5));
        PrincipalActivity principal = siguiente(otraVez);
        assertNotNull(principal);
    }
}
