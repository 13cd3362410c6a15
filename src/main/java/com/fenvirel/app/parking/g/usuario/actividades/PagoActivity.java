/*
 * Shows the user's payments: a receipt count, a balance and the list of payments. Each onStart
 * fetches a RespuestaPagoBean through NetworkUtilities on a background thread, behind a progress
 * dialog the user cannot dismiss. onPostExecute has three outcomes: a successful response fills
 * the screen through setDatos, an unsuccessful one shows the response's own message, and a null
 * one shows a generic error.
 */
package com.fenvirel.app.parking.g.usuario.actividades;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.framework.adapter.PagosAdapter;
import com.fenvirel.app.parking.g.usuario.modelo.RespuestaPagoBean;
import com.fenvirel.app.parking.g.usuario.sync.NetworkUtilities;
import com.fenvirel.app.parking.g.usuario.utils.Utils;

public class PagoActivity extends BaseActionBarActivity {

    private RecyclerView listaPagos;
    private PagosAdapter pagosAdapter;
    private RelativeLayout layoutPadre;
    private TextView txtNumeroRecibos, txtSaldo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pago);

        configurarActionBarHomeButtonEnable();

        listaPagos = findViewById(R.id.listaPagos);
        listaPagos.setLayoutManager(new LinearLayoutManager(mContext));
        listaPagos.setItemAnimator(new DefaultItemAnimator());

        layoutPadre = findViewById(R.id.layoutPadre);

        txtNumeroRecibos = findViewById(R.id.txtNumeroRecibos);
        txtSaldo = findViewById(R.id.txtSaldo);


    }

    @Override
    public void onStart(){
        super.onStart();

        // Fetching in onStart reloads the payments every time the screen becomes visible again.
        getPagosFromServer();
    }

    private void getPagosFromServer(){
        // THREAD_POOL_EXECUTOR runs the request alongside other AsyncTasks instead of queuing it
        // behind them.
        new GetPagosFromServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setDatos(RespuestaPagoBean respuestaPagoBean){
        try {

            // String.valueOf turns the values into text; an int passed straight to setText would
            // be read as a resource id.
            txtNumeroRecibos.setText(String.valueOf(respuestaPagoBean.getNumeroRecibos()));
            txtSaldo.setText(String.valueOf(respuestaPagoBean.getSaldo()));

            // Scroll state is saved before the adapter is replaced and restored after it, so a
            // refresh keeps the list position.
            Parcelable recyclerViewState = this.listaPagos.getLayoutManager().onSaveInstanceState();
            this.pagosAdapter = new PagosAdapter(respuestaPagoBean.getListaPagos());
            this.listaPagos.setAdapter(pagosAdapter);
            this.listaPagos.getLayoutManager().onRestoreInstanceState(recyclerViewState);

            pagosAdapter.notifyDataSetChanged();
        }catch (Exception e){ Utils.log(TAG,e); }
    }

    private class GetPagosFromServer extends AsyncTask<Void,Void,RespuestaPagoBean>{

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute(){
            pDialog = new ProgressDialog(mContext);
            pDialog.setCancelable(false);
            pDialog.setMessage("Cargando...");
            pDialog.show();
        }

        @Override
        protected RespuestaPagoBean doInBackground(Void... voids) {
            // Runs off the main thread and needs mUsuarioBean to be set. A null return means no
            // usable response and leads to the generic error.
            return NetworkUtilities.getPagosFromServer(mUsuarioBean.getId());
        }

        @Override
        protected void onPostExecute(RespuestaPagoBean respuesta) {
            super.onPostExecute(respuesta);

            if(pDialog != null && pDialog.isShowing())
                pDialog.dismiss();

            if(respuesta != null){
                // A response can arrive and still report failure; its message is then shown and
                // the screen keeps whatever it showed before.
                if(respuesta.isSuccess()){
                    setDatos(respuesta);
                }else {
                    Snackbar.make(layoutPadre,respuesta.getMensaje(),Snackbar.LENGTH_LONG).show();
                }
            } else {
                Snackbar.make(layoutPadre,getText(R.string.str_error_500),Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
