package com.fenvirel.app.parking.g.usuario;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvirel.app.parking.g.usuario.actividades.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static com.fenvirel.app.parking.g.usuario.Anfitrion.*;

/**
 * Starts the app at its launcher screen under Robolectric, with the stand-in server, and prints
 * each screen that opens with its visible texts. It does only the host's part: it grants the
 * permissions the splash asks for and plays AccountManager's call to the app's authenticator.
 * With -Dcorreo and -Dclave it types them on the login screen and taps Ingresar, as a person would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnfitrionCuentas.class)
public class ArranqueApp {

    @Test
    public void arrancar() throws Exception {
        Anfitrion.preparar();
        ShadowLog.stream = null;
        concederAlPedir(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
    }

    /** Shows the screen, lets the splash run its course, and follows the app to the next screen. */
    private static void concederAlPedir(Activity pantalla) {
        while (true) {
            mostrar(pantalla);
            if (pantalla instanceof SplashScreenActivity) {
                avanzar(Duration.ofSeconds(5));
                concederPermisos(pantalla);
            } else if (pantalla instanceof com.fenvirel.app.parking.g.usuario.cuenta.LoginActivity && System.getProperty("correo") != null) {
                escribir(pantalla, R.id.user, System.getProperty("correo"));
                escribir(pantalla, R.id.password, System.getProperty("clave", ""));
                System.out.println("(se pulsa Ingresar)");
                pulsar(pantalla, R.id.user_sign_in_button);
                final Activity login = pantalla;
                esperar(() -> login.isFinishing() || ShadowDialog.getLatestDialog() != null);
                Dialog dialogo = ShadowDialog.getLatestDialog();
                if (dialogo != null) {
                    System.out.println("Diálogo: " + ((TextView) dialogo.findViewById(android.R.id.message)).getText());
                    return;
                }
            } else {
                return;
            }
            pantalla = siguiente(pantalla);
        }
    }

    private static void mostrar(Activity pantalla) {
        System.out.println("== " + pantalla.getClass().getSimpleName());
        textos(pantalla.getWindow().getDecorView());
        NavigationView menu = pantalla.findViewById(R.id.navviewLeft);
        if (menu != null) {
            System.out.println("-- menú lateral");
            textos(menu.getHeaderView(0));
            for (int i = 0; i < menu.getMenu().size(); i++) {
                System.out.println("  " + menu.getMenu().getItem(i).getTitle());
            }
        }
    }

    private static void textos(View vista) {
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vista instanceof EditText) {
            EditText campo = (EditText) vista;
            System.out.println("  [" + (campo.length() > 0 ? campo.getText() : campo.getHint()) + "]");
        } else if (vista instanceof TextView && ((TextView) vista).length() > 0) {
            System.out.println("  " + ((TextView) vista).getText());
        } else if (vista instanceof ViewGroup && !(vista instanceof NavigationView)) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                textos(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
