/*
 * Shows one parking lot in a list row: availability, name, neighborhood, address and availability
 * for bicycle, motorcycle and car. It then measures the distance from the device's current
 * location on a background task. Taps on the whole row and on its map button go to an optional
 * listener, together with the bound bean. Each bind replaces the bean field. The distance task
 * captures that bean when it is created and writes its result only if the holder still shows that
 * same bean, so results for a row that has since been rebound are dropped.
 */
package com.fenvirel.app.parking.g.usuario.framework.item;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.listener.OnParqueaderoListener;
import com.fenvirel.app.parking.g.usuario.modelo.ParqueaderoBean;
import com.fenvirel.app.parking.g.usuario.servicio.LocalizacionService;
import com.fenvirel.app.parking.g.usuario.utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

public class ParqueaderoCard extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public static final String TAG = ParqueaderoCard.class.getSimpleName();

    private LinearLayout layoutPadre;
    private TextView txtDistancia;
    private TextView txtNombreParqueadero;
    private TextView txtBarrio;
    private TextView txtDisponibilidad;
    private TextView txtDireccion;
    private TextView txtDisponibleBicicleta;
    private TextView txtDisponibleMoto;
    private TextView txtDisponibleCarro;
    private ImageView imgBotonMapa;

    private ParqueaderoBean parqueaderoBean;

    private OnParqueaderoListener listener;

    public ParqueaderoCard(View view)
    {
        super(view);

        layoutPadre = view.findViewById(R.id.layoutPadre);
        imgBotonMapa = view.findViewById(R.id.imgBotonMapa);
        txtDistancia = view.findViewById(R.id.txtDistancia);
        txtNombreParqueadero = view.findViewById(R.id.txtNombreParqueadero);
        txtBarrio = view.findViewById(R.id.txtBarrio);
        txtDisponibilidad = view.findViewById(R.id.txtDisponibilidad);
        txtDireccion = view.findViewById(R.id.txtDireccion);
        txtDisponibleBicicleta = view.findViewById(R.id.txtDisponibleBicicleta);
        txtDisponibleMoto = view.findViewById(R.id.txtDisponibleMoto);
        txtDisponibleCarro = view.findViewById(R.id.txtDisponibleCarro);

        // Both views share this holder as their click listener, and onClick tells them apart by
        // view id.
        imgBotonMapa.setOnClickListener(this);
        layoutPadre.setOnClickListener(this);
    }

    public void bindParqueaderoBean(ParqueaderoBean parqueaderoBean)
    {
        try
        {
            // Must be set before the task is created below, because the task copies this field
            // when it is constructed.
            this.parqueaderoBean = parqueaderoBean;

            txtDisponibilidad.setText(parqueaderoBean.getDisponibilidad());
            txtNombreParqueadero.setText(parqueaderoBean.getNombre());
            txtBarrio.setText(parqueaderoBean.getBarrio());
            txtDireccion.setText(parqueaderoBean.getDireccion());

            // Each level of vehicle availability is optional. A missing group leaves that view's
            // earlier text in place, which on a recycled row is the previous lot's value.
            if(parqueaderoBean.getVehiculo() != null)
            {
                if (parqueaderoBean.getVehiculo().getBicicleta() != null)
                    txtDisponibleBicicleta.setText(parqueaderoBean.getVehiculo().getBicicleta().getDisponible());

                if(parqueaderoBean.getVehiculo().getMoto() != null)
                    txtDisponibleMoto.setText(parqueaderoBean.getVehiculo().getMoto().getDisponible());

                if(parqueaderoBean.getVehiculo().getCarro() != null)
                    txtDisponibleCarro.setText(parqueaderoBean.getVehiculo().getCarro().getDisponible());
            }

            // Each bind starts a new task on the shared thread pool, so tasks run in parallel. The
            // task keeps the bean bound here, and shows its distance only while it is still bound.
            new CarlcularDistancia().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (Exception e)
        {
            Utils.log(TAG, e);
        }
    }

    public ParqueaderoBean getParqueaderoBean()
    {
        return parqueaderoBean;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.imgBotonMapa:
                // The bean is passed as it is, so it is null if the row is tapped before the first
                // bind.
                if(listener != null)
                    listener.onClicMapa(parqueaderoBean);
            break;
            case R.id.layoutPadre:
                if(listener != null)
                    listener.onClicParqueaderoBean(parqueaderoBean);
            break;
        }
    }

    public void setListener(OnParqueaderoListener listener)
    {
        this.listener = listener;
    }

    private class CarlcularDistancia extends AsyncTask<Void, Void, Double>
    {
        /**
         * Copied while bind is running, so a later rebind of the holder does not change which lot
         * this task measures or which bean it compares against afterwards.
         */
        private final ParqueaderoBean parqueaderoBean = ParqueaderoCard.this.parqueaderoBean;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Runs on the main thread before the background work starts, and hides the old
            // distance while the new one is computed.
            if(txtDistancia != null)
                txtDistancia.setVisibility(View.GONE);
        }

        @Override
        protected Double doInBackground(Void... args)
        {
            // Stays 0 when there is no current location, no bean, no destination or an error, so
            // such rows are shown through the metres branch with a zero distance.
            double distancia = 0;

            try
            {
                if(LocalizacionService.mCurrentLocation != null && parqueaderoBean != null)
                {
                    LatLng actual = new LatLng(LocalizacionService.mCurrentLocation.getLatitude(), LocalizacionService.mCurrentLocation.getLongitude());
                    LatLng destino = parqueaderoBean.getLatLng();

                    if (actual != null && destino != null)
                        distancia = SphericalUtil.computeDistanceBetween(actual, destino);
                }
            }
            catch (Exception e)
            {
                Utils.log(TAG, e);
            }

            return distancia;
        }

        @Override
        protected void onPostExecute(Double distancia)
        {
            super.onPostExecute(distancia);

            // Compares references, not equality, and drops the result if the holder was bound to
            // another bean after this task was created.
            if(txtDistancia != null && parqueaderoBean == ParqueaderoCard.this.parqueaderoBean)
            {
                if(distancia >= 0)
                {
                    String textDistancia;

                    // A distance of 1000 m or more is shown in kilometres, so 2345.6 m is divided
                    // to 2.3456 before formatting. A shorter distance is formatted and then cast
                    // to int, which drops any fraction before " m" is appended.
                    if(distancia >= 1000)
                        textDistancia = Utils.formatDoubleTo1(distancia / 1000) + " Km";
                    else
                        textDistancia = String.valueOf((int) Utils.formatDoubleTo1(distancia)) + " m";

                    // Also stored on the bean, so code that holds the bean can read the display
                    // text without computing it again.
                    parqueaderoBean.setDistancia(textDistancia);

                    txtDistancia.setText(textDistancia);
                }
                else
                    txtDistancia.setText("----");

                // This is the only place the view is made visible again. A result dropped by the
                // check above leaves the view hidden until the task for the current bean finishes.
                txtDistancia.setVisibility(View.VISIBLE);
            }
        }
    }
}
