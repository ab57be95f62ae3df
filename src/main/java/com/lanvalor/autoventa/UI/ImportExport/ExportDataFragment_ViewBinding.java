/*
 * Binds ExportDataFragment's widgets from a source view, routes their clicks to the fragment's
 * handler methods, and undoes all of it in unbind. The constructor looks up each required view,
 * casts it to the field's type and stores it in the fragment. It keeps the five clickable views in
 * its own fields so unbind can remove their listeners. unbind works only once, as a second call
 * throws IllegalStateException.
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

public class ExportDataFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null here marks the binding as released.
   */
  private ExportDataFragment target;

  /**
   * This and the four fields below hold the clickable views only so that unbind can detach their
   * listeners.
   */
  private View view2131230778;

  private View view2131230808;

  private View view2131230807;

  private View view2131230814;

  private View view2131230806;

  public ExportDataFragment_ViewBinding(final ExportDataFragment target, View source) {
    this.target = target;

    View view;
    // The description string names the field, so a missing view or a wrong type reports which
    // field failed.
    target.statusConexionTextView = Utils.findRequiredViewAsType(source, R.id.statusConexionTextView, "field 'statusConexionTextView'", TextView.class);
    // Looked up once and used for both the field and the click listener, so the description names
    // the handler method as well.
    view = Utils.findRequiredView(source, R.id.connectButton, "field 'connectButton' and method 'onConectarButton'");
    target.connectButton = Utils.castView(view, R.id.connectButton, "field 'connectButton'", Button.class);
    view2131230778 = view;
    // DebouncingOnClickListener drops a click that comes right after another handled click, so a
    // double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConectarButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.fechaEditText, "field 'fechaTextView' and method 'onFechaTextView'");
    // The field is an EditText, and a click on it opens the date picker rather than only taking
    // typed text.
    target.fechaTextView = Utils.castView(view, R.id.fechaEditText, "field 'fechaTextView'", EditText.class);
    view2131230808 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFechaTextView();
      }
    });
    view = Utils.findRequiredView(source, R.id.exportarVentasButton, "field 'exportarVentasButton' and method 'onExportarVentas'");
    target.exportarVentasButton = Utils.castView(view, R.id.exportarVentasButton, "field 'exportarVentasButton'", Button.class);
    view2131230807 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExportarVentas();
      }
    });
    view = Utils.findRequiredView(source, R.id.generarLiquidacionButton, "field 'exportarLiquidacionButton' and method 'onGenerarLiquidacionButton'");
    target.exportarLiquidacionButton = Utils.castView(view, R.id.generarLiquidacionButton, "field 'exportarLiquidacionButton'", Button.class);
    view2131230814 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenerarLiquidacionButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.exportarBBDDButton, "field 'exportarBBDDButton' and method 'onExportarBBDDButton'");
    target.exportarBBDDButton = Utils.castView(view, R.id.exportarBBDDButton, "field 'exportarBBDDButton'", Button.class);
    view2131230806 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExportarBBDDButton();
      }
    });
  }

  @Override
  public void unbind() {
    ExportDataFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the guard above catches any later call.
    this.target = null;

    // After this the fragment's view fields are null, so any later use of them in the fragment
    // sees null.
    target.statusConexionTextView = null;
    target.connectButton = null;
    target.fechaTextView = null;
    target.exportarVentasButton = null;
    target.exportarLiquidacionButton = null;
    target.exportarBBDDButton = null;

    // Removing each listener drops the views' references to the fragment.
    view2131230778.setOnClickListener(null);
    view2131230778 = null;
    view2131230808.setOnClickListener(null);
    view2131230808 = null;
    view2131230807.setOnClickListener(null);
    view2131230807 = null;
    view2131230814.setOnClickListener(null);
    view2131230814 = null;
    view2131230806.setOnClickListener(null);
    view2131230806 = null;
  }
}
