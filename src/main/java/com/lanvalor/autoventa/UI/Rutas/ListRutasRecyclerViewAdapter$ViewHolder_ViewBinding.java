/*
 * Binds the three TextViews of a ListRutasRecyclerViewAdapter.ViewHolder for ButterKnife: the
 * constructor finds each id in the row view and assigns it to the matching holder field, and
 * unbind sets those fields back to null.
 */
package com.lanvalor.autoventa.UI.Rutas;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvalor.autoventa.R;

public class ListRutasRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ListRutasRecyclerViewAdapter.ViewHolder target;

  @UiThread
  public ListRutasRecyclerViewAdapter$ViewHolder_ViewBinding(
      ListRutasRecyclerViewAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws if the id is missing from the row or the view is not a TextView. The quoted text
    // names the field in that error.
    target.ordenTextView = Utils.findRequiredViewAsType(source, R.id.ordenTextView, "field 'ordenTextView'", TextView.class);
    target.nombreTextView = Utils.findRequiredViewAsType(source, R.id.nombreTextView, "field 'nombreTextView'", TextView.class);
    target.detalleTextView = Utils.findRequiredViewAsType(source, R.id.detalleTextView, "field 'detalleTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListRutasRecyclerViewAdapter.ViewHolder target = this.target;
    // Bindings can be cleared only once. A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ordenTextView = null;
    target.nombreTextView = null;
    target.detalleTextView = null;
  }
}
