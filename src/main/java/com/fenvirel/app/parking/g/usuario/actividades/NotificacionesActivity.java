/*
 * Shows the signed-in user's notifications in a vertical list. Each onStart runs a background load
 * through NotificacionDao behind a progress dialog that the user cannot dismiss. onPostExecute
 * then either rebuilds the adapter with setDatos or, when the load returns null, shows a generic
 * error snackbar.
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

import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.dao.NotificacionDao;
import com.fenvirel.app.parking.g.usuario.framework.adapter.NotificacionAdapter;
import com.fenvirel.app.parking.g.usuario.modelo.NotificacionBean;
import com.fenvirel.app.parking.g.usuario.utils.Utils;

import java.util.ArrayList;

public class NotificacionesActivity extends BaseActionBarActivity {

    private RecyclerView listaNotificaciones;
    private NotificacionAdapter notificacionAdapter;
    private RelativeLayout layoutPadre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notificaciones);

        configurarActionBarHomeButtonEnable();

        listaNotificaciones = findViewById(R.id.listaNotificaciones);
        listaNotificaciones.setLayoutManager(new LinearLayoutManager(mContext));
        listaNotificaciones.setItemAnimator(new DefaultItemAnimator());

        layoutPadre = findViewById(R.id.layoutPadre);
    }

    @Override
    public void onStart(){
        super.onStart();

        // Loading in onStart instead of onCreate refreshes the list every time the screen becomes
        // visible again.
        getNotificacionesFromServer();
    }

    private void getNotificacionesFromServer(){
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        new GetNotificacionesFromServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setDatos(ArrayList<NotificacionBean> listaNotificaciones){
        try {
            // Scroll state is saved before the new adapter replaces the old one and restored after
            // it, so a reload keeps the user's position instead of jumping to the top.
            Parcelable recyclerViewState = this.listaNotificaciones.getLayoutManager().onSaveInstanceState();
            this.notificacionAdapter = new NotificacionAdapter(mContext,listaNotificaciones);
            this.listaNotificaciones.setAdapter(notificacionAdapter);
            this.listaNotificaciones.getLayoutManager().onRestoreInstanceState(recyclerViewState);

            notificacionAdapter.notifyDataSetChanged();
        }catch (Exception e){ Utils.log(TAG,e); }
    }

    private class GetNotificacionesFromServer extends AsyncTask<Void,Void,ArrayList<NotificacionBean>>{

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute(){
            pDialog = new ProgressDialog(mContext);
            // The user cannot cancel the dialog; only onPostExecute closes it, which blocks the
            // screen for the whole load.
            pDialog.setCancelable(false);
            pDialog.setMessage("Cargando...");
            pDialog.show();
        }

        @Override
        protected ArrayList<NotificacionBean> doInBackground(Void... voids) {
            // Runs off the main thread and needs mUsuarioBean to be set; a null result is treated
            // as an error by onPostExecute.
            return NotificacionDao.getInstance(mContext).getLast100Notificacion(mUsuarioBean.getId());
        }

        @Override
        protected void onPostExecute(ArrayList<NotificacionBean> respuestas) {
            super.onPostExecute(respuestas);

            // Checking isShowing avoids dismissing a dialog that is already gone.
            if(pDialog != null && pDialog.isShowing())
                pDialog.dismiss();

            if(respuestas != null){
                setDatos(respuestas);
            } else {
                Snackbar.make(layoutPadre,getText(R.string.str_error_500),Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
