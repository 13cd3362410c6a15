/*
 * Shows one payment record in a recycled list row. The row has a vehicle icon chosen by type id,
 * plus the parking lot name, identification, receipt, formatted time, cubicle, start date and
 * formatted total. The views are looked up once in the constructor. bindPagoBean fills them for
 * each bean and keeps that bean, so callers can read back the row's record through getPagoBean.
 */
package com.fenvirel.app.parking.g.usuario.framework.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.modelo.PagoBean;
import com.fenvirel.app.parking.g.usuario.utils.Utils;

public class PagoCard extends RecyclerView.ViewHolder
{

    public static final String TAG = PagoCard.class.getSimpleName();

    private ImageView imgTipoVehiculo;
    private TextView  txtPlaca;
    private TextView  txtRecibo;
    private TextView  txtTiempo;
    private TextView  txtCubiculo;
    private TextView  txtFechaInicial;
    private TextView  txtValor;
    private TextView  txtNombreParqueadero;

    private PagoBean pagoBean;

    public PagoCard(View view)
    {
        super(view);

        imgTipoVehiculo = view.findViewById(R.id.imgTipoVehiculo);
        txtPlaca = view.findViewById(R.id.txtPlaca);
        txtRecibo = view.findViewById(R.id.txtRecibo);
        txtTiempo = view.findViewById(R.id.txtTiempo);
        txtCubiculo = view.findViewById(R.id.txtCubiculo);
        txtFechaInicial = view.findViewById(R.id.txtFechaInicial);
        txtValor = view.findViewById(R.id.txtValor);
        txtNombreParqueadero = view.findViewById(R.id.txtNombreParqueadero);
    }

    public void bindPagoBean(PagoBean pagoBean)
    {
        try
        {
            // Stored first, so getPagoBean returns the new bean even if a later getter or setter
            // throws.
            this.pagoBean = pagoBean;

            // Type ids 1, 2 and 3 each pick a drawable. Any other id leaves the image unchanged,
            // so a recycled row keeps the icon of the item it showed before.
            switch (pagoBean.getVehiculoTipoId())
            {
                case 1:
                    imgTipoVehiculo.setImageResource(R.drawable.ic_imagen_tipo_vehiculo_1);
                    break;
                case 2:
                    imgTipoVehiculo.setImageResource(R.drawable.ic_imagen_tipo_vehiculo_2);
                    break;
                case 3:
                    imgTipoVehiculo.setImageResource(R.drawable.ic_imagen_tipo_vehiculo_3);
                    break;
            }

            txtNombreParqueadero.setText(pagoBean.getNombreParqueadero());
            // String.valueOf turns each value into text. For an object reference that is null it
            // gives the text "null" instead of throwing.
            txtPlaca.setText(String.valueOf(pagoBean.getIdentificacion()));
            txtRecibo.setText(pagoBean.getRecibo());
            txtTiempo.setText(pagoBean.getTiempoFormateado());
            txtCubiculo.setText(String.valueOf(pagoBean.getCubiculoNombre()));
            txtFechaInicial.setText(String.valueOf(pagoBean.getFechaInicial()));
            txtValor.setText(String.valueOf(pagoBean.getTotalFormateado()));
        }
        catch (Exception e)
        {
            // A null bean fails at the switch and is only logged here, which leaves every text
            // view with its previous content.
            Utils.log(TAG, e);
        }
    }

    public PagoBean getPagoBean()
    {
        return pagoBean;
    }
}
