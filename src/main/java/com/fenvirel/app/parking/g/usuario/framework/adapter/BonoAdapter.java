/*
 * Shows a list of discount cards, each bound with a random percentage; the number of cards is read
 * from stored preferences.
 */
package com.fenvirel.app.parking.g.usuario.framework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.app.parking.g.usuario.R;
import com.fenvirel.app.parking.g.usuario.framework.item.BonoCard;
import com.fenvirel.app.parking.g.usuario.utils.MyPreferencia;

import java.util.Random;

public class BonoAdapter extends RecyclerView.Adapter<BonoCard> {

    public static final String TAG = "BonoAdapter";
    private MyPreferencia myPreferencia ;
    /**
     * Read once in the constructor and returned by getItemCount. A later change to the stored
     * count is not seen until a new adapter is built.
     */
    private int cantidad = 0;
    private Random random;

    public BonoAdapter(Context context) {
        myPreferencia = MyPreferencia.getInstance(context);
        random = new Random();
        cantidad = myPreferencia.getCantidadBonos();
    }

    @Override
    public BonoCard onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_bono, parent, false);
        return new BonoCard(view);
    }

    @Override
    public void onBindViewHolder(BonoCard holder, int position) {
        for (int i=0; i<cantidad; i++) {
            // nextInt(100) gives a value from 0 to 99, and a new one is drawn on every bind, so a
            // card scrolled back into view can show a different discount.
            holder.bindDescuento(random.nextInt(100));
        }
    }

    @Override
    public int getItemCount() {
        return cantidad;
    }
}
