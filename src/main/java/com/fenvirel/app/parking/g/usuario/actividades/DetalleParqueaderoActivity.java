/*
 * Shows the details of one parking lot passed in the launching intent: distance, availability,
 * name, neighborhood, address and schedule, plus minute, hour and rate values for bicycles,
 * motorcycles and cars. onCreate binds the views and reads the bean along with a flag that decides
 * whether the map button is shown. onStart then fills the views, so they are refreshed each time
 * the screen becomes visible. Tapping the map button hands the same bean to
 * ZonaParqueoMapaActivity.
 */
package com.fenvirel.app.parking.g.usuario.actividades;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.modelo.ParqueaderoBean;
import com.fenvirel.app.parking.g.usuario.utils.Utils;

public class DetalleParqueaderoActivity extends BaseActionBarActivity {
    private TextView txtDistancia;
    private TextView txtNombreParqueadero;
    private TextView txtBarrio;
    private TextView txtDisponibilidad;
    private TextView txtDireccion;
    private TextView txtValorMinutoBicicleta;
    private TextView txtValorMinutoMoto;
    private TextView txtValorMinutoCarro;
    private TextView txtValorHoraBicicleta;
    private TextView txtValorHoraMoto;
    private TextView txtValorHoraCarro;


    private TextView lblTarifaBicicleta;
    private TextView txtValorTarifaBicicleta;
    private TextView lblTarifaMoto;
    private TextView txtValorTarifaMoto;
    private TextView lblTarifaCarro;
    private TextView txtValorTarifaCarro;

    private TextView txtHorario;
    /**
     * Intent extra key that the launcher sets to true to show the map button; when it is absent,
     * getBoolean yields false and the button is hidden.
     */
    public static final String ESTADO_BUTON_MAPA="estadoBotonMapa";
    private ParqueaderoBean parqueaderoBean;
    private ImageView imgBotonMapa;
    private boolean enableButtonMapa=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_parqueadero);
        configurarActionBarHomeButtonEnable();

        imgBotonMapa= findViewById(R.id.imgBotonMapa);
        txtDistancia=findViewById(R.id.txtDistancia);
        txtNombreParqueadero =findViewById(R.id.txtNombreParqueadero);
        txtBarrio =findViewById(R.id.txtBarrio);
        txtDisponibilidad =findViewById(R.id.txtDisponibilidad);
        txtDireccion =findViewById(R.id.txtDireccion);
        txtValorMinutoBicicleta =findViewById(R.id.txtValorMinutoBicicleta);
        txtValorMinutoMoto =findViewById(R.id.txtValorMinutoMoto);
        txtValorMinutoCarro =findViewById(R.id.txtValorMinutoCarro);
        txtValorHoraBicicleta=findViewById(R.id.txtValorHoraBicicleta);
        txtValorHoraMoto =findViewById(R.id.txtValorHoraMoto);
        txtValorHoraCarro =findViewById(R.id.txtValorHoraCarro);

        lblTarifaBicicleta=findViewById(R.id.lblTarifaBicicleta);
        txtValorTarifaBicicleta=findViewById(R.id.txtValorTarifaBicicleta);
        lblTarifaMoto = findViewById(R.id.lblTarifaMoto);
        txtValorTarifaMoto = findViewById(R.id.txtValorTarifaMoto);
        lblTarifaCarro=findViewById(R.id.lblTarifaCarro);
        txtValorTarifaCarro=findViewById(R.id.txtValorTarifaCarro);

        txtHorario=findViewById(R.id.txtHorario);
        // The bean is read under ParqueaderoBean.TAG; without extras it stays null and llenarDatos
        // leaves the views untouched.
        if(getIntent()!=null && getIntent().getExtras()!=null){
            parqueaderoBean=getIntent().getExtras().getParcelable(ParqueaderoBean.TAG);
            enableButtonMapa=getIntent().getExtras().getBoolean(ESTADO_BUTON_MAPA);
        }
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        if(imgBotonMapa!=null) {
            if (enableButtonMapa)imgBotonMapa.setVisibility(View.VISIBLE);
            else imgBotonMapa.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        llenarDatos();
    }

    /**
     * Each vehicle type is filled only when the bean carries it, so a lot without, say,
     * motorcycles keeps that row's layout text. Any exception is logged and stops the filling at
     * that point, leaving the later views unset.
     */
    public void llenarDatos(){
        try {
            if (parqueaderoBean != null) {
                txtDistancia.setText(parqueaderoBean.getDistancia());
                txtDisponibilidad.setText(parqueaderoBean.getDisponibilidad());
                txtNombreParqueadero.setText(parqueaderoBean.getNombre());
                txtBarrio.setText(parqueaderoBean.getBarrio());
                txtDireccion.setText(parqueaderoBean.getDireccion());
                if(parqueaderoBean.getVehiculo()!=null){
                    if(parqueaderoBean.getVehiculo().getBicicleta()!=null){
                        txtValorMinutoBicicleta.setText(parqueaderoBean.getVehiculo().getBicicleta().getMinuto());
                        txtValorHoraBicicleta.setText(parqueaderoBean.getVehiculo().getBicicleta().getHora());
                        lblTarifaBicicleta.setText(parqueaderoBean.getVehiculo().getBicicleta().getTarifaTitulo());
                        txtValorTarifaBicicleta.setText(parqueaderoBean.getVehiculo().getBicicleta().getTarifa());
                    }
                    if(parqueaderoBean.getVehiculo().getMoto()!=null){
                        txtValorMinutoMoto.setText(parqueaderoBean.getVehiculo().getMoto().getMinuto());
                        txtValorHoraMoto.setText(parqueaderoBean.getVehiculo().getMoto().getHora());
                        lblTarifaMoto.setText(parqueaderoBean.getVehiculo().getMoto().getTarifaTitulo());
                        txtValorTarifaMoto.setText(parqueaderoBean.getVehiculo().getMoto().getTarifa());
                    }
                    if(parqueaderoBean.getVehiculo().getCarro()!=null){
                        txtValorMinutoCarro.setText(parqueaderoBean.getVehiculo().getCarro().getMinuto());
                        txtValorHoraCarro.setText(parqueaderoBean.getVehiculo().getCarro().getHora());
                        lblTarifaCarro.setText(parqueaderoBean.getVehiculo().getCarro().getTarifaTitulo());
                        txtValorTarifaCarro.setText(parqueaderoBean.getVehiculo().getCarro().getTarifa());
                    }
                }

                txtHorario.setText(parqueaderoBean.getHorarios());
            }
        }catch (Exception e){
            Utils.log(TAG,e);
        }
    }

    /**
     * Takes a View so it can serve as a layout onClick handler; does nothing when no bean was
     * received.
     */
    public void verMapaParqueadero(View v){
        if(parqueaderoBean != null){
            Intent i = new Intent(mContext , ZonaParqueoMapaActivity.class);
            i.putExtra(ParqueaderoBean.TAG,parqueaderoBean);
            startActivity(i);
        }
    }
}
