/*
 * Shows one notification from the launching intent as a full-screen alert that can appear over the
 * lock screen. It displays the title and message, plays the default notification sound with a
 * short vibration, and speaks the notification's internal message through text-to-speech shortly
 * after each resume. A wake lock is taken in onResume and released in onPause. The media player
 * and the speech engine are freed in onDestroy. The accept button opens PrincipalActivity as a new
 * task when a notification was loaded, then closes the alert.
 */
package com.fenvirel.app.parking.g.usuario.actividades;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.modelo.NotificacionBean;
import com.fenvirel.app.parking.g.usuario.utils.Utils;

import java.util.HashMap;
import java.util.Locale;

public class MensajeActivity extends BaseActionBarActivity implements TextToSpeech.OnInitListener {

    private TextView txtTitulo, txtMensaje;
    private MediaPlayer mMediaPlayer;
    private NotificacionBean notificacionBean;
    /**
     * Internal text of the notification, kept apart from the displayed message; this is the text
     * leerTexto speaks aloud.
     */
    private String mensaje;
    protected TextToSpeech tts;
    protected Vibrator vibrador;
    /**
     * Created on the first resume and reused afterwards, so the acquire in onResume and the
     * release in onPause always act on the same lock.
     */
    private PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mensaje);

        // These flags let the alert show over the keyguard, dismiss it and turn the screen on, so
        // it appears even when the device is locked and asleep.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        txtTitulo = findViewById(R.id.txtTitulo);
        txtMensaje = findViewById(R.id.txtMensaje);

        // Initialize Text To Speech
        try{
            // The engine initializes asynchronously and reports to onInit; if construction throws,
            // tts stays null and later speech attempts end in leerTexto's catch.
            tts =  new TextToSpeech(this,this);
        }catch (Exception e){ log(Log.DEBUG,e); }


        vibrador = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);

        if(getIntent() != null && getIntent().getExtras()!= null){
            notificacionBean = getIntent().getExtras().getParcelable(NotificacionBean.TAG);

            if(notificacionBean != null){
                txtTitulo.setText(notificacionBean.getTitulo());
                txtMensaje.setText(notificacionBean.getMensaje());

                mensaje = notificacionBean.getMensajeInterno();

                // The player is prepared only when a notification arrived; without one, onResume
                // plays nothing and onDestroy has nothing to release.
                Uri sonidoDesfaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                mMediaPlayer = MediaPlayer.create(this, sonidoDesfaultUri);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The isPlaying check keeps a resume during playback from restarting the sound; the 500 ms
        // vibration goes with each start.
        if(mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();

            if(vibrador != null)
                vibrador.vibrate(500);
        }


        // Speech waits 500 ms because the engine created in onCreate may not have reached onInit
        // yet; the tick callback does nothing. A new timer starts on every resume, so the message
        // is spoken again each time the screen comes back.
        new CountDownTimer(500, 250) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                leerTexto(mensaje);
            }


        }.start();

        try {
            if(wakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
            }

            // Wake locks count acquisitions by default, so acquiring only when not held keeps the
            // single release in onPause enough.
            if(!wakeLock.isHeld())
                wakeLock.acquire();

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }catch (Exception e){ log(Log.DEBUG,e); }

    }



    @Override
    protected void onPause() {
        super.onPause();

        try{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            if(wakeLock != null && wakeLock.isHeld())
                wakeLock.release();

        }catch (Exception e){ Utils.log(TAG,e); }

    }

    @Override
    protected void onDestroy() {

        try{
            // stop throws IllegalStateException when the player is in a state that forbids it;
            // catching it here lets release still run.
            if(mMediaPlayer != null)
                mMediaPlayer.stop();
        }catch (IllegalStateException e){
            Utils.log(TAG,e);
        }
        if(mMediaPlayer != null)
            mMediaPlayer.release();

        try {
            //Dejamos de hacer uso del TTS
            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }
        }catch(Exception ex){ Utils.log(TAG,ex); }

        super.onDestroy();
    }

    public void aceptarMensaje(View view){

        if(notificacionBean != null){
            // The task flags clear the back stack so PrincipalActivity becomes the only screen;
            // without a loaded notification the alert just closes.
            Intent intent = new Intent(mContext,PrincipalActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        finish();
    }

    protected synchronized void leerTexto(String mensaje){
        try {
            // Lollipop and later take an utterance id string, here the activity's hash code; older
            // versions pass the id in a parameter map. QUEUE_FLUSH drops anything still queued, so
            // repeated resumes don't stack speech.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String utteranceId = hashCode() + "";
                tts.speak(mensaje, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
            } else {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
                tts.speak(mensaje, TextToSpeech.QUEUE_FLUSH, map);
            }
        }catch (Exception e){ log(Log.DEBUG,e); }
    }


    @Override
    public void onInit(int status) {
        // The language is set to the device locale only after a successful init; on failure the
        // engine keeps its default.
        if (status == TextToSpeech.SUCCESS){
            tts.setLanguage(Locale.getDefault());
        }
    }


}
