/*
 * Displays notifications in a RecyclerView and handles their deletion. Each bound card gets the
 * adapter as its delete listener. When a card reports a delete, onDeleteNotificacion removes the
 * row from the database through NotificacionDao. It then drops the matching bean from the list by
 * id and redraws the list.
 */
package com.fenvirel.app.parking.g.usuario.framework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.dao.NotificacionDao;
import com.fenvirel.app.parking.g.usuario.framework.item.NotificacionCard;
import com.fenvirel.app.parking.g.usuario.listener.OnNotificacionDeleteListener;
import com.fenvirel.app.parking.g.usuario.modelo.NotificacionBean;
import com.fenvirel.app.parking.g.usuario.utils.Utils;

import java.util.ArrayList;

public class NotificacionAdapter extends RecyclerView.Adapter<NotificacionCard> implements OnNotificacionDeleteListener {

    public static final String TAG = "NotificacionAdapter";
    private View.OnClickListener listener;
    /**
     * Holds the caller's list reference, so removals here also change the caller's list; null is
     * allowed and counts as empty.
     */
    private ArrayList<NotificacionBean> datos;
    private Context mContext;

    public NotificacionAdapter(Context context, ArrayList<NotificacionBean> datos) {
        this.mContext = context;
        this.datos = datos;
    }

    @Override
    public NotificacionCard onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_notificacion, parent, false);
        return new NotificacionCard(view);
    }

    @Override
    public void onBindViewHolder(NotificacionCard holder, int position) {
        // Errors while binding are logged rather than thrown, so one bad item does not stop the
        // list from drawing.
        try {
            holder.bindNotificacionBean(datos.get(position));
            holder.setListener(this);
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    @Override
    public int getItemCount() {
        return datos == null ? 0 : datos.size();
    }

    /**
     * Replaces the list without notifying the RecyclerView; callers need notifyDataSetChanged for
     * the new data to show.
     */
    public void setDatos(ArrayList<NotificacionBean> datos) {
        this.datos = datos;
    }

    @Override
    public void onDeleteNotificacion(NotificacionBean bean) {
        // The database row is deleted first, then the in-memory item. notifyDataSetChanged redraws
        // every card, because the positions after the removed item shift down by one.
        NotificacionDao.getInstance(mContext).deleteById(bean.getId());
        removeItem(getPosition(bean.getId()));
        notifyDataSetChanged();
    }

    /**
     * Linear search by id; returns -1 when no bean has that id.
     */
    public int getPosition(long id) {
        for (int i=0; i<datos.size(); i++) {
            if (id == datos.get(i).getId()) {
                return i;
            }
        }
        return -1;
    }

    public void removeItem(int position) {
        if (datos != null) {
            if (datos.size() > 0) {
                datos.remove(position);
            }
        }
    }
}
