/*
 * Shows one registered vehicle in a list row: an icon chosen by type id, its identification text
 * and its id. Taps on the delete icon are reported to an optional listener. The delete click is
 * wired once in the constructor, and bindVehiculo updates both the views and the stored bean for
 * each position. A tap therefore reports the last non-null bean that was bound.
 */
package com.fenvirel.app.parking.g.usuario.framework.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.listener.OnVehiculoDeleteListener;
import com.fenvirel.app.parking.g.usuario.modelo.VehiculoBean;
import com.fenvirel.app.parking.g.usuario.utils.Utils;

public class VehiculoCard extends RecyclerView.ViewHolder {

    private static final String TAG = VehiculoCard.class.getSimpleName();

    private ImageView imgIcono;
    private TextView txtIdentificacion;
    private TextView txtId;
    private ImageView imgDelete;

    private OnVehiculoDeleteListener listener;

    private VehiculoBean vehiculoBean;

    public VehiculoCard(View itemView)
    {
        super(itemView);

        imgIcono = itemView.findViewById(R.id.imgIcono);
        txtIdentificacion = itemView.findViewById(R.id.txtIdentificacion);
        txtId = itemView.findViewById(R.id.txtId);
        imgDelete = itemView.findViewById(R.id.imgDelete);

        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // A tap before the first non-null bind, or before setListener, is ignored.
                if(listener != null && vehiculoBean != null)
                    listener.onDeleteVehiculo(vehiculoBean);
            }
        });
    }

    public void bindVehiculo(VehiculoBean bean)
    {
        // A null bean is skipped entirely, so the row keeps showing the previously bound vehicle,
        // and a delete tap still reports it.
        if(bean != null)
        {
            try
            {
                vehiculoBean = bean;

                // Only type ids 1 to 3 set an icon. Any other id keeps the image the recycled row
                // already had.
                switch (bean.getVehiculoTipoId())
                {
                    case 1:
                        imgIcono.setImageResource(R.drawable.ic_imagen_tipo_vehiculo_1);
                        break;
                    case 2:
                        imgIcono.setImageResource(R.drawable.ic_imagen_tipo_vehiculo_2);
                        break;
                    case 3:
                        imgIcono.setImageResource(R.drawable.ic_imagen_tipo_vehiculo_3);
                        break;
                }

                txtIdentificacion.setText(bean.getIdentificacion());
                // The id is turned into text first, because TextView.setText given an int treats
                // it as a string resource id.
                txtId.setText(String.valueOf(bean.getId()));
            }
            catch (Exception e)
            {
                Utils.log(TAG, e);
            }
        }
    }

    public void setListener(OnVehiculoDeleteListener listener)
    {
        // Replaces any earlier listener; passing null stops delete taps from being reported.
        this.listener = listener;
    }
}
