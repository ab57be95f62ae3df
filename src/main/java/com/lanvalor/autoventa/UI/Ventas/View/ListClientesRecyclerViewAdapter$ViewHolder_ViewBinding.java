/*
 * Attaches the nombreTextView of a ListClientesRecyclerViewAdapter.ViewHolder to its row view and
 * detaches it again. The constructor finds the view by id in source and throws if it is absent or
 * is not a TextView; unbind clears the field and the target.
 */
package com.lanvalor.autoventa.UI.Ventas.View;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvalor.autoventa.R;

public class ListClientesRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
	private ListClientesRecyclerViewAdapter.ViewHolder target;

	@UiThread
	public ListClientesRecyclerViewAdapter$ViewHolder_ViewBinding(ListClientesRecyclerViewAdapter.ViewHolder target, View source) {
		this.target = target;

		target.nombreTextView = Utils.findRequiredViewAsType(source, R.id.nombreTextView, "field 'nombreTextView'", TextView.class);
	}

	@CallSuper
	@Override
	public void unbind() {
		ListClientesRecyclerViewAdapter.ViewHolder target = this.target;
		// A repeated unbind throws, as target is already null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.nombreTextView = null;
	}
}
