package com.fenvirel.app.parking.g.usuario.cuenta;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirel.app.parking.g.usuario.ParkingGUsuarioApp;
import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.actividades.SplashScreenActivity;
import com.fenvirel.app.parking.g.usuario.dao.UsuarioDao;
import com.fenvirel.app.parking.g.usuario.modelo.RespuestaBaseBean;
import com.fenvirel.app.parking.g.usuario.modelo.UsuarioBean;
import com.fenvirel.app.parking.g.usuario.sync.NetworkUtilities;
import com.fenvirel.app.parking.g.usuario.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends MyAccountAuthenticatorActivity {

    public static final int LOGIN = 201;

    public static final String PARAMETRO_USUARIO = "usuario";

    public static final String PARAM_CONFIRM_CREDENTIALS = "confirmCredentials";

    private static final String TAG = LoginActivity.class.getSimpleName();
    // UI references.
    private EditText mCorreoView;
    private EditText mPasswordView;
    private View mProgressView;
    private View mLoginFormView;

    private UserLoginTask mAuthTask = null;
    protected boolean mRequestNewAccount = false;
    private Boolean mConfirmCredentials = false;

    private String mCorreo;
    private String mPassword;
    private TextView txtSolicitarPassword;
    private AccountManager mAccountManager;
    private UsuarioBean usuarioBean;
    private TelephonyManager telephonyManager;
    private String imei;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        final Intent intent = getIntent();

        mCorreo = intent.getStringExtra(PARAMETRO_USUARIO);

        mRequestNewAccount = mCorreo == null;

        mAccountManager = AccountManager.get(this);

        mCorreoView = findViewById(R.id.user);

        mPasswordView = findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_NULL) {

                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        txtSolicitarPassword = findViewById(R.id.txtSolicitarPassword);
        txtSolicitarPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Obtenemos el correo ingresado
                mCorreo = mCorreoView.getText().toString().trim();

                boolean cancel = false;

                if (TextUtils.isEmpty(mCorreo)) {
                    mCorreoView.setError(getString(R.string.error_field_required));
                    mCorreoView.requestFocus();
                    cancel = true;
                }

                // Si el campo no se encuentra vacio
                if (cancel == false ) {

                    boolean esCorreo = Utils.validaCorreo(mCorreo);

                    // Si todo el texto no es un correo
                    if (esCorreo == false) {

                        mCorreoView.setError(getString(R.string.error_correo_invalido));
                        mCorreoView.requestFocus();

                        cancel = true;
                    }
                }

                // Si el campo no se encuentra vacio y el correo es valido
                if (cancel == false) {

                    // Solicitar recordar la contraseña
                    new SolicitarContrasena().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

        Button loginBtn = findViewById(R.id.user_sign_in_button);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                attemptLogin();
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);

        mConfirmCredentials = intent.getBooleanExtra(PARAM_CONFIRM_CREDENTIALS, false);


        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        /**
         * Obtenemos el imei del dispositivo, habilitamos nuestro componente para acceso al telephonyManager.
         */
        try {

            imei = telephonyManager.getDeviceId();

        } catch (SecurityException e) {

            Utils.log(TAG, e);

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle("Permisos denegado");
            builder.setMessage("Señor usuario valide los permisos de la aplicacion " + mContext.getText(R.string.app_name) + " esten habilitados");
            builder.setCancelable(false);
            builder.setPositiveButton(getText(R.string.str_boton_aceptar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    mContext.startActivity(intent);
                }
            });

            builder.show();
        }
    }


    /**
     * Attempts to sign in or register the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {

        if (mAuthTask != null) {

            return;
        }

        // Reset errors.
        mCorreoView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        mCorreo = mCorreoView.getText().toString().trim();
        mPassword = mPasswordView.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid Email address.
        if (TextUtils.isEmpty(mCorreo)) {
            mCorreoView.setError(getString(R.string.error_field_required));
            focusView = mCorreoView;
            cancel = true;
        }


        if (!isPasswordValid(mPassword)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(mPassword)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }

        if (!Utils.validaCorreo(mCorreo)) {
            mCorreoView.setError(getString(R.string.error_correo_invalido));
            focusView = mCorreoView;
            cancel = true;
        }

        // Ocultamos el teclado
        ocultarTeclado();

        if (cancel) {

            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();

        } else {

            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);
            mAuthTask = new UserLoginTask(mCorreo, mPassword);
            mAuthTask.execute((Void) null);
        }
    }

    private boolean isPasswordValid(String password) {

        return password.length() > 3;
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {

        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mLoginFormView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginFormView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                }
            });
        } else {

            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mProgressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            mLoginFormView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        }
    }


    // Metodo para ocultar el teclado.
    public void ocultarTeclado() {

        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(mCorreoView.getWindowToken(), 0);

        inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(mPasswordView.getWindowToken(), 0);
    }

    // Metodo para llamar a la actividad de registro de usuario.
    public void solicitarRegistro(View v) {

        Intent intentRegistro = new Intent(mContext, RegistroActivity.class);
        startActivity(intentRegistro);
    }


    /**
     * Procesa el resultado de la autenticacion: finaliza el login o la
     * confirmacion de credenciales, o informa el error al usuario.
     */
    public void onAuthenticationResult(boolean result) {

        mAuthTask = null;

        // Hide the progress UI
        showProgress(false);

        if (result) {

            if (!mConfirmCredentials) {

                finishLogin();

            } else {

                finishConfirmCredentials(result);
            }

        } else {

            if (mRequestNewAccount) {
                // "Please enter a valid username/password.
                Toast.makeText(this, getText(R.string.login_activity_loginfail_text_both), Toast.LENGTH_LONG).show();

            } else {

                // "Please enter a valid password." (Used when the
                // account is already in the database but the password
                // doesn't work.)
                Toast.makeText(this, getText(R.string.login_activity_loginfail_text_pwonly), Toast.LENGTH_LONG).show();
            }
        }
    }


    private void finishLogin() {

        final Account account = new Account(mCorreo, "com.fenvirel.app.parking.g.usuario");

        if (mRequestNewAccount) {

            mAccountManager.addAccountExplicitly(account, mPassword, null);
            ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);

        } else {

            mAccountManager.setPassword(account, mPassword);
        }

        final Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, mCorreo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "account_type");
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.fenvirel.app.parking.g.usuario");

        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);

        startActivity(intent);
        finish();
    }


    private void finishConfirmCredentials(boolean result) {

        final Account account = new Account(mCorreo, "com.fenvirel.app.parking.g.usuario");

        mAccountManager.setPassword(account, mPassword);

        final Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, result);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);

        startActivity(intent);
        finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Validamos que el requestCode sea el correcto
        if (resultCode == RESULT_OK && requestCode == LOGIN) {

            // Cuando el envio de parametro sea correcto nos devolvera el usuario y la contraseña
            if(data != null) {

                mCorreo = data.getStringExtra(PARAMETRO_USUARIO);
                mPassword = data.getStringExtra("password");

                // Establecemos lo parametros controles de la vista
                mCorreoView.setText(mCorreo);
                mPasswordView.setText(mPassword);

                // Mostramos el progress bar.
                showProgress(true);

                // Tarea asincrona que invoca el servicio para valida el usuario
                mAuthTask = new UserLoginTask(mCorreo, mPassword);
                mAuthTask.execute((Void) null);
            }
        }

    }


    public class UserLoginTask extends AsyncTask<Void, Void, UsuarioBean> {

        private final String mUsuario;
        private final String mPassword;

        UserLoginTask(String usuario, String password) {
            mUsuario = usuario;
            mPassword = password;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected UsuarioBean doInBackground(Void... params) {

            usuarioBean = NetworkUtilities.authenticate(mUsuario, mPassword);

            if (usuarioBean != null) {
                // Guardamos la imagen
                try {

                    // Guardamos la imagen del servidor, con el ultimo segmento de su URL como nombre
                    String imagen = usuarioBean.getImagen();
                    guardarImagen(imagen != null ? Uri.parse(imagen).getLastPathSegment() : null, imagen);

                    // Cuando el usuario es valido, guardamos el password.
                    myPreferencia.setPassword(mPassword);

                } catch (Exception e) {

                    Utils.log(TAG, e);
                }
            }


            return usuarioBean;
        }


        /**
         * Metodo que se encarga de guardar en una ubicacion especifica la imagen recuperado del servidor
         *
         * @param imagen
         * @param url
         */
        private void guardarImagen(String imagen, String url) throws Exception {

            if (url != null && !url.isEmpty()) {

                try {

                    // Obtenemos la URL
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

                    //Realizamos la conexion
                    connection.connect();

                    // Obtenemos la imagen de la url
                    Bitmap bm = BitmapFactory.decodeStream(connection.getInputStream());

                    // Validamos que el bitmap sea diferente al null
                    if (bm != null) {

                        File carpeta = ParkingGUsuarioApp.getContext().getExternalFilesDir("fotoPerfil");
                        File file = new File(carpeta, imagen);

                        // El archivo debe quedar dentro de la carpeta de fotos de perfil
                        if (!estaDentroDe(carpeta, file)) {

                            throw new IOException("Nombre de imagen no valido: " + imagen);
                        }

                        file.createNewFile(); //Creamos un nuevo archivo

                        FileOutputStream out = new FileOutputStream(file);
                        bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        out.flush();
                        out.close();
                    }

                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }

        private boolean estaDentroDe(File carpeta, File file) throws IOException {

            String base = (carpeta != null ? carpeta : new File("")).getCanonicalPath();
            String prefijo = base.endsWith(File.separator) ? base : base + File.separator;

            return file.getCanonicalPath().startsWith(prefijo);
        }

        @Override
        protected void onPostExecute(final UsuarioBean bean) {

            mAuthTask = null;
            showProgress(false);

            // Validamos el resultado de la autenticacion
            if (bean != null) {

                if (bean.isSuccess()) {

                    boolean resultado = true;

                    final UsuarioDao usuarioDao = UsuarioDao.getInstance(mContext);

                    try {

                        usuarioDao.beginTransaction();

                        // Eliminamos todo los datos
                        usuarioDao.deleteAllData();

                        long id = usuarioDao.insert(bean);
                        resultado = id > 0;

                        // Cuando el usuario esta insertado correctamente en la base de datos
                        if (resultado) {

                            // Establecemos el usuario cuando ya se realizo la transaccion exitosamente
                            myPreferencia.setUsername(mUsuario);

                            usuarioDao.setTransactionSuccessful();

                        } else {

                            // Cuando fallo la transaccion guardamos el siguiente texto.
                            myPreferencia.setUsername("Sesión no iniciada");
                        }

                    } catch (Exception e) {

                        resultado = false;

                        log(ERROR, e);

                    } finally {

                        if (usuarioDao.inTransaction()) {

                            usuarioDao.endTransaction();
                        }
                    }

                    onAuthenticationResult(resultado);

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(bean.getMensaje());
                    builder.setCancelable(false);
                    builder.setPositiveButton(getText(R.string.str_boton_aceptar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }

            } else {

                Toast.makeText(mContext, mContext.getText(R.string.str_error_general), Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected void onCancelled() {

            mAuthTask = null;
            showProgress(false);
        }
    }


    /**
     * Clase que permite solicitar recordar la contraseña, ya que esta se envia al servidor y este
     * nos responde con un mensaje.
     */
    private class SolicitarContrasena extends AsyncTask<Void, Void, String> {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {

            pDialog = new ProgressDialog(mContext);

            pDialog.setMessage(mContext.getText(R.string.guardar));

            pDialog.setCancelable(false);

            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            // Ejecutamos el servicio de recordar contraseña
            RespuestaBaseBean bean = NetworkUtilities.recordarContrasena(mCorreo);

            // Validamos la respuesta del servicio
            if (bean != null) {

                return bean.getMensaje();
            }

            return "Error en los servicios";
        }

        @Override
        protected void onPostExecute(String mensaje) {

            if (pDialog.isShowing()) {

                pDialog.dismiss();
            }

            Toast toast = Toast.makeText(mContext, mensaje, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 20);
            toast.show();
        }
    }

}
