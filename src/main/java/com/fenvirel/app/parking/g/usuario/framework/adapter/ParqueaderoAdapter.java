/*
 * Lists parking lots in a RecyclerView and passes card clicks on to an outside listener. The
 * adapter sets itself as each card's OnParqueaderoListener. onClicMapa and onClicParqueaderoBean
 * then hand the clicked bean to whatever listener was given through setListener.
 */
package com.fenvirel.app.parking.g.usuario.framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.framework.item.ParqueaderoCard;
import com.fenvirel.app.parking.g.usuario.listener.OnParqueaderoListener;
import com.fenvirel.app.parking.g.usuario.modelo.ParqueaderoBean;
import com.fenvirel.app.parking.g.usuario.utils.Utils;

import java.util.ArrayList;

public class ParqueaderoAdapter extends RecyclerView.Adapter<ParqueaderoCard> implements OnParqueaderoListener {

    public static final String TAG = "ParqueaderoAdapter";
    /**
     * Outside receiver of card clicks; while it is null, clicks are dropped.
     */
    private OnParqueaderoListener listener;
    private ArrayList<ParqueaderoBean> datos;

    public ParqueaderoAdapter(ArrayList<ParqueaderoBean> datos) {
        this.datos = datos;
    }

    @Override
    public ParqueaderoCard onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_parqueadero, parent, false);
        return new ParqueaderoCard(view);
    }

    @Override
    public void onBindViewHolder(ParqueaderoCard holder, int position) {
        try {
            // Binding and listener registration share one try block, so if binding throws, the
            // card is left without the adapter as its listener and the error is logged.
            holder.bindParqueaderoBean(datos.get(position));
            holder.setListener(ParqueaderoAdapter.this);
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    @Override
    public int getItemCount() {
        return datos == null ? 0 : datos.size();
    }

    /**
     * Can be called before or after cards are bound, because cards call the adapter, and the
     * adapter reads this field only when a click arrives.
     */
    public void setListener(OnParqueaderoListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClicMapa(ParqueaderoBean bean) {
        if (listener != null) {
            listener.onClicMapa(bean);
        }
    }

    @Override
    public void onClicParqueaderoBean(ParqueaderoBean bean) {
        if (listener != null) {
            listener.onClicParqueaderoBean(bean);
        }
    }
}
