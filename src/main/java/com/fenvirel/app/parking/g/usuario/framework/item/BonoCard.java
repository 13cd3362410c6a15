/*
 * Looks up the row's discount view once, when the holder is created, and writes a whole-number
 * discount into it as a percentage, so 15 is shown as "15%".
 */
package com.fenvirel.app.parking.g.usuario.framework.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.utils.Utils;

public class BonoCard extends RecyclerView.ViewHolder {

    private static final String TAG = BonoCard.class.getSimpleName();

    private TextView txtDescuento;

    public BonoCard(View itemView)
    {
        super(itemView);

        txtDescuento = itemView.findViewById(R.id.txtDescuento);
    }

    public void bindDescuento(int descuento)
    {
        try
        {
            // Joining with "%" makes a String, so setText shows the number instead of reading the
            // int as a string resource id.
            txtDescuento.setText(descuento+"%");
        }
        catch (Exception e)
        {
            Utils.log(TAG, e);
        }
    }
}
