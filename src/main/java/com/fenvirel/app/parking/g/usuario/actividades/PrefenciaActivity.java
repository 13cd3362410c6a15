/*
 * Shows a settings screen built from the preferencia XML resource. Read-only entries show the
 * signed-in user name, device id, app version name and code, and the screen density bucket, while
 * three editable entries hold the server IP, port and next URL. Those three stay disabled until
 * the text stored in the password entry matches the fixed unlock string in contra. The password
 * listener re-checks on every change, and onCreate checks once at start. Each editable entry saves
 * its own value and summary in its listener, using a resource default when left empty, and
 * onPostCreate adds a toolbar above the list whose navigation button finishes the screen.
 */
package com.fenvirel.app.parking.g.usuario.actividades;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvirel.app.parking.g.usuario.ParkingGUsuarioApp;
import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.dao.UsuarioDao;
import com.fenvirel.app.parking.g.usuario.modelo.UsuarioBean;
import com.fenvirel.app.parking.g.usuario.utils.MyPreferencia;
import com.fenvirel.app.parking.g.usuario.utils.Utils;

public class PrefenciaActivity extends PreferenceActivity {


    public static final String TAG = PrefenciaActivity.class.getSimpleName();
    private Context mContext;
    private MyPreferencia myPreferencia;
    private UsuarioBean mUsuarioBean;
    private String versionNam;
    private int versionCod;
    private EditTextPreference contrasena;
    /**
     * Unlock value compared with the password entry, both at startup and on each change; only an
     * exact, case-sensitive String.equals match enables the server entries.
     */
    private String contra ="novus";

    @SuppressLint("NewApi")
    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any findPreference call below, because every key looked up here comes
        // from this resource.
        addPreferencesFromResource(R.xml.preferencia);
        mContext = this;
        myPreferencia = MyPreferencia.getInstance(mContext);
        mUsuarioBean = UsuarioDao.getInstance(mContext).getUserBean();
        // Both values come from this app's own package info; if the lookup throws, versionNam
        // stays null and versionCod stays 0, and the summaries show those.
        try {
            versionNam = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionCod = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Utils.log(TAG,e);
        }


        findPreference("usuario").setSummary(myPreferencia.getUsername());
        Preference preferenceDeviceId = findPreference("deviceId");
        preferenceDeviceId.setSummary(ParkingGUsuarioApp.getDeviceId_2());

        Preference preferenceVersionCode = findPreference("versionCode");
        preferenceVersionCode.setSummary(versionCod+"");

        Preference preferenceDpiPantalla = findPreference("dpiPantalla");
        // Stays ERROR only if reading the display metrics throws. Any density the switch does not
        // list falls to the default and reads MDPI, so a densityDpi of 320 shows XHDPI while, for
        // example, 420 shows MDPI.
        String type = "ERROR";
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            switch(metrics.densityDpi){
                case DisplayMetrics.DENSITY_LOW:
                    type = "LDPI";
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    type = "MDPI";
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    type = "HDPI";
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    type = "XHDPI";
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    type = "XXHDPI";
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    type = "XXXHDPI";
                    break;
                default:
                    type = "MDPI";
                    break;
            }

        }catch (Exception e){
            Utils.log(TAG,e);
        }
        preferenceDpiPantalla.setSummary(type);

        findPreference("versionName").setSummary(versionNam);

        final EditTextPreference txtIp = (EditTextPreference) findPreference(getString(R.string.configuracion_str_ip));
        // The summary mirrors the stored text, so the current value is visible without opening the
        // editor.
        txtIp.setSummary(txtIp.getText());
        // Returning false tells the framework not to save newValue itself; the listener has
        // already saved it through setText, which persists it, so the summary and stored value
        // stay in step. An empty entry is replaced by the configuracion_ip default, so clearing
        // the field restores that default instead of saving an empty host.
        txtIp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange( Preference preference, Object newValue) {
                if (newValue.equals("")) {

                    txtIp.setText(getString(R.string.configuracion_ip));
                    txtIp.setSummary(txtIp.getText());

                } else {

                    txtIp.setText(newValue.toString());
                    txtIp.setSummary(txtIp.getText());
                }


                return false;
            }
        });
        final EditTextPreference txtPuerto = (EditTextPreference) findPreference(getString(R.string.configuracion_str_puerto));
        txtPuerto.setSummary(txtPuerto.getText());
        // Same pattern as the IP entry, with configuracion_puerto as the value used when the field
        // is left empty.
        txtPuerto.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (newValue.equals("")) {

                    txtPuerto.setText(getString(R.string.configuracion_puerto));
                    txtPuerto.setSummary(txtPuerto.getText());

                } else {

                    txtPuerto.setText(newValue.toString());
                    txtPuerto.setSummary(txtPuerto.getText());
                }

                return false;
            }
        });

        final EditTextPreference txtNextUrl = (EditTextPreference) findPreference(mContext.getString(R.string.configuracion_str_next_url));
        txtNextUrl.setSummary(txtNextUrl.getText());
        // Same pattern again; an empty next URL reverts to the configuracion_next_url resource.
        txtNextUrl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                if (newValue.equals("")) {

                    txtNextUrl.setText(mContext.getString(R.string.configuracion_next_url));
                    txtNextUrl.setSummary(txtNextUrl.getText());

                } else {

                    txtNextUrl.setText(newValue.toString());
                    txtNextUrl.setSummary(txtNextUrl.getText());
                }

                return false;
            }
        });

        contrasena = (EditTextPreference) findPreference(mContext.getString(R.string.configuracion_str_contrasena));
        // Stores whatever was typed, then enables the three server entries only on an exact match
        // with contra and disables them otherwise, so a wrong entry also locks them again. Returns
        // false because setText has already saved the value.
        contrasena.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                contrasena.setText(newValue.toString());
                if(newValue.toString().equals(contra)){

                    txtIp.setEnabled(true);
                    txtPuerto.setEnabled(true);
                    txtNextUrl.setEnabled(true);

                }else{

                    txtIp.setEnabled(false);
                    txtPuerto.setEnabled(false);
                    txtNextUrl.setEnabled(false);

                }
                return false;
            }
        });

        // Sets the lock state on opening: the password stored on an earlier visit decides whether
        // the server entries start enabled, and on a match they keep their default enabled state.
        if(!contrasena.getText().toString().equals(contra)){
            txtIp.setEnabled(false);
            txtPuerto.setEnabled(false);
            txtNextUrl.setEnabled(false);
        }



    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Climbs three parents from the list view to reach the framework LinearLayout that wraps
        // the preference content; both the cast and this depth depend on that built-in view
        // hierarchy.
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.toolbar_configuracion, root, false);
        root.addView(bar, 0); // insert at top

        // The toolbar's navigation icon closes the screen directly instead of going through
        // onBackPressed.
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home-as-up also goes back, and the call still falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
