/*
 * Lists the user's bonuses and lets the user add one by scanning a QR code or a barcode. The menu
 * launches a scanner activity for result, and onActivityResult passes the scanned text to
 * SetDescuentoToServer, which sends it with the user id through NetworkUtilities.setDescuento. A
 * successful reply raises the stored bonus count and reloads the list, which GetDescuentoToServer
 * also does on every onStart by attaching a fresh BonoAdapter. Both tasks block the screen with a
 * progress dialog that can't be cancelled.
 */
package com.fenvirel.app.parking.g.usuario.actividades;

import android.app.Activity;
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
import com.fenvirel.app.parking.g.usuario.framework.adapter.BonoAdapter;
import com.fenvirel.app.parking.g.usuario.modelo.RespuestaBaseBean;
import com.fenvirel.app.parking.g.usuario.sync.NetworkUtilities;

public class ListaBonosActivity extends BaseActionBarActivity {
    private RelativeLayout layoutPadre;
    private RecyclerView listaBonos;
    public BonoAdapter bonoAdapter;
    /**
     * Request codes that let onActivityResult tell a QR result (65) from a barcode result (75).
     */
    public static final int REQUEST_QR=65;
    public static final int REQUEST_CODIGO_BARRA=75;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_bonos);
        configurarActionBarHomeButtonEnable();
        layoutPadre =findViewById(R.id.layoutPadre);
        listaBonos = findViewById(R.id.listaBonos);
        listaBonos.setLayoutManager(new LinearLayoutManager(this));
        listaBonos.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lista_bonos, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_code_qr:
                startActivityForResult(new Intent(mContext, LeerQRActivity.class), REQUEST_QR);
                break;
            case R.id.action_code_bar:
                startActivityForResult(new Intent(mContext, LeerCodigoBarraActivity.class), REQUEST_CODIGO_BARRA);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        cargarDescuentoFromServer();
    }

    private void cargarDescuentoFromServer(){
        // Runs on the shared thread pool, so it may overlap with a SetDescuentoToServer task
        // instead of queuing behind it.
        new GetDescuentoToServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // With RESULT_OK the scanner's extras are read under "urlQR" or "urlCodeBar",
            // depending on the request code; a null or empty value shows the capture error instead
            // of calling the server. Any exception, for example from absent result data, is only
            // logged.
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras=data.getExtras();
                switch (requestCode){
                    case REQUEST_QR:
                        if(extras==null)Snackbar.make(layoutPadre,getText(R.string.str_error_capturando_imagen), Snackbar.LENGTH_LONG).show();
                        else{
                            String urlQR=extras.getString("urlQR");
                            if(urlQR!=null && !urlQR.isEmpty()){
                                setDescuentoToServer(urlQR);
                            }else Snackbar.make(layoutPadre, getText(R.string.str_error_capturando_qr), Snackbar.LENGTH_LONG).show();
                        }
                        break;
                    case REQUEST_CODIGO_BARRA:
                        if(extras==null)Snackbar.make(layoutPadre,getText(R.string.str_error_capturando_imagen), Snackbar.LENGTH_LONG).show();
                        else{
                            String urlCodeBar=extras.getString("urlCodeBar");
                            if(urlCodeBar!=null && !urlCodeBar.isEmpty()){
                                setDescuentoToServer(urlCodeBar);
                            }else Snackbar.make(layoutPadre, getText(R.string.str_error_capturando_qr), Snackbar.LENGTH_LONG).show();
                        }
                        break;
                }
            }else if (resultCode == Activity.RESULT_CANCELED) {
                Snackbar.make(layoutPadre, getText(R.string.str_captura_registro_vehiculo_cancelado), Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void setDescuentoToServer(String descuento){
        // The scanned text travels as the task's single parameter and is read as str[0] in
        // doInBackground.
        new SetDescuentoToServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, descuento);
    }

    private class GetDescuentoToServer extends AsyncTask<Void,Void,Void> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog=new ProgressDialog(mContext);
            pDialog.setCancelable(false);
            pDialog.setMessage("Cargando...");
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Builds a new adapter on every run, replacing whatever the list showed before.
            bonoAdapter=new BonoAdapter(mContext);
            listaBonos.setAdapter(bonoAdapter);
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
    }

    private class SetDescuentoToServer extends AsyncTask<String,Void,RespuestaBaseBean> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog=new ProgressDialog(mContext);
            pDialog.setCancelable(false);
            pDialog.setMessage("Cargando...");
            pDialog.show();
        }

        @Override
        protected RespuestaBaseBean doInBackground(String... str) {
            // Runs off the main thread and uses the user loaded in the base onCreate.
            return NetworkUtilities.setDescuento(mUsuarioBean.getId(),str[0]);
        }

        @Override
        protected void onPostExecute(RespuestaBaseBean respuestaBase) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // A null reply shows the generic server error. A non-null reply always shows its
            // message, and only a successful one changes state: a stored count of 2 becomes 3,
            // then the list reloads.
            if(respuestaBase!=null) {
                Snackbar.make(layoutPadre, respuestaBase.getMensaje(), Snackbar.LENGTH_LONG).show();
                if(respuestaBase.isSuccess()){
                    int cBonos=myPreferencia.getCantidadBonos();
                    myPreferencia.setCantidadBonos(cBonos+1);
                    cargarDescuentoFromServer();
                }
            }else{
                Snackbar.make(layoutPadre, getText(R.string.str_error_500), Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
