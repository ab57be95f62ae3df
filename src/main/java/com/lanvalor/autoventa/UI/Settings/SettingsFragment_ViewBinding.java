/*
 * Connects SettingsFragment to its inflated layout. The constructor looks up each required widget
 * by id and assigns it to the matching field of the fragment. It then routes clicks on the OK and
 * cancel buttons to onOkButton and onCancelButton. unbind reverses this: it nulls the fragment's
 * fields and removes both listeners. It can run only once, because a second call throws.
 */
package com.lanvalor.autoventa.UI.Settings;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvalor.autoventa.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  /**
   * The two button views are kept so that unbind can remove their click listeners.
   */
  private View view2131230863;

  private View view2131230758;

  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an error naming the field when the id is absent or the
    // view has another type, instead of leaving the field null.
    target.servidorTextView = Utils.findRequiredViewAsType(source, R.id.servidorTextView, "field 'servidorTextView'", EditText.class);
    target.reparatidorTextView = Utils.findRequiredViewAsType(source, R.id.reparatidorTextView, "field 'reparatidorTextView'", EditText.class);
    target.almacenTextView = Utils.findRequiredViewAsType(source, R.id.almacenTextView, "field 'almacenTextView'", EditText.class);
    target.delegacionSpinner = Utils.findRequiredViewAsType(source, R.id.delegacionSpinner, "field 'delegacionSpinner'", Spinner.class);
    target.tipoLecturaSpinner = Utils.findRequiredViewAsType(source, R.id.tipoLecturaSpinner, "field 'tipoLecturaSpinner'", Spinner.class);
    target.ivaTextView = Utils.findRequiredViewAsType(source, R.id.ivaTextView, "field 'ivaTextView'", EditText.class);
    target.recTextView = Utils.findRequiredViewAsType(source, R.id.recTextView, "field 'recTextView'", EditText.class);
    target.impresoraTextView = Utils.findRequiredViewAsType(source, R.id.impresoraTextView, "field 'impresoraTextView'", EditText.class);
    view = Utils.findRequiredView(source, R.id.okButton, "method 'onOkButton'");
    view2131230863 = view;
    // The debouncing listener ignores clicks that follow too quickly, so a fast double tap on OK
    // calls onOkButton once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOkButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelButton, "method 'onCancelButton'");
    view2131230758 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCancelButton();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    // Clearing target first makes a second unbind fail here, rather than nulling the fields of a
    // fragment that is no longer bound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.servidorTextView = null;
    target.reparatidorTextView = null;
    target.almacenTextView = null;
    target.delegacionSpinner = null;
    target.tipoLecturaSpinner = null;
    target.ivaTextView = null;
    target.recTextView = null;
    target.impresoraTextView = null;

    view2131230863.setOnClickListener(null);
    view2131230863 = null;
    view2131230758.setOnClickListener(null);
    view2131230758 = null;
  }
}
