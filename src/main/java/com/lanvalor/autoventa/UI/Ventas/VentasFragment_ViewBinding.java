/*
 * Fills VentasFragment's view fields from a root view and wires the clickable ones to the
 * fragment's handler methods. Each click goes through a DebouncingOnClickListener that only calls
 * the matching handler on the fragment. The nine view fields keep the views that got listeners, so
 * unbind can detach them. The constructor must run before unbind, and unbind may run only once.
 */
package com.lanvalor.autoventa.UI.Ventas;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvalor.autoventa.R;

public class VentasFragment_ViewBinding implements Unbinder {
  /**
   * Cleared at the start of unbind, which is how a repeated unbind is detected.
   */
  private VentasFragment target;

  /**
   * This field and the eight below each keep one view that has a click listener, only so unbind
   * can remove it.
   */
  private View view2131230808;

  private View view2131230741;

  private View view2131230742;

  private View view2131230856;

  private View view2131230845;

  private View view2131230816;

  private View view2131230815;

  private View view2131230818;

  private View view2131230817;

  public VentasFragment_ViewBinding(final VentasFragment target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a listener, or a listener only.
    View view;
    // findRequiredView throws when the id is missing; the view is then cast separately because it
    // is needed both as the field and as the click source.
    view = Utils.findRequiredView(source, R.id.fechaEditText, "field 'fechaEditText' and method 'onFechaTextView'");
    target.fechaEditText = Utils.castView(view, R.id.fechaEditText, "field 'fechaEditText'", TextView.class);
    view2131230808 = view;
    // ButterKnife's debouncing listener drops a click that arrives while a previous debounced
    // click is still pending, so a double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFechaTextView();
      }
    });
    // These fields get no listener, so they are looked up and typed in one call and need no stored
    // view.
    target.clienteTextView = Utils.findRequiredViewAsType(source, R.id.clienteTextView, "field 'clienteTextView'", TextView.class);
    target.listDetallesAlbaranRecyclerView = Utils.findRequiredViewAsType(source, R.id.listDetalesAlbaran, "field 'listDetallesAlbaranRecyclerView'", RecyclerView.class);
    target.etiquetaEditText = Utils.findRequiredViewAsType(source, R.id.etiquetaEditText, "field 'etiquetaEditText'", EditText.class);
    target.totalTextView = Utils.findRequiredViewAsType(source, R.id.totalTextView, "field 'totalTextView'", TextView.class);
    target.positionTextView = Utils.findRequiredViewAsType(source, R.id.positionTextView, "field 'positionTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.addArticuloButton, "field 'addArticuloButton' and method 'onAddArticuloButton'");
    target.addArticuloButton = Utils.castView(view, R.id.addArticuloButton, "field 'addArticuloButton'", ImageButton.class);
    view2131230741 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddArticuloButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.addClienteButton, "field 'addClienteButton' and method 'onAddClienteButton'");
    target.addClienteButton = Utils.castView(view, R.id.addClienteButton, "field 'addClienteButton'", ImageButton.class);
    view2131230742 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddClienteButton();
      }
    });
    // A click listener rather than a checked-change listener, so onNoCompraChecked runs on user
    // taps and not when the check is changed in code.
    view = Utils.findRequiredView(source, R.id.noCompraCheck, "field 'noCompraCheck' and method 'onNoCompraChecked'");
    target.noCompraCheck = Utils.castView(view, R.id.noCompraCheck, "field 'noCompraCheck'", CheckBox.class);
    view2131230856 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoCompraChecked();
      }
    });
    target.motivoNoCompraTextView = Utils.findRequiredViewAsType(source, R.id.motivoNoCompraTextView, "field 'motivoNoCompraTextView'", TextView.class);
    target.tieneDescuentoCliente = Utils.findRequiredViewAsType(source, R.id.tieneDescuentoCliente, "field 'tieneDescuentoCliente'", TextView.class);
    target.esMensualCliente = Utils.findRequiredViewAsType(source, R.id.esMensualCliente, "field 'esMensualCliente'", TextView.class);
    // Only a handler is bound here, with no fragment field, so the stored view is the only
    // reference to it.
    view = Utils.findRequiredView(source, R.id.mostrarDireccionButton, "method 'onMostrarDireccionButton'");
    view2131230845 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMostrarDireccionButton();
      }
    });
    // goFirstButton, goBeforeButton, goNextButton and goLastButton follow the same pattern, each
    // calling its own fragment handler.
    view = Utils.findRequiredView(source, R.id.goFirstButton, "method 'onGoFirstButton'");
    view2131230816 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoFirstButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.goBeforeButton, "method 'onGoBeforeButton'");
    view2131230815 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoBeforeButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.goNextButton, "method 'onGoNextButton'");
    view2131230818 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoNextButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.goLastButton, "method 'onGoLastButton'");
    view2131230817 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoLastButton();
      }
    });
  }

  @Override
  public void unbind() {
    VentasFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before anything else, so if a later step throws, a retry fails with the
    // already-cleared error.
    this.target = null;

    // Drops the fragment's references to the views so they are not reached after unbind.
    target.fechaEditText = null;
    target.clienteTextView = null;
    target.listDetallesAlbaranRecyclerView = null;
    target.etiquetaEditText = null;
    target.totalTextView = null;
    target.positionTextView = null;
    target.addArticuloButton = null;
    target.addClienteButton = null;
    target.noCompraCheck = null;
    target.motivoNoCompraTextView = null;
    target.tieneDescuentoCliente = null;
    target.esMensualCliente = null;

    // Each listener captures the fragment, so removing it keeps the views from holding the
    // fragment; each stored view is nulled right after.
    view2131230808.setOnClickListener(null);
    view2131230808 = null;
    view2131230741.setOnClickListener(null);
    view2131230741 = null;
    view2131230742.setOnClickListener(null);
    view2131230742 = null;
    view2131230856.setOnClickListener(null);
    view2131230856 = null;
    view2131230845.setOnClickListener(null);
    view2131230845 = null;
    view2131230816.setOnClickListener(null);
    view2131230816 = null;
    view2131230815.setOnClickListener(null);
    view2131230815 = null;
    view2131230818.setOnClickListener(null);
    view2131230818 = null;
    view2131230817.setOnClickListener(null);
    view2131230817 = null;
  }
}
