/*
 * Read-only RecyclerView adapter that inflates a payment card for each PagoBean and binds the bean
 * at each position.
 */
package com.fenvirel.app.parking.g.usuario.framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.framework.item.PagoCard;
import com.fenvirel.app.parking.g.usuario.modelo.PagoBean;
import com.fenvirel.app.parking.g.usuario.utils.Utils;

import java.util.ArrayList;

public class PagosAdapter extends RecyclerView.Adapter<PagoCard> {

    public static final String TAG = "PagosAdapter";
    /**
     * May be null, which getItemCount reports as zero items.
     */
    private ArrayList<PagoBean> datos;

    public PagosAdapter(ArrayList<PagoBean> datos) {
        this.datos = datos;
    }

    @Override
    public PagoCard onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_pago, parent, false);
        return new PagoCard(view);
    }

    @Override
    public void onBindViewHolder(PagoCard holder, int position) {
        try {
            // Binding failures are logged instead of thrown, so a single bad item does not crash
            // the list.
            holder.bindPagoBean(datos.get(position));
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    @Override
    public int getItemCount() {
        return datos == null ? 0 : datos.size();
    }

    /**
     * Swaps in a new list without notifying the RecyclerView; the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setDatos(ArrayList<PagoBean> datos) {
        this.datos = datos;
    }
}
