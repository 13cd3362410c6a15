/*
 * Shows vehicles in a RecyclerView and takes them off the list when a card reports a delete. Each
 * card gets the adapter as its OnVehiculoDeleteListener. onDeleteVehiculo finds the bean's
 * position by id, removes it from the list and redraws.
 */
package com.fenvirel.app.parking.g.usuario.framework.adapter;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.framework.item.VehiculoCard;
import com.fenvirel.app.parking.g.usuario.listener.OnVehiculoDeleteListener;
import com.fenvirel.app.parking.g.usuario.modelo.VehiculoBean;

import java.util.ArrayList;

public class VehiculoAdapter extends RecyclerView.Adapter<VehiculoCard> implements OnVehiculoDeleteListener {

    public static final String TAG = "VehiculoAdapter";
    /**
     * Caller's list reference: removals here are visible to the caller, and null counts as empty.
     */
    private ArrayList<VehiculoBean> datos;

    public VehiculoAdapter(ArrayList<VehiculoBean> datos) {
        this.datos = datos;
    }

    @Override
    public VehiculoCard onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_vehiculo, parent, false);
        return new VehiculoCard(view);
    }

    @Override
    public void onBindViewHolder(VehiculoCard holder, int position) {
        holder.bindVehiculo(datos.get(position));
        // The adapter registers itself so that delete taps on the card come back to
        // onDeleteVehiculo.
        holder.setListener(VehiculoAdapter.this);
    }

    @Override
    public int getItemCount() {
        return datos == null ? 0 : datos.size();
    }

    @Override
    public void onDeleteVehiculo(VehiculoBean bean) {
        // Only the in-memory list changes here; this method deletes nothing from a database.
        removeItem(getPosition(bean.getId()));
        notifyDataSetChanged();
    }

    /**
     * Linear search by id; returns -1 when no vehicle matches.
     */
    public int getPosition(long id) {
        for (int i=0; i<datos.size(); i++) {
            if (id == datos.get(i).getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Does nothing on a null or empty list; otherwise it removes the element at the given index
     * and shifts later items down by one.
     */
    public void removeItem(int position) {
        if (datos != null) {
            if (datos.size() > 0) {
                datos.remove(position);
            }
        }
    }

    private class DeleteVehiculoInServer extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }
    }
}
