/*
 * Wires the four text views of a ListAlbaranDetalleRecyclerViewAdapter.ViewHolder to the views in
 * its row and later detaches them. The constructor fills the holder's fields from source by id,
 * and unbind clears them along with the held target, and can succeed only once.
 */
package com.lanvalor.autoventa.UI.Ventas.View;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvalor.autoventa.R;

public class ListAlbaranDetalleRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
	private ListAlbaranDetalleRecyclerViewAdapter.ViewHolder target;

	@UiThread
	public ListAlbaranDetalleRecyclerViewAdapter$ViewHolder_ViewBinding(ListAlbaranDetalleRecyclerViewAdapter.ViewHolder target, View source) {
		this.target = target;

		// Each lookup throws if source lacks the id or the view found is not a TextView; the
		// quoted field name is used only in that error message.
		target.codigoTextView = Utils.findRequiredViewAsType(source, R.id.codigoTextView, "field 'codigoTextView'", TextView.class);
		target.descripcionTextView = Utils.findRequiredViewAsType(source, R.id.descripcionTextView, "field 'descripcionTextView'", TextView.class);
		target.cantidadTextView = Utils.findRequiredViewAsType(source, R.id.cantidadTextView, "field 'cantidadTextView'", TextView.class);
		target.pvpTextView = Utils.findRequiredViewAsType(source, R.id.pvpTextView, "field 'pvpTextView'", TextView.class);
	}

	@CallSuper
	@Override
	public void unbind() {
		ListAlbaranDetalleRecyclerViewAdapter.ViewHolder target = this.target;
		// The first unbind nulls target, so a second call fails here instead of clearing fields
		// twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.codigoTextView = null;
		target.descripcionTextView = null;
		target.cantidadTextView = null;
		target.pvpTextView = null;
	}
}
