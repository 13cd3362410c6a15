/*
 * Lists parking zones for the current user in a RecyclerView and opens a map or a detail screen
 * for the chosen one. Each onStart runs a background fetch through
 * NetworkUtilities.getZonasParqueo with mUsuarioBean and stores the result in datos. Back on the
 * UI thread it rebuilds the adapter with this activity as listener and shows either the list or
 * the empty image. Row taps return through OnParqueaderoListener: a non-null bean is sent under
 * ParqueaderoBean.TAG to ZonaParqueoMapaActivity or DetalleParqueaderoActivity, and a null one
 * shows an error Snackbar.
 */
package com.fenvirel.app.parking.g.usuario.actividades;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.framework.adapter.ParqueaderoAdapter;
import com.fenvirel.app.parking.g.usuario.listener.OnParqueaderoListener;
import com.fenvirel.app.parking.g.usuario.modelo.ParqueaderoBean;
import com.fenvirel.app.parking.g.usuario.sync.NetworkUtilities;

import java.util.ArrayList;

public class ZonaParqueoActivity extends BaseActionBarActivity implements OnParqueaderoListener {

    private RelativeLayout layoutPadre;
    private RecyclerView listaParqueadero;
    private ParqueaderoAdapter parqueaderoAdapter;
    /**
     * Replaced by the background fetch on each onStart and read by setDatos only after that
     * fetch's onPostExecute.
     */
    private ArrayList<ParqueaderoBean> datos;
    private ImageView imgEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zona_parqueo);
        configurarActionBarHomeButtonEnable();

        layoutPadre = findViewById(R.id.layoutPadre);
        listaParqueadero = findViewById(R.id.listaParqueadero);
        listaParqueadero.setLayoutManager(new LinearLayoutManager(this));
        listaParqueadero.setItemAnimator(new DefaultItemAnimator());
        imgEmpty = findViewById(R.id.imgEmpty);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs each time the activity becomes visible, so returning from the map or detail screen
        // refetches the list. THREAD_POOL_EXECUTOR lets it run alongside other AsyncTasks instead
        // of queuing behind them on the serial default.
        new GetParqueaderoToServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds a new adapter over the latest datos on every fetch rather than updating the old one.
     * Any exception here is logged and leaves the previous views as they were.
     */
    private void setDatos() {
        try {
            parqueaderoAdapter = new ParqueaderoAdapter(datos);
            parqueaderoAdapter.setListener(this);
            listaParqueadero.setAdapter(parqueaderoAdapter);
            parqueaderoAdapter.notifyDataSetChanged();

            // Zero items hides the list and shows imgEmpty, and any other count does the reverse,
            // so only one of the two is visible at a time.
            if (parqueaderoAdapter.getItemCount() == 0) {
                imgEmpty.setVisibility(View.VISIBLE);
                listaParqueadero.setVisibility(View.GONE);
            } else {
                imgEmpty.setVisibility(View.GONE);
                listaParqueadero.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            log(Log.DEBUG, e);
        }
    }

    @Override
    public void onClicMapa(ParqueaderoBean parqueaderoBean) {
        if(parqueaderoBean != null) {
            Intent intent = new Intent(mContext, ZonaParqueoMapaActivity.class);
            intent.putExtra(ParqueaderoBean.TAG, parqueaderoBean);
            intent.putExtra("estadoBotonMapa", true);
            startActivity(intent);
        } else {
            Snackbar.make(layoutPadre, getText(R.string.str_error_capturando_datos_parqueadero), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClicParqueaderoBean(ParqueaderoBean parqueaderoBean) {
        if(parqueaderoBean != null) {
            Intent intent = new Intent(mContext, DetalleParqueaderoActivity.class);
            intent.putExtra(ParqueaderoBean.TAG, parqueaderoBean);
            intent.putExtra("estadoBotonMapa", true);
            startActivity(intent);
        } else {
            Snackbar.make(layoutPadre, getText(R.string.str_error_capturando_datos_parqueadero), Snackbar.LENGTH_LONG).show();
        }
    }

    private class GetParqueaderoToServer extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            datos = NetworkUtilities.getZonasParqueo(mUsuarioBean);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            setDatos();
        }
    }
}
