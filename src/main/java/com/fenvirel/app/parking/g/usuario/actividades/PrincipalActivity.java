/*
 * Acts as the main menu after sign-in: six image buttons each open one feature screen, and a left
 * drawer with a header of user name, email and photo offers settings, store rating, bonuses,
 * vehicles and logout. It starts MqttService in onCreate and LocalizacionService on every
 * onResume, in each case only when that service is not already running, and it reloads the profile
 * photo on resume. Logout asks for confirmation in a dialog and removes the first account of the
 * app's type from AccountManager. It then wipes local user data, stops MqttService and restarts at
 * LoginActivity in a fresh task. Back closes the drawer first, otherwise asks before finishing;
 * mContext, mUsuarioBean, mUsuarioDao and myPreferencia come from the base class.
 */
package com.fenvirel.app.parking.g.usuario.actividades;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirel.app.parking.g.usuario.ParkingGUsuarioApp;
import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.cuenta.LoginActivity;
import com.fenvirel.app.parking.g.usuario.servicio.LocalizacionService;
import com.fenvirel.app.parking.g.usuario.servicio.MqttService;
import com.fenvirel.app.parking.g.usuario.utils.Utils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class PrincipalActivity extends BaseActionBarActivity implements View.OnClickListener {

    private DrawerLayout drawerLayout;
    private NavigationView navviewLeft;
    private ImageButton btnZonasParqueo;
    private ImageButton btnMapa;
    private ImageButton btnNotificaciones;
    private ImageButton btnNoticias;
    private ImageButton btnPagos;
    private ImageButton btnPerfil;
    private ImageView imagenPerfil;
    private TextView txtNombreUsuario;
    private TextView txtCorreoUsuario;

    private AccountManager mAccountManager;
    /**
     * Request code sent with the GET_ACCOUNTS permission request during logout.
     */
    private static final int PETICION_PERMISO = 745;
    /**
     * Accounts of this app's type, read when the logout dialog is built; the dialog's accept
     * handler and sesionCerrarda both read it, so it must be set before either runs.
     */
    private Account[] accounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);

        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            // A transparent background and a hidden title let the layout behind the toolbar show
            // through.
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            actionBar.setDisplayShowTitleEnabled(Boolean.FALSE);
        }

        btnZonasParqueo = findViewById(R.id.btnZonasParqueo);
        btnMapa = findViewById(R.id.btnMapa);
        btnNotificaciones = findViewById(R.id.btnNotificaciones);
        btnNoticias = findViewById(R.id.btnNoticias);
        btnPagos = findViewById(R.id.btnPagos);
        btnPerfil = findViewById(R.id.btnPerfil);

        // All six buttons share this activity's onClick, which dispatches on the view id.
        btnZonasParqueo.setOnClickListener(this);
        btnMapa.setOnClickListener(this);
        btnNotificaciones.setOnClickListener(this);
        btnNoticias.setOnClickListener(this);
        btnPagos.setOnClickListener(this);
        btnPerfil.setOnClickListener(this);

        drawerLayout = findViewById(R.id.drawer_layout);
        navviewLeft = findViewById(R.id.navviewLeft);
        setupNavigationDrawerContent();


        // Done here and not in onResume, so MqttService is started at most once per creation of
        // this activity, and only when it is not already running.
        if (!Utils.isMyServiceRunning(mContext,MqttService.class)) {

            startService(new Intent(mContext,MqttService.class));
        }

    }

    private void setupNavigationDrawerContent() {
        // Inflated with a null parent because addHeaderView attaches it below.
        View headerLeft = LayoutInflater.from(this).inflate(R.layout.header_navview, null);
        imagenPerfil = headerLeft.findViewById(R.id.profile_image);
        txtNombreUsuario = headerLeft.findViewById(R.id.txtNombreUsuario);
        txtCorreoUsuario = headerLeft.findViewById(R.id.txtNombreParqueadero);

        // Without a stored user, the header keeps its layout defaults and no photo is loaded.
        if(this.mUsuarioBean!=null){

            txtNombreUsuario.setText(mUsuarioBean.getNombres());
            txtCorreoUsuario.setText(mUsuarioBean.getCorreo());
            cargarFoto(mUsuarioBean.getImagen());

        }

        navviewLeft.addHeaderView(headerLeft);
        navviewLeft.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The drawer closes before any action, and returning false leaves no item shown as
                // selected.
                drawerLayout.closeDrawer(navviewLeft);
                Intent intent;
                switch (item.getItemId()){
                    case R.id.action_configuracion:
                        intent = new Intent(mContext,PrefenciaActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.action_calificar_app:
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(intent);
                        break;
                    case R.id.action_bonos:
                        intent = new Intent(mContext,ListaBonosActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.action_mis_vehiculos:
                        intent = new Intent(mContext,ListaVehiculoActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.action_cerrar_sesion:
                        cerrarSesion();
                        break;
                }
                return false;
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Open the drawer when clicking the action bar icon.
        if(item.getItemId() == android.R.id.home && drawerLayout != null) {
            if (!drawerLayout.isDrawerOpen(navviewLeft)) {
                drawerLayout.openDrawer(navviewLeft);
            }
        }
        // Returning false for every item, home included, reports nothing as consumed here.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the location service is started again if it stopped while this
        // screen was in the background.
        if (!Utils.isMyServiceRunning(mContext,LocalizacionService.class)) {

            startService(new Intent(mContext,LocalizacionService.class));
        }

        // Reloading on resume picks up a photo changed while another screen was open.
        if(this.mUsuarioBean!=null){
            cargarFoto(mUsuarioBean.getImagen());
        }
    }

    private void cargarFoto(String foto) {
        // A null or empty URL leaves whatever image is already shown. NO_CACHE makes Picasso skip
        // its memory cache, so each call fetches the image again, and a failed load shows the
        // userfoto drawable.
        if (foto!=null && !foto.isEmpty())
            Picasso.with(ParkingGUsuarioApp.getContext()).load(foto).memoryPolicy(MemoryPolicy.NO_CACHE).error(R.drawable.userfoto).into(imagenPerfil);
    }

    private void cerrarSesion() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setIcon(R.drawable.sesion_close);
            builder.setTitle(mContext.getString(R.string.str_cerrar_sesion));
            builder.setMessage(mContext.getString(R.string.str_dialogo_cerrar_sesion));

            // The account manager and the account list are captured now, before the dialog
            // appears, and used later by the accept handler and sesionCerrarda.
            mAccountManager = AccountManager.get(mContext);
            // requestPermissions does not wait for the user's answer; the account lookup below
            // runs straight after it either way.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, PETICION_PERMISO);
            }
            // Only accounts of this app's own type are listed, and only the first of them is
            // removed on logout.
            accounts = mAccountManager.getAccountsByType("com.fenvirel.app.parking.g.usuario");

            builder.setPositiveButton(mContext.getString(R.string.str_boton_aceptar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // With no account left (or none readable), only the local session is closed.
                    // From API 22, removeAccountExplicitly is synchronous, and logout continues
                    // only if it returns true.
                    if (accounts.length == 0) {
                        sesionCerrarda();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (mAccountManager.removeAccountExplicitly(accounts[0])) {

                            sesionCerrarda();
                        }
                    } else {

                        // Before API 22, removal is asynchronous; the callback runs on a Handler
                        // of the thread that handled the click and ends the session without
                        // reading the future's result.
                        mAccountManager.removeAccount(accounts[0], new AccountManagerCallback<Boolean>() {

                            public void run(AccountManagerFuture<Boolean> future) {

                                sesionCerrarda();
                            }
                        }, new Handler());
                    }

                }
            });
            // Cancel only dismisses the dialog, so it needs no listener.
            builder.setNegativeButton(mContext.getString(R.string.str_boton_cancelar), null);
            builder.show();
        } catch (Exception e) {
            Utils.log(TAG,e);
        }

    }

    private void sesionCerrarda(){
        try {

            // Local user data is deleted and the cached bean cleared first, so nothing of the old
            // session remains when the login screen opens.
            mUsuarioDao.deleteAllData();
            mUsuarioBean = null;
            // The stored username becomes the placeholder text that the settings screen shows as
            // its user summary.
            myPreferencia.setUsername("Sesi\u00f3n no iniciada");
            // Guarded because this method is also reached when no account of the app's type
            // exists.
            if (accounts.length > 0) mAccountManager.clearPassword(accounts[0]);
            if (Utils.isMyServiceRunning(mContext,MqttService.class)) {
                mContext.stopService(new Intent(mContext,MqttService.class));
            }
            Intent intent = new Intent(mContext,LoginActivity.class);
            // CLEAR_TASK together with NEW_TASK discards the whole back stack, so Back from the
            // login screen cannot return to this signed-out menu.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }catch (Exception e){
            Utils.log(TAG,e);
        }

    }

    @Override
    public void onClick(View v) {
        // Stays null for an id not in the switch, and then nothing is started.
        Intent intent = null;
        switch (v.getId()){

            case R.id.btnPerfil:
                intent = new Intent(mContext,PerfilActivity.class);
                break;
            case R.id.btnPagos:
                intent = new Intent(mContext,PagoActivity.class);
                break;
            case R.id.btnNoticias:
                intent = new Intent(mContext,NoticiaActivity.class);
                break;
            case R.id.btnNotificaciones:
                intent = new Intent(mContext,NotificacionesActivity.class);
                break;
            case R.id.btnMapa:
                intent = new Intent(mContext,MapaActivity.class);
                break;
            case R.id.btnZonasParqueo:
                intent = new Intent(mContext,ZonaParqueoActivity.class);
                break;
        }
        if(intent!=null)
            startActivity(intent);

    }

    @Override
    public void onBackPressed() {
        try {
            // Back never calls super: an open drawer is closed first, otherwise the exit dialog
            // decides whether to finish, and isFinishing keeps a dialog off an activity that is
            // already closing.
            if (drawerLayout != null && drawerLayout.isDrawerOpen(navviewLeft)) {
                drawerLayout.closeDrawer(navviewLeft);

            } else {
                if (!isFinishing()) {
                    mostrarMensajeSalir();
                }
            }
        } catch (Exception e) {
            log(Log.DEBUG,e);
        }
    }

    private void mostrarMensajeSalir() {
        try {
            // Uses the custom view_dialog_salir layout instead of builder buttons, so the buttons
            // are found in the inflated view and wired by hand; the null checks cover a layout
            // lacking either id.
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
            View dialog = getLayoutInflater().inflate(R.layout.view_dialog_salir, null);
            builder.setView(dialog);
            final android.support.v7.app.AlertDialog aDialog = builder.create();
            Button btnCancelar = dialog.findViewById(R.id.btnCancelar);
            if (btnCancelar != null) {
                btnCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (aDialog != null) {
                                aDialog.dismiss();
                            }
                        } catch (Exception e) {
                            log(Log.DEBUG,e);
                        }
                    }
                });
            }
            Button btnSalir = dialog.findViewById(R.id.btnSalir);
            if (btnSalir != null) {
                btnSalir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (aDialog != null) {
                                aDialog.dismiss();
                            }
                        } catch (Exception e) {
                            log(Log.DEBUG,e);
                        }
                        // finish runs even if dismissing threw, so choosing to exit always closes
                        // the activity.
                        finish();
                    }
                });
            }
            // Not cancelable, so tapping outside or pressing Back cannot close it; only its two
            // buttons do.
            aDialog.setCancelable(false);
            aDialog.show();
        } catch (Exception e) {
            Utils.log(TAG,e);
        }
    }

}
