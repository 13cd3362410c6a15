/*
 * Lists the signed-in user's vehicles and lets the user add one by scanning a QR code. Each time
 * the screen starts, the vehicle list is fetched from the server on a background thread behind a
 * progress dialog that cannot be dismissed, and a new adapter is built from the result. The add
 * action opens the QR reader for a result. A non-empty scanned value is sent to the server for
 * registration, and a successful reply triggers the same list reload.
 */
package com.fenvirel.app.parking.g.usuario.actividades;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.framework.adapter.VehiculoAdapter;
import com.fenvirel.app.parking.g.usuario.modelo.RespuestaBaseBean;
import com.fenvirel.app.parking.g.usuario.modelo.VehiculoBean;
import com.fenvirel.app.parking.g.usuario.sync.NetworkUtilities;

import java.util.ArrayList;

public class ListaVehiculoActivity extends BaseActionBarActivity {
    /**
     * Request code matched in onActivityResult to recognise the QR reader's reply.
     */
    public static final int REQUEST_QR      = 65;
    private RelativeLayout  layoutPadre;
    private RecyclerView listaVehiculo;
    /**
     * Replaced as a whole by each list load; it is written on the worker thread and read on the UI
     * thread in onPostExecute.
     */
    private ArrayList<VehiculoBean> datos;
    public VehiculoAdapter vehiculoAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_vehiculo);
        configurarActionBarHomeButtonEnable();
        layoutPadre     = findViewById(R.id.layoutPadre);
        listaVehiculo   = findViewById(R.id.listaVehiculo);

        // A RecyclerView shows no rows without a layout manager, so this is set before any adapter
        // arrives.
        listaVehiculo.setLayoutManager(new LinearLayoutManager(this));
        listaVehiculo.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lista_vehiculo, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_add_vehiculo:
                Intent intent = new Intent(mContext,LeerQRActivity.class);
                startActivityForResult(intent,REQUEST_QR);
                break;
        }
        // Returns false whichever item was chosen, including the two handled above.
        return false;
    }

    @Override
    protected void onStart() {
        // Reloading here also runs when the user comes back from the QR reader, so the list is
        // fetched again after each registration attempt.
        super.onStart();
        cargarVehiculosFromServer();
    }

    private void cargarVehiculosFromServer() {
        new GetVehiculosToServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            // Only an OK result carrying a non-empty "urlQR" extra reaches the server; a cancel
            // shows a message, and any exception thrown here is only logged.
            if (resultCode == RESULT_OK) {
                Bundle bundle = intent.getExtras();
                switch (requestCode) {
                    case REQUEST_QR:
                        if (bundle == null) {
                            Snackbar.make(layoutPadre, getText(R.string.str_error_capturando_imagen), Snackbar.LENGTH_LONG).show();
                            return;
                        }
                        String valQR = bundle.getString("urlQR");
                        if (valQR != null && !valQR.isEmpty()) {
                            setVehiculoToServer(valQR);
                        }else{
                            Snackbar.make(layoutPadre, getText(R.string.str_error_capturando_qr), Snackbar.LENGTH_LONG).show();
                        }
                        break;
                }
            }else if (resultCode == RESULT_CANCELED) {
                Snackbar.make(layoutPadre,getText(R.string.str_captura_registro_vehiculo_cancelado),Snackbar.LENGTH_LONG).show();
            }
        }catch(Exception e){
            Log.e(TAG,e.getMessage());
        }
    }
    private void setVehiculoToServer(String valQR) {
        // The thread pool executor lets this run alongside a list load instead of waiting behind
        // it on the default serial executor.
        new SetVehiculoToServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,valQR);
    }

    private class GetVehiculosToServer extends AsyncTask<Void,Void,Void>{

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(mContext);
            pDialog.setCancelable(false);
            pDialog.setMessage("Cargando...");
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread; the server list for the signed-in user's id replaces the
            // field.
            datos = NetworkUtilities.getVehiculos(mUsuarioBean.getId());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A fresh adapter is built on every load rather than updating the old one.
            vehiculoAdapter = new VehiculoAdapter(datos);
            listaVehiculo.setAdapter(vehiculoAdapter);
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
    }
    private class SetVehiculoToServer extends AsyncTask<String,Void, RespuestaBaseBean>{

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(mContext);
            pDialog.setCancelable(false);
            pDialog.setMessage("Cargando...");
            pDialog.show();
        }

        @Override
        protected RespuestaBaseBean doInBackground(String... params) {
            // params[0] is the scanned QR value passed to executeOnExecutor.
            return NetworkUtilities.registrarVehiculoToServer(mUsuarioBean.getId(), params[0]);
        }

        @Override
        protected void onPostExecute(RespuestaBaseBean respuestaVehiculoBean) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // A null reply is shown as a server error; a non-null reply shows the server's own
            // message, and only a successful one reloads the list.
            if (respuestaVehiculoBean != null) {

                Snackbar.make(layoutPadre,respuestaVehiculoBean.getMensaje(),Snackbar.LENGTH_LONG).show();
                if (respuestaVehiculoBean.isSuccess()){
                    cargarVehiculosFromServer();
                }
                return;
            }
            Snackbar.make(layoutPadre, getText(R.string.str_error_500), Snackbar.LENGTH_LONG).show();
        }
    }

}
