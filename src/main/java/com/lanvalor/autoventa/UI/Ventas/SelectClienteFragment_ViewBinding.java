/*
 * Binds SelectClienteFragment's search field, client list and progress bar to views in the given
 * layout, and clears those fields in unbind. No click handlers are attached here; list taps and
 * search input are wired in the fragment itself.
 */
package com.lanvalor.autoventa.UI.Ventas;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvalor.autoventa.R;

public class SelectClienteFragment_ViewBinding implements Unbinder {
  private SelectClienteFragment target;

  @UiThread
  public SelectClienteFragment_ViewBinding(SelectClienteFragment target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view has the wrong type.
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.searchEditText, "field 'searchEditText'", EditText.class);
    target.listClientesRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'listClientesRecyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    SelectClienteFragment target = this.target;
    // unbind may run once; after that target is null and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchEditText = null;
    target.listClientesRecyclerView = null;
    target.progressBar = null;
  }
}
