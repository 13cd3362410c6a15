/*
 * Registers a new user from a form and, on success, stores the account on the device and restarts
 * the app at the splash screen. attemptLogin checks the fields and the chosen vehicle type, then
 * starts UserRegistroTask. The task's background step calls NetworkUtilities.registarte and saves
 * the profile image, and its main-thread step writes the returned user into UsuarioDao.
 * onAuthenticationResult then adds or updates the AccountManager account, depending on whether the
 * launching intent carried a user name. The form handler and the task share mAuthTask, so only one
 * registration runs at a time, and tipoVehiculoCheck, set by the radio listener, steers both
 * validation and the request.
 */
package com.fenvirel.app.parking.g.usuario.cuenta;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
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
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.fenvirel.app.parking.g.usuario.ParkingGUsuarioApp;
import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.actividades.SplashScreenActivity;
import com.fenvirel.app.parking.g.usuario.dao.UsuarioDao;
import com.fenvirel.app.parking.g.usuario.modelo.UsuarioBean;
import com.fenvirel.app.parking.g.usuario.sync.NetworkUtilities;
import com.fenvirel.app.parking.g.usuario.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Activity which displays a registration screen to the user.
 */
public class RegistroActivity extends MyAccountAuthenticatorActivity implements RadioGroup.OnCheckedChangeListener {

    public final static int LOGIN = 201;
    private static final String TAG = RegistroActivity.class.getSimpleName();
    public static final String PARAMETRO_USUARIO = "usuario";

    /**
     * The Intent flag to confirm credentials.
     */
    public static final String PARAM_CONFIRM_CREDENTIALS = "confirmCredentials";

    // UI references.
    private LinearLayout layoutPadre;
    private EditText txtNombre;
    private TextInputLayout layoutPlaca;
    private EditText txtPlaca;
    private EditText txtCorreo;
    private EditText txtTelefono;
    private EditText txtPassword;
    private RadioGroup rbtnGrupo;
    private CheckBox chkTerminosCondiciones;
    private View mProgressView;
    private View mLoginFormView;
    /**
     * Non-null only while a registration is in flight; attemptLogin returns early while it is set,
     * and it is cleared in onPostExecute, onCancelled and onAuthenticationResult, so a second tap
     * cannot start a parallel request.
     */
    private UserRegistroTask mAuthTask = null;
    private AccountManager mAccountManager;
    /**
     * Stays 0 until a radio button is checked; 1, 2 and 3 are the only values attemptLogin
     * accepts, and 0 makes it show the empty-vehicle-type Snackbar instead of submitting.
     */
    private int tipoVehiculoCheck;

    private String nombre;
    private String placa;
    private String correo;
    private String telefono;
    private String password;
    /**
     * Assigned from the background thread in doInBackground and handed to onPostExecute as the
     * task result.
     */
    private UsuarioBean usuarioBean;

    protected boolean mRequestNewAccount = false;
    /**
     * If set we are just checking that the user knows their credentials, this
     * doesn't cause the user's password or authToken to be changed on the
     * device.
     */
    private Boolean mConfirmCredentials = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Sustituiomos nuestra vista del Activity
        setContentView(R.layout.activity_registro);
        configurarActionBarHomeButtonEnable();
        final Intent intent = getIntent();
        nombre = intent.getStringExtra(PARAMETRO_USUARIO);
        // Decided once from the launch intent: with no "usuario" extra, finishLogin adds a new
        // account, otherwise it only resets the password. attemptLogin later overwrites nombre
        // with the typed name, but that does not change this flag.
        mRequestNewAccount = nombre == null;
        mAccountManager = AccountManager.get(this);
        layoutPadre = findViewById(R.id.layoutPadre);
        txtNombre = findViewById(R.id.txtNombre);
        layoutPlaca = findViewById(R.id.layoutPlaca);
        txtPlaca = findViewById(R.id.txtPlacaRegistro);
        // Forces plate input to upper case as it is typed, so the value passed to
        // validaIdentificcionByTipoVehiculo and to the server is already upper case.
        txtPlaca.setFilters(new InputFilter[]{
                new InputFilter.AllCaps()
        });
        txtCorreo = findViewById(R.id.txtCorreo);
        txtTelefono = findViewById(R.id.txtTelefono);
        txtPassword = findViewById(R.id.txtPassword);
        rbtnGrupo = findViewById(R.id.rbtnGrupo);
        rbtnGrupo.setOnCheckedChangeListener(this);
        chkTerminosCondiciones = findViewById(R.id.chkTerminosCondiciones);

