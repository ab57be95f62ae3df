/*
 * Shows Albaran records as route rows in a RecyclerView, one cell_ruta layout per item holding the
 * order number, the client alias and the detail text. The list is held by reference and can be
 * swapped with setDatos. A click hands the item and its position to an optional
 * AlbaranClickListener.
 */
package com.lanvalor.autoventa.UI.Rutas;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanvalor.autoventa.Model.Albaran;
import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.UI.Share.Listeners.AlbaranClickListener;

import java.util.ArrayList;
import java.util.List;

public class ListRutasRecyclerViewAdapter extends RecyclerView.Adapter<ListRutasRecyclerViewAdapter.ViewHolder> {

    private List<Albaran> datos;
    private AlbaranClickListener listener;


    /**
     * items may be null; getItemCount then returns 0 and no rows are bound.
     */
    public ListRutasRecyclerViewAdapter(ArrayList<Albaran> items, AlbaranClickListener clickListener) {
        datos = items;
        listener = clickListener;
    }


    @Override
    public ListRutasRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    	View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_ruta, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ListRutasRecyclerViewAdapter.ViewHolder holder, final int position) {

        // Guards against a list that is shorter than the position being bound.
        if (datos != null && datos.size() > position) {
            holder.bind(datos.get(position));
        }

        // Each bind sets a fresh listener that captures this position. The size check inside
        // covers a list that has shrunk since binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null &&
                        datos != null &&
                        datos.size() > position) {
                    listener.onSelected(datos.get(position), position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        if (datos != null) {
            return datos.size();
        }
        else {
            return 0;
        }
    }

    /**
     * Only the reference changes; the RecyclerView shows the new rows only once the adapter is
     * notified.
     */
    public void setDatos(List<Albaran> showing) {
        datos = showing;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {


        @BindView(R.id.ordenTextView)
        TextView ordenTextView;
        @BindView(R.id.nombreTextView)
        TextView nombreTextView;
        @BindView(R.id.detalleTextView)
        TextView detalleTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the three @BindView fields through
            // ListRutasRecyclerViewAdapter$ViewHolder_ViewBinding.
            ButterKnife.bind(this, itemView);

        }

        public void bind(Albaran albaran) {

            // String.valueOf makes setText receive text, not a number that setText(int) would read
            // as a string resource id.
            ordenTextView.setText(String.valueOf(albaran.getOrden()));
                // The name is cleared when there is no client, so a recycled holder does not keep
                // the previous row's alias.
                if (albaran.getCliente() != null) {
                nombreTextView.setText(albaran.getCliente().getAlias());
            } else {
                nombreTextView.setText(null);
            }

            detalleTextView.setText(albaran.getDetalle());

        }
    }

}
