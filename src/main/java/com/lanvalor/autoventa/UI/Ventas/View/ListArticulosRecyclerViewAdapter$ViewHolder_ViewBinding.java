/*
 * Attaches the single description TextView of a ListArticulosRecyclerViewAdapter.ViewHolder to its
 * row view and detaches it again. The constructor looks the view up by id in source, and unbind
 * nulls the field and the held target.
 */
package com.lanvalor.autoventa.UI.Ventas.View;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvalor.autoventa.R;

public class ListArticulosRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
	private ListArticulosRecyclerViewAdapter.ViewHolder target;

	@UiThread
	public ListArticulosRecyclerViewAdapter$ViewHolder_ViewBinding(ListArticulosRecyclerViewAdapter.ViewHolder target, View source) {
		this.target = target;

		target.descripcionTextView = Utils.findRequiredViewAsType(source, R.id.descripcionTextView, "field 'descripcionTextView'", TextView.class);
	}

	@CallSuper
	@Override
	public void unbind() {
		ListArticulosRecyclerViewAdapter.ViewHolder target = this.target;
		// Calling unbind twice throws here, since the first call already cleared target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.descripcionTextView = null;
	}
}
