/*
 * Lists clients by alias in a RecyclerView and passes the tapped Cliente and its position to the
 * ClienteClickListener declared at the end of the class. Each row is a cell_cliente view whose
 * text view ButterKnife binds. onBindViewHolder fills the row, sets its selected state from
 * selectedPosition, and installs a click handler that records the new selection before calling the
 * listener.
 */
package com.lanvalor.autoventa.UI.Ventas.View;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanvalor.autoventa.Model.Cliente;
import com.lanvalor.autoventa.R;

import java.util.ArrayList;
import java.util.List;

public class ListClientesRecyclerViewAdapter extends RecyclerView.Adapter<ListClientesRecyclerViewAdapter.ViewHolder> {

	/**
	 * Holds the last tapped position, -1 until the first tap.
	 */
	private int selectedPosition = -1;

	private List<Cliente> datos;
	private ClienteClickListener listener;

	public ListClientesRecyclerViewAdapter(ArrayList<Cliente> mDatos, ClienteClickListener mListener) {
		datos = mDatos;
		listener = mListener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_cliente, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Neither text nor selected state is touched when datos is null or too short for this
		// position.
		if (datos != null && datos.size() > position) {
			holder.bind(datos.get(position));
			holder.itemView.setSelected(position == selectedPosition);
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					if (datos != null && datos.size() > position) {
						selectedPosition = position;
						listener.onSelected(datos.get(position), position);
					}
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return datos == null ? 0 : datos.size();
	}

	public void setDatos(List<Cliente> mDatos) {
		datos = mDatos;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.nombreTextView)
		TextView nombreTextView;

		public ViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		public void bind(Cliente cliente) {
			// Only the alias appears; no other Cliente field reaches the row.
			nombreTextView.setText(cliente.getAlias());
		}
	}

	/**
	 * Implemented by whoever creates the adapter; it is called only for taps whose captured
	 * position still falls inside the current list.
	 */
	public interface ClienteClickListener {
		public void onSelected(Cliente cliente, int position);
	}
}
