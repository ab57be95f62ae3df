/*
 * Connects RutasFragment's fields and click handler for ButterKnife. The constructor finds the
 * date field and the recycler view in the fragment layout, assigns both, and sends clicks on the
 * date field to onFechaTextView; unbind clears the fields and removes that listener.
 */
package com.lanvalor.autoventa.UI.Rutas;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvalor.autoventa.R;

public class RutasFragment_ViewBinding implements Unbinder {
  private RutasFragment target;

  private View fechaEditTextView;

  @UiThread
  public RutasFragment_ViewBinding(final RutasFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and castView then checks the view is a
    // TextView. The message names both the field and the method that need this view.
    view = Utils.findRequiredView(source, R.id.fechaEditText, "field 'fechaEditText' and method 'onFechaTextView'");
    target.fechaEditText = Utils.castView(view, R.id.fechaEditText, "field 'fechaEditText'", TextView.class);
    // The view is kept so unbind can remove the click listener after the fragment's field has been
    // cleared.
    fechaEditTextView = view;
    // The debouncing listener drops further clicks until the current one has been handled, so a
    // quick double tap opens one date picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFechaTextView();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RutasFragment target = this.target;
    // Unbinding works only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fechaEditText = null;
    target.recyclerView = null;

    // Removing the listener drops the view's reference to the fragment held by the anonymous
    // listener.
    fechaEditTextView.setOnClickListener(null);
    fechaEditTextView = null;
  }
}
