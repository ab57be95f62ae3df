/*
 * Links SelectMotivoNoCompraFragment's RecyclerView field to the view with id recyclerView under
 * the given root view and clears that field again on unbind.
 */
package com.lanvalor.autoventa.UI.Ventas;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvalor.autoventa.R;

public class SelectMotivoNoCompraFragment_ViewBinding implements Unbinder {
  private SelectMotivoNoCompraFragment target;

  public SelectMotivoNoCompraFragment_ViewBinding(SelectMotivoNoCompraFragment target,
      View source) {
    this.target = target;

    // Throws if no view with that id exists or it is not a RecyclerView, so a layout mismatch
    // fails at bind time.
    target.listMotivosNoCompraRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'listMotivosNoCompraRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SelectMotivoNoCompraFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listMotivosNoCompraRecyclerView = null;
  }
}
