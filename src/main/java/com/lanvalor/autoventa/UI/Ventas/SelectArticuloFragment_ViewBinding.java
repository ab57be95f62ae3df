/*
 * Connects SelectArticuloFragment's annotated fields and click handlers to views in a given
 * layout, and undoes this in unbind. The constructor looks up the recycler view, quantity field
 * and price text, then gives the OK and cancel buttons debouncing click listeners that call
 * onOkButton and onCancelButton. unbind nulls the fragment's view fields, removes the button
 * listeners, and may run only once.
 */
package com.lanvalor.autoventa.UI.Ventas;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvalor.autoventa.R;

public class SelectArticuloFragment_ViewBinding implements Unbinder {
  private SelectArticuloFragment target;

  /**
   * Kept so unbind can remove the OK button's listener.
   */
  private View view2131230863;

  /**
   * Kept so unbind can remove the cancel button's listener.
   */
  private View view2131230758;

  @UiThread
  public SelectArticuloFragment_ViewBinding(final SelectArticuloFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails if the id is missing or the view has another type; the quoted text names
    // the field in that error.
    target.listArticulosRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'listArticulosRecyclerView'", RecyclerView.class);
    target.cantidadEditText = Utils.findRequiredViewAsType(source, R.id.cantidadEditText, "field 'cantidadEditText'", EditText.class);
    target.pvpTextView = Utils.findRequiredViewAsType(source, R.id.pvpTextView, "field 'pvpTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.okButton, "method 'onOkButton'");
    view2131230863 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelButton, "method 'onCancelButton'");
    view2131230758 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelButton();
      }
    });
  }

  @Override
  public void unbind() {
    SelectArticuloFragment target = this.target;
    // A second call throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listArticulosRecyclerView = null;
    target.cantidadEditText = null;
    target.pvpTextView = null;

    view2131230863.setOnClickListener(null);
    view2131230863 = null;
    view2131230758.setOnClickListener(null);
    view2131230758 = null;
  }
}
