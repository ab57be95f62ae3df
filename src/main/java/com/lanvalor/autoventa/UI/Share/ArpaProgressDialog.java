/*
 * Shows and hides an indeterminate spinner with a message. It keeps one ProgressDialog per
 * wrapper, created on first use and reused afterwards. The preset show methods pick a string
 * resource and pass false for cancelable.
 */
package com.lanvalor.autoventa.UI.Share;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.lanvalor.autoventa.R;

public class ArpaProgressDialog {

    /**
     * Null until the first show call builds it; after that the same instance is shown and
     * dismissed repeatedly.
     */
    private ProgressDialog pd;
    private Context context;

    public ArpaProgressDialog(Context context) {
        this.context = context;
    }

    /**
     * Muestra el progreso con el mensaje especificado
     *
     * @param title      Título
     * @param message    Mensaje
     * @param cancelable Cancelable
     */
    public void showIndeterminateProgress(String title, String message, boolean cancelable) {
        dismissProgress();
        showIndeterminateProgressNotDismiss(title, message, cancelable);
    }

    /**
     * Cancelable is applied only when the dialog is first built, so later calls keep the first
     * value. An empty or null title or message leaves the text from the previous call in place.
     */
    public void showIndeterminateProgressNotDismiss(String title, String message, boolean cancelable) {
        if (pd == null) {
            pd = new ProgressDialog(context);
            pd.setIndeterminate(true);
            pd.setCancelable(cancelable);
        }

        if (!TextUtils.isEmpty(title)) {
            pd.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            pd.setMessage(message);
        }

        pd.show();
    }

    public void showConnecting() {
        // The empty title is skipped by the isEmpty check, so any title set by an earlier call
        // stays visible.
        showIndeterminateProgress("", context.getResources().getString(R.string.connecting), false);
    }

    public void showLoading() {
        showIndeterminateProgress("", context.getResources().getString(R.string.cargando_informacion), false);
    }

    public void showSending() {
        showIndeterminateProgress("", context.getResources().getString(R.string.enviando_informacion), false);
    }

    public void showSaving() {
        showIndeterminateProgress("", context.getResources().getString(R.string.guardando_informacion), false);
    }

    /**
     * Cierra el progreso si se esta mostrando
     */
    public void dismissProgress() {
        // Does nothing if no dialog has been built yet or if it is already hidden.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

}