        Button mEmailSignInButton = findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);

        // Chooses, after a successful registration, between finishLogin and
        // finishConfirmCredentials in onAuthenticationResult.
        mConfirmCredentials = intent.getBooleanExtra(PARAM_CONFIRM_CREDENTIALS, false);
    }

    /**
     * Attempts to register the account specified by the form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual attempt is made.
     */
    private void attemptLogin() {
        // The terms checkbox is checked before anything else, so with it unticked no field is
        // validated and no error marks appear, only the vibration and the toast.
        if (chkTerminosCondiciones == null || !chkTerminosCondiciones.isChecked()) {
            mVibrador.vibrate(500);
            Toast.makeText(mContext, "Debes aceptar los terminos y condiciones", Toast.LENGTH_SHORT).show();
        } else {
            // Guards against a double tap while a request is still running.
            if (mAuthTask != null) {
                return;
            }
            // Reset errors.
            txtNombre.setError(null);

            // Store values at the time of the login attempt.
            nombre = txtNombre.getText().toString().trim();
            placa = txtPlaca.getText().toString().trim();
            correo = txtCorreo.getText().toString().trim();
            telefono = txtTelefono.getText().toString().trim();
            password = txtPassword.getText().toString().trim();

            // Each failed check below sets cancel and overwrites focusView, so focus lands on the
            // last failing check in this order: name, password, plate, email, phone, email format,
            // vehicle type. For example, an empty name and an empty phone leave focus on the phone
            // field.
            boolean cancel = false;
            View focusView = null;

            if (TextUtils.isEmpty(nombre)) {
                txtNombre.setError(getString(R.string.error_field_required));
                focusView = txtNombre;
                cancel = true;
            }
            // Check for a valid password.
            if (!isPasswordValid(password)) {
                txtPassword.setError(getString(R.string.error_invalid_password));
                focusView = txtPassword;
                cancel = true;
            }
            if (TextUtils.isEmpty(placa)) {
                txtPlaca.setError(getString(R.string.error_field_required));
                focusView = txtPlaca;
                cancel = true;
            }
            if (TextUtils.isEmpty(correo)) {
                txtCorreo.setError(getString(R.string.error_field_required));
                focusView = txtCorreo;
                cancel = true;
            }

            if (TextUtils.isEmpty(telefono)) {
                txtTelefono.setError(getString(R.string.error_field_required));
                focusView = txtTelefono;
                cancel = true;
            }

            // Check for a valid email address.
            if (!Utils.validaCorreo(correo)) {
                txtCorreo.setError(getString(R.string.error_correo_invalido));
                focusView = txtCorreo;
                cancel = true;
            }

            // The vehicle type must be chosen before the plate format can be judged, since
            // validaIdentificcionByTipoVehiculo takes the type. The message starts as the generic
            // one and is replaced by the type-specific string for 1, 2 or 3.
            if (tipoVehiculoCheck == 1 || tipoVehiculoCheck == 2 || tipoVehiculoCheck == 3) {
                if (!Utils.validaIdentificcionByTipoVehiculo(tipoVehiculoCheck, placa)) {
                    CharSequence msj = getText(R.string.str_error_placa_invalida_base);
                    switch (tipoVehiculoCheck) {
                        case 1:
                            msj = getText(R.string.str_error_placa_invalida_bicicleta);
                            break;
                        case 2:
                            msj = getText(R.string.str_error_placa_invalida_moto);
                            break;
                        case 3:
                            msj = getText(R.string.str_error_placa_invalida_carro);
                            break;
                    }
                    txtPlaca.setError(msj);
                    focusView = txtPlaca;
                    cancel = true;
                }
            } else {
                // No radio button is selected, so the error goes to a Snackbar on the parent
                // layout and focus moves to the radio group.
                Snackbar.make(layoutPadre, getText(R.string.str_error_tipo_vehiculo_vacio), Snackbar.LENGTH_LONG).show();
                focusView = rbtnGrupo;
                cancel = true;
            }

            // Runs whether or not validation failed, so the keyboard is hidden before the error
            // focus or the spinner appears.
            ocultarTeclado();

            if (cancel) {
                // There was an error; don't attempt registration and focus
                // a form field with an error.
                focusView.requestFocus();
            } else {
                // Show a progress spinner, and kick off a background task to
                // perform the registration attempt.
                showProgress(true);
                // The task gets the trimmed values captured just above, so edits made during the
                // request do not reach it. The vehicle type, however, is read from the field when
                // the task runs.
                mAuthTask = new UserRegistroTask(nombre, telefono, placa, correo, password);
                mAuthTask.execute((Void) null);
            }
        }
    }

    private boolean isPasswordValid(String clave) {
        // Only the trimmed length is checked: "abcd" (4 characters) passes, and "abc" fails.
        return clave.length() > 3;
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

            // Visibility is set at once and again in onAnimationEnd, so the final state is correct
            // even if the fade is interrupted; alpha fades 1 to 0 for the form and 0 to 1 for the
            // spinner when show is true.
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

    /**
     * Any view in the window supplies a usable token; txtNombre is used because it is always
     * present in this layout.
     */
    public void ocultarTeclado() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtNombre.getWindowToken(), 0);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // When the group is cleared, checkedId is -1 and this lookup returns null, but no case
        // matches, so cvChecked is never dereferenced.
        RadioButton cvChecked = findViewById(checkedId);
        switch (checkedId) {
            // Type 1 changes the field hint to identification, while types 2 and 3 use the plate
            // hint, matching the per-type error messages in attemptLogin.
            case R.id.rbtnTipoVehiculo1:
                if (cvChecked.isChecked()) {
                    tipoVehiculoCheck = 1;
                    layoutPlaca.setHint(getString(R.string.str_identificacion));
                }
                break;
            case R.id.rbtnTipoVehiculo2:
                if (cvChecked.isChecked()) {
                    tipoVehiculoCheck = 2;
                    layoutPlaca.setHint(getString(R.string.str_placa));
                }
                break;
            case R.id.rbtnTipoVehiculo3:
                if (cvChecked.isChecked()) {
                    tipoVehiculoCheck = 3;
                    layoutPlaca.setHint(getString(R.string.str_placa));
                }
                break;
        }
    }

    /**
     * Called when the authentication process completes (see attemptLogin()).
     */
    public void onAuthenticationResult(boolean result) {
        // Reached from onPostExecute only after the server reported success, so a false result
        // here means the local database write failed.
        mAuthTask = null;
        showProgress(false);

        if (result) {
            if (!mConfirmCredentials) {
                finishLogin();
            } else {
                finishConfirmCredentials(result);
            }
        } else {
            // The failure toast wording depends on whether a new account was being created or an
            // existing one's password was being checked.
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
        // The account name is the email entered in the form, and its type is the app's account
        // type string; finishConfirmCredentials builds the same Account, so both paths address one
        // entry.
        final Account account = new Account(correo, "com.fenvirel.app.parking.g.usuario");
        if (mRequestNewAccount) {
            // A new account stores the password and turns on automatic sync for the contacts
            // authority; an existing account only has its password replaced.
            mAccountManager.addAccountExplicitly(account, password, null);
            ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
        } else {
            mAccountManager.setPassword(account, password);
        }
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, correo);
        // NEW_TASK together with CLEAR_TASK makes the splash screen the only activity in a fresh
        // task, so back does not return to this form.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Both puts use the same key, and the later value replaces the earlier one, so the intent
        // carries the same type string as the Account above.
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "account_type");
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.fenvirel.app.parking.g.usuario");
        // The same extras are passed to setAccountAuthenticatorResult and to setResult before
        // finish.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        startActivity(intent);
        finish();
    }

    private void finishConfirmCredentials(boolean result) {
        final Account account = new Account(correo, "com.fenvirel.app.parking.g.usuario");
        mAccountManager.setPassword(account, password);

        Intent intent = new Intent(this, SplashScreenActivity.class);
        // Unlike finishLogin, this path sends only the boolean result and no account name or type
        // extras.
        intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, result);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        startActivity(intent);
        finish();
    }

    /**
     * Represents an asynchronous registro task used to authenticate
     * the user.
     */
    public class UserRegistroTask extends AsyncTask<Void, Void, UsuarioBean> {

        private final String nombres;
        private final String telefono;
        private final String placa;
        private final String correo;
        private final String password;

        UserRegistroTask(String nombres, String telefono, String placa, String correo, String password) {
            this.nombres = nombres;
            this.telefono = telefono;
            this.placa = placa;
            this.correo = correo;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected UsuarioBean doInBackground(Void... params) {
            // Runs off the main thread. A null return means no usable response came back, and
            // onPostExecute reports that with the server-error toast.
            usuarioBean = NetworkUtilities.registarte(nombres, tipoVehiculoCheck, placa, correo, telefono, password);

            if (usuarioBean != null) {
                try {
                    // The file is named after the last segment of the image's URL. A name that
                    // resolves outside the fotoPerfil directory is rejected by estaDentroDe.
                    String imagen = usuarioBean.getImagen();
                    // A failure while saving the image or storing the password is only logged, so
                    // the returned bean still goes to onPostExecute and registration can succeed
                    // without a profile picture.
                    guardarImagen(imagen != null ? Uri.parse(imagen).getLastPathSegment() : null, imagen);
                    myPreferencia.setPassword(password);
                } catch (Exception ex) {
                    Utils.log(TAG, ex);
                }
            }
            return usuarioBean;
        }

        /**
         * Returns without doing anything for a null or empty URL. Only IOException is caught
         * inside. A null nombreArchivo makes the File constructor throw NullPointerException,
         * which leaves this method and is logged by the catch in doInBackground.
         */
        private void guardarImagen(String nombreArchivo, String url) throws Exception {
            if (url != null && !url.isEmpty()) {
                try {
                    // getExternalFilesDir returns null when external storage is not available; the
                    // path check then compares against the canonical form of an empty relative
                    // path instead.
                    File directorio = ParkingGUsuarioApp.getContext().getExternalFilesDir("fotoPerfil");
                    File file = new File(directorio, nombreArchivo);
                    if (!estaDentroDe(directorio == null ? new File("") : directorio, file)) {
                        throw new IOException("Nombre de archivo no valido: " + nombreArchivo);
                    }

                    HttpURLConnection con = (HttpURLConnection) new URL(url)
                            .openConnection();
                    con.connect();

                    //Escribir la imagen en disco
                    Bitmap bit = BitmapFactory.decodeStream(con.getInputStream());

                    if (bit != null) {
                        file.createNewFile();

                        FileOutputStream oS = new FileOutputStream(file);
                        bit.compress(Bitmap.CompressFormat.JPEG, 80, oS);
                        oS.flush();
                        oS.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        private boolean estaDentroDe(File directorio, File archivo) throws IOException {
            String base = directorio.getCanonicalPath();
            String ruta = archivo.getCanonicalPath();
            // The trailing separator stops a sibling directory from matching by prefix. With base
            // /x/fotoPerfil, the path /x/fotoPerfilB/a is rejected, and a name of ".." resolves to
            // /x and is rejected too. A name resolving to the directory itself also fails, because
            // it lacks the trailing separator.
            String prefijo = base.endsWith(File.separator) ? base : base + File.separator;
            return ruta.startsWith(prefijo);
        }

        @Override
        protected void onPostExecute(final UsuarioBean usuario) {
            // Cleared before any result handling, so the form can be resubmitted after a server
            // rejection or a network failure.
            mAuthTask = null;
            showProgress(false);

            boolean correcto = true;
            if (usuario != null) {
                // isSuccess false means the server answered but refused the registration; its
                // message is shown in a dialog and no account is created.
                if (usuario.isSuccess()) {
                    // Runs on the main thread. All stored user data is deleted before the insert
                    // in the same transaction, so the table holds only this user afterwards.
                    // setTransactionSuccessful is reached only when the insert succeeded.
                    UsuarioDao usuarioDao = UsuarioDao.getInstance(mContext);
                    try {
                        usuarioDao.beginTransaction();
                        usuarioDao.deleteAllData();
                        // Only an insert that returns a positive value counts as success; zero or
                        // a negative value keeps the transaction unmarked and stores the
                        // placeholder username text.
                        if (usuarioDao.insert(usuario) > 0) {
                            correcto = true;
                        } else {
                            correcto = false;
                        }
                        if (correcto) {
                            myPreferencia.setUsername(correo);
                            usuarioDao.setTransactionSuccessful();
                        } else {
                            myPreferencia.setUsername("Sesión no iniciada");
                        }
                    } catch (Exception ex) {
                        correcto = false;
                        log(Log.DEBUG, ex);
                    } finally {
                        if (usuarioDao.inTransaction()) {
                            usuarioDao.endTransaction();
                        }
                    }
                    // Also reached after an exception, with correcto false, so the failure toast
                    // appears instead of the account being created.
                    onAuthenticationResult(correcto);
                } else {
                    // mContext is used to build the dialog, so the dialog needs it to be an
                    // activity context.
                    AlertDialog.Builder mensaje = new AlertDialog.Builder(mContext);
                    mensaje.setMessage(usuario.getMensaje());
                    mensaje.setCancelable(false);
                    mensaje.setPositiveButton(getText(R.string.str_boton_aceptar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    mensaje.show();
                }
            } else {
                // Shown when doInBackground returned null, which the code treats as a server error
                // rather than a refused registration.
                Toast.makeText(mContext, mContext.getText(R.string.str_error_500), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task never reaches onPostExecute, so the lock and the spinner must be
            // reset here too.
            mAuthTask = null;
            showProgress(false);
        }
    }
}
