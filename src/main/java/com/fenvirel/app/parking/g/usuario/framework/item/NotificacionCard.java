/*
 * Shows a notification's title, message, user and date in a recycled list row and reports taps on
 * the row's delete icon to a listener. The click handler is wired once in the constructor and
 * reads the notificacionBean field, so it reports whichever notification was bound most recently.
 * The listener is supplied separately through setListener and may be missing.
 */
package com.fenvirel.app.parking.g.usuario.framework.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.listener.OnNotificacionDeleteListener;
import com.fenvirel.app.parking.g.usuario.modelo.NotificacionBean;
import com.fenvirel.app.parking.g.usuario.utils.Utils;

public class NotificacionCard extends RecyclerView.ViewHolder {

    public static final String TAG = NotificacionCard.class.getSimpleName();
    private static final int FADE_DURATION = 300;

    private TextView txtTitulo;
    private TextView txtMensaje;
    private TextView txtUsuario;
    private TextView txtFecha;
    private ImageView imgDelete;

    private OnNotificacionDeleteListener listener;

    private NotificacionBean notificacionBean;

    public NotificacionCard(View itemView)
    {
        super(itemView);

        txtTitulo  = itemView.findViewById(R.id.txtTitulo);
        txtMensaje  = itemView.findViewById(R.id.txtMensaje);
        txtUsuario  = itemView.findViewById(R.id.txtUsuario);
        txtFecha  = itemView.findViewById(R.id.txtFecha);
        imgDelete  = itemView.findViewById(R.id.imgDelete);

        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View root)
            {
                setFadeAnimation(itemView);

                // A tap can come before any bind or before setListener; the listener call is
                // skipped in either case.
                if(listener != null && notificacionBean != null)
                    listener.onDeleteNotificacion(notificacionBean);
            }
        });
    }

    public void bindNotificacionBean(NotificacionBean bean)
    {
        try
        {
            // Stored before any view is set, so if a getter throws, a delete tap still reports
            // this bean.
            notificacionBean = bean;

            txtTitulo.setText(bean.getTitulo());
            txtMensaje.setText(bean.getMensaje());
            txtUsuario.setText(bean.getUsuario());
            txtFecha.setText(bean.getFecha());
        }
        catch (Exception e)
        {
            Utils.log(TAG, e);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops delete taps from being reported.
     */
    public void setListener(OnNotificacionDeleteListener listener)
    {
        this.listener = listener;
    }

    private void setFadeAnimation(View root)
    {
    }
}
