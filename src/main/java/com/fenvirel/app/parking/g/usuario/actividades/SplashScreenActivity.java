/*
 * Shows a splash screen, checks runtime permissions, obtains an account token and sets up sync
 * before opening the main screen. On Jelly Bean or later it shows the version text and waits four
 * seconds before checking six runtime permissions, requesting any that are missing. Once all are
 * granted, it asks AccountManager for a token for the app's account type. With a usable token and
 * exactly one such account, it turns on automatic and periodic sync, sets the database flag in
 * preferences, and runs a background task whose completion opens PrincipalActivity. Denied
 * permissions lead to a retry-or-quit dialog, and older systems get a dialog that closes the
 * activity.
 */
package com.fenvirel.app.parking.g.usuario.actividades;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.TextView;

import com.fenvirel.app.parking.g.usuario.ParkingGUsuarioApp;
import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SplashScreenActivity extends BaseActionBarActivity {

    /**
     * Passed to ContentResolver.addPeriodicSync, which takes seconds, so periodic syncs are
     * requested every 60 * 8 = 480 seconds.
     */
    private long SYNC_FREQUENCY = 60 * 8;  // 8 minutes (in seconds)

    /**
     * Written by the AccountManager callback in verificarLogin and read by cargaInfo right after.
     */
    private String authToken = "";

    private Account[] accounts;
    /**
     * Assigned in verificarLogin and used by cargaInfo, so cargaInfo is only valid after
     * verificarLogin has run.
     */
    private AccountManager mAccountManager;

    private TextView txtVersion;
    private CountDownTimer countDownTimer;

    /**
     * The same request code links requestPermissions to onRequestPermissionsResult and
     * onActivityResult.
     */
    private static final int PERMISSIONS_REQUEST = 101;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // Below API 16 the splash shows only a non-cancelable dialog whose button finishes the
        // activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            txtVersion = findViewById(R.id.txtVersion);

            try {
                // The label reads "Versión " plus the package version name, an underscore and the
                // stored update value.
                if (txtVersion != null)
                    txtVersion.setText("Versión " + ParkingGUsuarioApp.getVersionName(mContext) + "_" + myPreferencia.getVersionUpdate());
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package name is only logged, and the countdown below still starts.
                log(Log.DEBUG, e);
            }

            /**
             * Cuenta regresiva para definir el tiempo en el cual se visualizara la pantalla de Spash
             */
            countDownTimer = new CountDownTimer(4 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                // The four-second timer ticks every second but does nothing on each tick; only its
                // end moves the flow on.
                @Override
                public void onFinish() {
                    validarPermisos();
                }
            }.start();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle("Versión no compatible");
            builder.setMessage("Señor usuario la versión de su sistema operativo no es compatible con nuestro sistema");
            // Non-cancelable, so the back key cannot close the dialog; the only way out is the
            // button that finishes the activity.
            builder.setCancelable(false);
            builder.setPositiveButton(getText(R.string.str_boton_aceptar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            builder.show();
        }
    }

    /**
     * Collects every one of the six permissions that is not yet granted. An empty list goes
     * straight to verificarLogin; otherwise one system request asks for all of them together. For
     * example, if only CAMERA and READ_PHONE_STATE are missing, the request array is {CAMERA,
     * READ_PHONE_STATE}, and the answer arrives in onRequestPermissionsResult.
     */
    private void validarPermisos() {
        List<String> instrucciones = new ArrayList<>();

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            instrucciones.add(Manifest.permission.GET_ACCOUNTS);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            instrucciones.add(Manifest.permission.CAMERA);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            instrucciones.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            instrucciones.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            instrucciones.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            instrucciones.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (instrucciones.size() == 0) {
            verificarLogin();
        } else {
            ActivityCompat.requestPermissions(this, instrucciones.toArray(new String[instrucciones.size()]), PERMISSIONS_REQUEST);
        }
    }

    @Override
    protected void onDestroy() {
        // A splash left before the countdown ends must not go on to the permissions and login.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Requests a token of the given type for an account of the app's type, with no required
     * features. Because the activity is passed, AccountManager can start the authenticator's own
     * screens. Because the handler is null, the callback runs on the main thread.
     */
    private void verificarLogin() {
        mAccountManager = AccountManager.get(this);

        mAccountManager.getAuthTokenByFeatures("com.fenvirel.app.parking.g.usuario", "com.fenvirel.app.parking.g.usuario.tokentype", null, this, null, null, new AccountManagerCallback<Bundle>() {

            @Override
            public void run(AccountManagerFuture<Bundle> future) {

                try {
                    // getResult throws if the request was cancelled, failed with I/O or was
                    // rejected by the authenticator; the catch blocks below cover these.
                    Bundle bnd = future.getResult();

                    // Any failure closes the splash.
                    authToken = bnd.getString(AccountManager.KEY_AUTHTOKEN);
                    cargaInfo();
                } catch (AuthenticatorException e) {
                    log(Log.DEBUG, e);
                    finish();
                } catch (Exception e) {
                    log(Log.DEBUG, e);
                    finish();
                }
            }
        }, null);
    }

    /**
     * Continues only with a token other than null or "NOK". If GET_ACCOUNTS has since been
     * revoked, it returns without finishing or moving on.
     */
    private void cargaInfo() {
        // A null token or the literal "NOK" closes the splash.
        if (authToken != null && !authToken.equals("NOK")) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            accounts = mAccountManager.getAccountsByType("com.fenvirel.app.parking.g.usuario");

            if (accounts != null) {
                // Sync setup and the move to validaDb happen only when exactly one account of the
                // app's type exists.
                if (accounts.length == 1) {
                    // The account is marked syncable for the provider authority, set to sync
                    // automatically, and given a periodic sync with empty extras every
                    // SYNC_FREQUENCY seconds.
                    ContentResolver.setIsSyncable(accounts[0], "com.fenvirel.app.parking.g.usuario.sync.SyncProvider", 1);
                    ContentResolver.setSyncAutomatically(accounts[0], "com.fenvirel.app.parking.g.usuario.sync.SyncProvider", true);
                    ContentResolver.addPeriodicSync(accounts[0], "com.fenvirel.app.parking.g.usuario.sync.SyncProvider", new Bundle(), SYNC_FREQUENCY);

                    validaDb();
                }
            }
        } else {
            finish();
        }
    }

    /**
     * Sets the preference flag from 0 to 1 when it is unset, then starts GetParametros, whose
     * completion moves the app on to the main screen.
     */
    private void validaDb() {
        if(myPreferencia.getExisteBaseDato() == 0) {
            try {
                myPreferencia.setExisteBaseDato(1);
            } catch (Exception e) {
                Utils.log(TAG, e);
            }
        }

        try {
            new GetParametros().execute();
        } catch (Exception e) {
            log(Log.DEBUG, e);
        }
    }

    /**
     * With NEW_TASK and CLEAR_TOP, an existing PrincipalActivity in the task has the activities
     * above it cleared. Finishing the splash keeps back navigation from returning to it.
     */
    private void cargarMenuPrincipal() {
        Intent intent = new Intent(mContext, PrincipalActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * onPostExecute runs on the UI thread after doInBackground returns, and that is where
     * navigation to the main screen is triggered.
     */
    private class GetParametros extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            cargarMenuPrincipal();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permisos, @NonNull int[] listaPermisos) {
        if (requestCode == PERMISSIONS_REQUEST) {
            // Counts granted entries and compares the count with the number requested. For
            // example, three requested and two granted gives 2 != 3, so the denial dialog is
            // shown.
            int totalPermisos = 0;

            for (int i = 0; i < listaPermisos.length; i++) {
                if (listaPermisos.length > 0 && listaPermisos[i] == PackageManager.PERMISSION_GRANTED) {
                    totalPermisos++;
                }
            }

            // An interrupted request comes back with empty arrays and counts as a denial.
            if (permisos.length > 0 && totalPermisos == permisos.length)
                verificarLogin();
            else
                activarPermisos();
        }
    }

    /**
     * "Activar permisos" re-runs validarPermisos, which requests again only the permissions still
     * missing. "Cancelar" closes the dialog and the splash.
     */
    private void activarPermisos() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle("Acceso denegado");
            builder.setMessage("Señor usuario valide que todos los permisos de la aplicación " + getText(R.string.app_name) + " esten habilitados para poder continuar");
            builder.setCancelable(false);
            builder.setPositiveButton("Activar permisos", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    validarPermisos();
                }
            });
            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.show();
        } catch (Exception e) {
            log(Log.DEBUG, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result arriving with the permissions request code retries the token lookup directly.
        if (requestCode == PERMISSIONS_REQUEST) {
            try {
                verificarLogin();
            } catch (Exception e) {
                log(Log.DEBUG, e);
            }
        }
    }
}
