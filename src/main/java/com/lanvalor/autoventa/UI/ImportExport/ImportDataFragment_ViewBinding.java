/*
 * Binds the views of an import-data fragment's layout to that fragment's fields and sends clicks
 * on seven views to its handler methods. It also undoes all of this on unbind. The constructor
 * finds each view by id in the source view and casts it to the field's widget type. It keeps the
 * raw view locally and attaches a debouncing click listener that calls the matching method on the
 * target. unbind clears the fragment's fields and detaches every listener, and it can succeed only
 * once per binding.
 */
package com.lanvalor.autoventa.UI.ImportExport;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvalor.autoventa.R;

public class ImportDataFragment_ViewBinding implements Unbinder {
  private ImportDataFragment target;

  /**
   * Each View field keeps a view that got a click listener, so unbind can detach it after the
   * constructor has returned.
   */
  private View connectButtonView;

  private View cargarRutasButtonView;

  private View fechaEditTextView;

  private View cargarArticulosYMasButtonView;

  private View cargarClientesButtonView;

  private View cargarStockButtonView;

  private View importBBDDButtonView;

  public ImportDataFragment_ViewBinding(final ImportDataFragment target, View source) {
    this.target = target;

    View view;
    // The status text only gets a field and no click handler, so no view reference is stored for
    // it.
    target.statusConexionTextView = Utils.findRequiredViewAsType(source, R.id.statusConexionTextView, "field 'statusConexionTextView'", TextView.class);
    // If the id is missing from source, findRequiredView fails with an error that includes this
    // description string.
    view = Utils.findRequiredView(source, R.id.connectButton, "field 'connectButton' and method 'onConectarButton'");
    target.connectButton = Utils.castView(view, R.id.connectButton, "field 'connectButton'", Button.class);
    connectButtonView = view;
    // The debouncing listener ignores repeat clicks until it re-enables itself on the main thread,
    // so a quick double tap runs onConectarButton once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConectarButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.cargarRutasButton, "field 'cargarRutasButton' and method 'onCargarRutasButton'");
    target.cargarRutasButton = Utils.castView(view, R.id.cargarRutasButton, "field 'cargarRutasButton'", Button.class);
    cargarRutasButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCargarRutasButton();
      }
    });
    // The cast is to EditText, so binding fails at construction if the layout puts another widget
    // type under this id.
    view = Utils.findRequiredView(source, R.id.fechaEditText, "field 'fechaTextView' and method 'onFechaTextView'");
    target.fechaTextView = Utils.castView(view, R.id.fechaEditText, "field 'fechaTextView'", EditText.class);
    fechaEditTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFechaTextView();
      }
    });
    view = Utils.findRequiredView(source, R.id.cargarArticulosYMasButton, "field 'cargarArticulosYMasButton' and method 'onCargarArticulosYMasButton'");
    target.cargarArticulosYMasButton = Utils.castView(view, R.id.cargarArticulosYMasButton, "field 'cargarArticulosYMasButton'", Button.class);
    cargarArticulosYMasButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCargarArticulosYMasButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.cargarClientesButton, "field 'cargarClientesButton' and method 'onCargarClientesButton'");
    target.cargarClientesButton = Utils.castView(view, R.id.cargarClientesButton, "field 'cargarClientesButton'", Button.class);
    cargarClientesButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCargarClientesButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.cargarStockButton, "field 'cargarStockButton' and method 'onCargarStockButton'");
    target.cargarStockButton = Utils.castView(view, R.id.cargarStockButton, "field 'cargarStockButton'", Button.class);
    cargarStockButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCargarStockButton();
      }
    });
    // This button has no field in the fragment, so only its view is kept, and only for removing
    // the listener later.
    view = Utils.findRequiredView(source, R.id.importBBDDButton, "method 'onImportBBDDButton'");
    importBBDDButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImportBBDDButton();
      }
    });
  }

  @Override
  public void unbind() {
    // Copying target to a local first lets a second unbind call throw before any field is touched.
    ImportDataFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the seven fields that the constructor assigned are cleared here, and the import button
    // is not among them.
    target.statusConexionTextView = null;
    target.connectButton = null;
    target.cargarRutasButton = null;
    target.fechaTextView = null;
    target.cargarArticulosYMasButton = null;
    target.cargarClientesButton = null;
    target.cargarStockButton = null;

    // Clearing each listener drops the anonymous listener's reference to target, so the views no
    // longer keep the fragment reachable.
    connectButtonView.setOnClickListener(null);
    connectButtonView = null;
    cargarRutasButtonView.setOnClickListener(null);
    cargarRutasButtonView = null;
    fechaEditTextView.setOnClickListener(null);
    fechaEditTextView = null;
    cargarArticulosYMasButtonView.setOnClickListener(null);
    cargarArticulosYMasButtonView = null;
    cargarClientesButtonView.setOnClickListener(null);
    cargarClientesButtonView = null;
    cargarStockButtonView.setOnClickListener(null);
    cargarStockButtonView = null;
    importBBDDButtonView.setOnClickListener(null);
    importBBDDButtonView = null;
  }
}
