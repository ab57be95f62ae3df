/*
 * Shows the lines of an albaran as RecyclerView rows, each with code, description, quantity and
 * formatted amount taken from an AlbaranItem. The adapter inflates cell_albaran rows, and
 * ButterKnife binds each ViewHolder's views. onBindViewHolder fills a row and attaches click and
 * long-click handlers that pass the item and its position to one AlbaranItemClickListener. The
 * backing list may be null and can be replaced through setDatos.
 */
package com.lanvalor.autoventa.UI.Ventas.View;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.Model.Albaran;
import com.lanvalor.autoventa.Model.AlbaranItem;
import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.UI.Share.Listeners.AlbaranItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ListAlbaranDetalleRecyclerViewAdapter extends RecyclerView.Adapter<ListAlbaranDetalleRecyclerViewAdapter.ViewHolder> {

	private List<AlbaranItem> datos;
	private AlbaranItemClickListener listener;

	Albaran albaran;

	/**
	 * The list is kept by reference, not copied, so later changes to mDatos reach the screen once
	 * the RecyclerView rebinds.
	 */
	public ListAlbaranDetalleRecyclerViewAdapter(Albaran albaran, ArrayList<AlbaranItem> mDatos, AlbaranItemClickListener mListener) {
		this.albaran = albaran;
		datos = mDatos;
		listener = mListener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_albaran, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// When datos is null or shorter than position, the row's text views are left as they were.
		if (datos != null && datos.size() > position) {
			holder.bind(datos.get(position));
		}

		// The handler looks the item up again when tapped, so it reads whatever list is held at
		// click time at the position captured during bind.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					if (datos != null && datos.size() > position) {
						listener.onSelected(datos.get(position), position);
					}
				}
			}
		});

		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (listener != null) {
					if (datos != null && datos.size() > position) {
						listener.onLongSelected(datos.get(position), position);
					}
				}
				// Returning true marks the long press as handled, so Android does not also fire
				// the click handler for the same press.
				return true;
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty and gives zero rows.
		return datos == null ? 0 : datos.size();
	}

	/**
	 * Only swaps the reference; rows change on screen after one of the adapter's notify methods
	 * triggers a rebind.
	 */
	public void setDatos(List<AlbaranItem> mDatos) {
		datos = mDatos;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.codigoTextView)
		TextView codigoTextView;

		@BindView(R.id.descripcionTextView)
		TextView descripcionTextView;

		@BindView(R.id.cantidadTextView)
		TextView cantidadTextView;

		@BindView(R.id.pvpTextView)
		TextView pvpTextView;


		public ViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		public void bind(AlbaranItem item) {
			codigoTextView.setText(item.getIdArticuloWithLote());
			descripcionTextView.setText(item.getDescripcion());
			cantidadTextView.setText(String.valueOf(item.getCantidad()));
			// The amount is turned into a double before UtilsGeneral.format makes it text, so
			// getImporte must not return null here.
			pvpTextView.setText(UtilsGeneral.format(item.getImporte().doubleValue(), true));
		}
	}
}
