package com.fenvirel.app.parking.g.usuario.sync;

import android.accounts.Account;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fenvirel.app.parking.g.usuario.Anfitrion;
import com.fenvirel.app.parking.g.usuario.AnfitrionCuentas;
import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.actividades.MensajeActivity;
import com.fenvirel.app.parking.g.usuario.actividades.NotificacionesActivity;
import com.fenvirel.app.parking.g.usuario.actividades.PrincipalActivity;
import com.fenvirel.app.parking.g.usuario.dao.NotificacionDao;
import com.fenvirel.app.parking.g.usuario.servicio.MqttService;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;

import static com.fenvirel.app.parking.g.usuario.Anfitrion.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * AnfitrionCuentas is installed as a Robolectric shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnfitrionCuentas.class)
public class NotificacionesTest {

    @Before
    public void setUp() throws Exception {
        Anfitrion.preparar();
        Anfitrion.entrar();
    }

    /** Runs one sync as the sync manager does: through the adapter that SyncService binds. */
    private static void sincronizar() throws Exception {
        // The action must match what SyncService's onBind answers; asInterface then wraps the
        // returned binder in the ISyncAdapter calls.
        Intent intent = new Intent("android.content.SyncAdapter");
        ISyncAdapter adaptador = ISyncAdapter.Stub.asInterface(
                Robolectric.buildService(SyncService.class, intent).create().get().onBind(intent));
        // A one-element array, so the anonymous ISyncContext can set the flag that the wait below
        // polls.
        final boolean[] terminado = {false};
        // The sync manager calls from the system's process.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adaptador.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                terminado[0] = true;
            }
        }, "com.fenvirel.app.parking.g.usuario.sync.SyncProvider",
                new Account(CORREO_DEMO, "com.fenvirel.app.parking.g.usuario"), new Bundle());
        // Put back right after startSync, so later binder calls in the test do not still appear to
        // come from the system uid.
        ShadowBinder.reset();
        // The sync may finish after startSync returns, so this waits for onFinished before
        // anything reads the stored notifications.
        esperar(() -> terminado[0]);
    }

    private static String titulo(RecyclerView lista, int i) {
        return ((TextView) lista.getChildAt(i).findViewById(R.id.txtMensaje)).getText().toString();
    }

    @Test
    public void laSincronizacionGuardaLasDelUsuarioYSeBorranDeLaLista() throws Exception {
        // The nanoTime suffix makes each plate unique per run, so rows left by earlier runs cannot
        // match the texts asserted below.
        String placa1 = "S" + System.nanoTime(), placa2 = "T" + System.nanoTime(), ajena = "U" + System.nanoTime();
        assertTrue(NetworkUtilities.registrarVehiculoToServer(1, "3;" + placa1).isSuccess());
        assertTrue(NetworkUtilities.registrarVehiculoToServer(2, "3;" + ajena).isSuccess());
        assertTrue(NetworkUtilities.registrarVehiculoToServer(1, "2;" + placa2).isSuccess());
        sincronizar();

        NotificacionesActivity pantalla = Robolectric.buildActivity(NotificacionesActivity.class).setup().get();
        // The adapter is checked for only after waiting, so the rows below are read once the
        // screen has filled the list.
        esperar(() -> lista(pantalla, R.id.listaNotificaciones).getAdapter() != null);
        RecyclerView lista = lista(pantalla, R.id.listaNotificaciones);
        int total = lista.getAdapter().getItemCount();
        // At least two rather than exactly two, because user 1 may already hold notifications from
        // earlier runs.
        assertTrue(total >= 2);
        // Newest first: placa2 was registered last, so it heads the list and placa1 follows it.
        assertEquals("Registramos el vehículo " + placa2, titulo(lista, 0));
        assertEquals("Registramos el vehículo " + placa1, titulo(lista, 1));
        for (int i = 0; i < total; i++) {
            // The plate registered with the first argument 2 must never show in this user's list.
            assertFalse(titulo(lista, i).contains(ajena));
        }

        lista.getChildAt(0).findViewById(R.id.imgDelete).performClick();
        // The list is fetched again after the delete tap before its rows are read.
        lista = lista(pantalla, R.id.listaNotificaciones);
        assertEquals(total - 1, lista.getAdapter().getItemCount());
        assertEquals("Registramos el vehículo " + placa1, titulo(lista, 0));
        // The delete is persisted: the DAO now holds one fewer notification for user 1, and none
        // was stored for user 2.
        assertEquals(total - 1, NotificacionDao.getInstance(pantalla).getLast100Notificacion(1).size());
        assertTrue(NotificacionDao.getInstance(pantalla).getLast100Notificacion(2).isEmpty());
    }

    @Test
    public void unMensajeDelTemaDelUsuarioAbreLaAlertaYAceptarVaAlPrincipal() throws Exception {
        // The service is only created here; it subscribes to the broker on its own.
        ServiceController<MqttService> servicio = Robolectric.buildService(MqttService.class).create();
        MqttClient servidor = new MqttClient("tcp://127.0.0.1:1883", "prueba-" + System.nanoTime(), new MemoryPersistence());
        servidor.connect();
        String json = "{\"id\":7,\"usuarioId\":1,\"titulo\":\"Tiempo cumplido\",\"mensaje\":\"Su parqueo termina en 5 minutos\",\"mensajeInterno\":\"Aviso\"}";
        // Retained, so the service gets it whenever its subscription is made; cleared afterwards.
        servidor.publish("notificacion/1", json.getBytes(StandardCharsets.UTF_8), 1, true);
        Intent alerta;
        try {
            esperar(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            alerta = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } finally {
            // Runs even if the wait fails. Republishing an empty retained payload clears the
            // retained message, so a later run does not get this stale alert.
            servicio.destroy();
            servidor.publish("notificacion/1", new byte[0], 1, true);
            servidor.disconnect();
        }
        assertEquals(MensajeActivity.class.getName(), alerta.getComponent().getClassName());
        // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((alerta.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The device's notification sound, which the alert plays and lets go when it closes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer[] sonido = new ShadowMediaPlayer[1];
        // Keeps the shadow of the player that the alert creates, so its state can be checked
        // later.
        ShadowMediaPlayer.setCreateListener((reproductor, sombra) -> sonido[0] = sombra);
        ActivityController<MensajeActivity> alertaAbierta = Robolectric.buildActivity(MensajeActivity.class, alerta).setup();
        MensajeActivity mensaje = alertaAbierta.get();
        assertEquals(ShadowMediaPlayer.State.STARTED, sonido[0].getState());
        assertEquals("Tiempo cumplido", ((TextView) mensaje.findViewById(R.id.txtTitulo)).getText().toString());
        assertEquals("Su parqueo termina en 5 minutos", ((TextView) mensaje.findViewById(R.id.txtMensaje)).getText().toString());
        // The accept handler is called directly, with null as the clicked View.
        mensaje.aceptarMensaje(null);
        assertTrue(mensaje.isFinishing());
        assertEquals(PrincipalActivity.class.getName(), shadowOf(mensaje).getNextStartedActivity().getComponent().getClassName());
        alertaAbierta.pause().stop().destroy();
        // END is the state a player reaches once it is released.
        assertEquals(ShadowMediaPlayer.State.END, sonido[0].getState());
    }
}
