/*
 * Serves as the common parent for the app's screens: it sets up shared services in onCreate and
 * tracks the visible screen through onResume and onPause. onCreate fetches preferences, the user
 * DAO and the stored user, tints the status bar, and registers a receiver for location broadcasts
 * that onDestroy unregisters. Matching broadcasts reach the overridable onLocationChanged hook.
 * Subclasses call one of the configurarActionBar methods after setting their layout, each resume
 * checks connectivity, and backupDatabase copies the SQLite file to a timestamped file.
 */
package com.fenvirel.app.parking.g.usuario.actividades;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.fenvirel.app.parking.g.usuario.ParkingGUsuarioApp;
import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.basedato.ParkingGBaseDato;
import com.fenvirel.app.parking.g.usuario.dao.UsuarioDao;
import com.fenvirel.app.parking.g.usuario.modelo.UsuarioBean;
import com.fenvirel.app.parking.g.usuario.utils.MyPreferencia;
import com.fenvirel.app.parking.g.usuario.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

public class BaseActionBarActivity extends AppCompatActivity {
    /**
     * Static, so one value is shared by every screen; it is reset to the running subclass's simple
     * name in onCreate and again in onResume, so logs name the screen currently in front.
     */
    public static String TAG;
    protected Vibrator mVibrador;
    protected Context mContext;
    protected Toolbar mToolbar;
    protected ActionBar mActionBar;
    protected MyPreferencia myPreferencia;
    protected UsuarioDao mUsuarioDao;
    protected UsuarioBean mUsuarioBean;
    /**
     * Value a broadcast must carry under "casoMensaje" for ProgressReceiver to treat it as a
     * location update.
     */
    public static final int LOCATION=365;
    private ProgressReceiver rcv;
    /**
     * Modes accepted by log(); any other number makes log() write nothing.
     */
    public final int DEBUG=1;
    public final int INFO=2;
    public final int ERROR=3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=BaseActionBarActivity.this;
        // mContext is this activity, so getClass() yields the subclass, e.g.
        // DetalleParqueaderoActivity rather than BaseActionBarActivity.
        TAG=mContext.getClass().getSimpleName();
        mVibrador = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        myPreferencia = MyPreferencia.getInstance(mContext);
        // Status bar coloring exists only from Lollipop on; a failure there is logged instead of
        // aborting onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try{
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }catch (Exception e){
                log(ERROR, e);
            }
        }
        mUsuarioDao=UsuarioDao.getInstance(mContext);
        // Loaded once per onCreate; subclasses such as ListaBonosActivity read the user id from
        // this bean.
        mUsuarioBean=mUsuarioDao.getUserBean();
        IntentFilter filter = new IntentFilter();
        filter.addAction("REQUEST_LOCATION_PARKING_USUARIO");
        rcv = new ProgressReceiver();
        // Stays registered from onCreate until onDestroy, so location broadcasts still arrive
        // while the screen is paused.
        registerReceiver(rcv, filter);
    }

    public void configurarActionBarHomeButtonEnable(){
        configurarActionBar(true);
    }
    public void configurarActionBarHomeButtonDisable(){
        configurarActionBar(false);
    }


    /**
     * Must run after setContentView, because it looks up the toolbar by id in the current layout.
     * mostrarHome toggles the up arrow, and onOptionsItemSelected turns a tap on it into
     * onBackPressed.
     */
    private void configurarActionBar(boolean mostrarHome){
        mToolbar = findViewById(R.id.appbar);
        setSupportActionBar(mToolbar);
        mActionBar = getSupportActionBar();
        // Lollipop and later tint the navigation bar; older versions give the action bar its
        // background drawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        }else{
            mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar));
        }
        mActionBar.setDisplayHomeAsUpEnabled(mostrarHome);
        mActionBar.setHomeButtonEnabled(mostrarHome);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns false even after handling home, so the event is reported as unconsumed.
        return false;
    }

    public void log(int mod, Exception e){
        switch (mod){
            case DEBUG:
                Log.d(TAG, e.toString(), e);
                break;
            case INFO:
                Log.i(TAG, e.toString(), e);
                break;
            case ERROR:
                Utils.log(TAG, e);
                break;
        }
    }

    /**
     * Returns the copied file, or null when the backup folder can't be created or an IOException
     * occurs. The ParkingG_Backup folder on shared storage only decides whether the copy runs; the
     * copy itself goes into the app's "backupDatabase" external files directory.
     */
    protected File backupDatabase(){
        File sd = new File(Environment.getExternalStorageDirectory()+"/ParkingG_Backup");
        boolean success = true;
        if (!sd.exists()) {
            success = sd.mkdir();
        }
        if (success) {
            try{
                String inFileName = getDatabasePath(ParkingGBaseDato.DATABASE_NAME).getPath();
                File dbFile = new File(inFileName);
                FileInputStream fis = new FileInputStream(dbFile);
                Calendar calendar=Calendar.getInstance();
                // The name is hour-minute-second--day-month-year, on the 24-hour clock. MONTH
                // counts from zero, hence the +1.
                String name_archivo_backup_db=calendar.get(Calendar.HOUR_OF_DAY)+"-"+calendar.get(Calendar.MINUTE)+"-"+calendar.get(Calendar.SECOND)+"--"+calendar.get(Calendar.DATE)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.YEAR);
                String sqlitedb=name_archivo_backup_db+".sqlite";
                File outFile = new File(ParkingGUsuarioApp.getContext().getExternalFilesDir("backupDatabase"), sqlitedb);
                // Open the backup file as the output stream
                OutputStream output = new FileOutputStream(outFile);
                // Transfer bytes from the input file to the output file
                byte[] buffer = new byte[2048];
                int length;
                // Copies in chunks of up to 2048 bytes; read returns -1 at end of file, which ends
                // the loop.
                while ((length = fis.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }
                // Close the streams
                output.flush();
                output.close();
                fis.close();
                return outFile;
            } catch (IOException e) {
               log(ERROR, e);
            }
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        TAG=mContext.getClass().getSimpleName();
        // Set before isOnline runs, because the offline dialog is built on the current activity.
        ParkingGUsuarioApp.setCurrentActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isOnline();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so the app-level reference no longer points at a screen that has left the
        // foreground.
        ParkingGUsuarioApp.setCurrentActivity(null);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Returns nothing despite its name. When offline it swaps in the no-network action bar
     * background and shows a dialog that only dismisses; when online it restores the normal
     * background. The action bar stays null until configurarActionBar runs, hence the checks.
     */
    protected void isOnline(){
        if(!Utils.isOnline(mContext)){
            try {
                if(mActionBar!=null) mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_sin_red));
                AlertDialog.Builder builder = new AlertDialog.Builder(ParkingGUsuarioApp.getCurrentActivity());
                builder.setTitle(mContext.getString(R.string.red_title));
                builder.setMessage(mContext.getString(R.string.red_mensaje));
                builder.setPositiveButton(mContext.getString(R.string.str_boton_aceptar),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } catch (Exception e) {
                log(ERROR, e);
            }
        }else{
            if(mActionBar!=null) mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar));
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering balances the registerReceiver call made in onCreate.
        if(rcv!=null) unregisterReceiver(rcv);
        super.onDestroy();
    }

    /**
     * Empty hook; subclasses override it to react to locations delivered by ProgressReceiver.
     */
    protected void onLocationChanged(Location location){

    }

    public class ProgressReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // getInt returns 0 when "casoMensaje" is absent, so only broadcasts carrying 365 get
            // through; the "location" extra is passed on even if it is null.
            if(intent!=null && intent.getExtras()!=null && intent.getExtras().getInt("casoMensaje")== LOCATION){
                Location location=intent.getExtras().getParcelable("location");
                onLocationChanged(location);
            }
        }
    }
}
