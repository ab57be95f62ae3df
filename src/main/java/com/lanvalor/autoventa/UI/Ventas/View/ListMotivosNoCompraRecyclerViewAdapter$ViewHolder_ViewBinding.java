/*
 * Attaches the nombreTextView of a ListMotivosNoCompraRecyclerViewAdapter.ViewHolder to its row
 * view and detaches it again. The lookup in the constructor throws if the id is missing or does
 * not hold a TextView, and unbind nulls the field and the stored target.
 */
package com.lanvalor.autoventa.UI.Ventas.View;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvalor.autoventa.R;

public class ListMotivosNoCompraRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
	private ListMotivosNoCompraRecyclerViewAdapter.ViewHolder target;

	@UiThread
	public ListMotivosNoCompraRecyclerViewAdapter$ViewHolder_ViewBinding(ListMotivosNoCompraRecyclerViewAdapter.ViewHolder target, View source) {
		this.target = target;

		target.nombreTextView = Utils.findRequiredViewAsType(source, R.id.nombreTextView, "field 'nombreTextView'", TextView.class);
	}

	@CallSuper
	@Override
	public void unbind() {
		ListMotivosNoCompraRecyclerViewAdapter.ViewHolder target = this.target;
		// The first unbind clears target, so a second one throws here.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.nombreTextView = null;
	}
}
