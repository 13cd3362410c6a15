/*
 * Keeps one MQTT subscription open for the signed-in user and turns each JSON message into a
 * MensajeActivity screen. onCreate reads the user and the server address, then connects on a new
 * thread because the synchronous Paho client blocks in connect and subscribe. onDestroy closes the
 * client on another thread. conectar and desconectar are synchronized on the service, so a close
 * waits for a connect already in progress. Messages arrive on the client's own thread and are
 * posted to the main looper before the activity is started.
 */
package com.fenvirel.app.parking.g.usuario.servicio;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.actividades.MensajeActivity;
import com.fenvirel.app.parking.g.usuario.dao.UsuarioDao;
import com.fenvirel.app.parking.g.usuario.modelo.NotificacionBean;
import com.fenvirel.app.parking.g.usuario.modelo.UsuarioBean;
import com.fenvirel.app.parking.g.usuario.utils.Utils;
import com.google.gson.Gson;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.Charset;

/**
 * Listens on the broker of the server ("ip" setting, port 1883) to the topic
 * notificacion/&lt;user id&gt; and opens MensajeActivity with each notification that arrives.
 */
public class MqttService extends Service implements MqttCallback {

    private static final String TAG = MqttService.class.getSimpleName();

    private MqttClient mCliente;
    private Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Main-thread handler that messageArrived posts to, since the MQTT callback runs on the
        // client's thread.
        mHandler = new Handler(Looper.getMainLooper());
        final UsuarioBean usuario = UsuarioDao.getInstance(this).getUserBean();
        // With no signed-in user nothing connects, so mCliente stays null and desconectar later
        // does nothing.
        if (usuario == null) {
            return;
        }
        // Spaces are stripped so a value typed with spaces still forms a valid URI; the resource
        // default is used when the setting was never saved.
        final String ip = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.configuracion_str_ip), getString(R.string.configuracion_ip)).replaceAll(" ", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                conectar("tcp://" + ip + ":1883", "notificacion/" + usuario.getId());
            }
        }).start();
    }

    private synchronized void conectar(String servidor, String tema) {
        try {
            // A random client id and in-memory persistence keep no session between runs; the
            // callback is set before connect so it is in place once subscribe succeeds.
            mCliente = new MqttClient(servidor, MqttClient.generateClientId(), new MemoryPersistence());
            mCliente.setCallback(this);
            mCliente.connect();
            mCliente.subscribe(tema);
        } catch (MqttException e) {
            // A failed connect or subscribe is only logged; mCliente may then hold an unconnected
            // client, which desconectar still closes.
            Utils.log(TAG, e);
        }
    }

    @Override
    public void onDestroy() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                desconectar();
            }
        }).start();
        super.onDestroy();
    }

    private synchronized void desconectar() {
        try {
            if (mCliente != null) {
                // disconnect is skipped for a client that never connected, so close still runs.
                if (mCliente.isConnected()) {
                    mCliente.disconnect();
                }
                mCliente.close();
            }
        } catch (MqttException e) {
            Utils.log(TAG, e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound; returning null refuses any binding.
        return null;
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // The payload is read as UTF-8 JSON into a NotificacionBean; malformed JSON makes Gson
        // throw here, before anything is posted.
        final NotificacionBean notificacion = new Gson().fromJson(new String(message.getPayload(), Charset.forName("UTF-8")), NotificacionBean.class);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MqttService.this, MensajeActivity.class);
                // Required because the activity is started from a Service context, which has no
                // task of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(NotificacionBean.TAG, notificacion);
                startActivity(intent);
            }
        });
    }

    @Override
    public void connectionLost(Throwable cause) {
        // Only the cause is logged; nothing here subscribes again.
        Utils.log(TAG, cause.toString());
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
