/*
 * Builds and shows modal dialogs from a stored context. There are plain messages with a single
 * accept button, accept/cancel confirmations reported through ResultEventListener, confirmations
 * and text prompts laid out in custom views with image buttons, and a page loaded into an embedded
 * WebView. Each call creates a fresh AlertDialog and shows it at once. Results come back only
 * through the callbacks passed in, after the dialog has been dismissed.
 */
package com.lanvalor.autoventa.UI.Share;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lanvalor.autoventa.Datasource.Listener.ResultEventListener;
import com.lanvalor.autoventa.R;

public class ArpaUIMessage {

    /**
     * Used both to build every dialog and to resolve the button and message strings.
     */
    private Context context;

    public ArpaUIMessage(Context context) {
        this.context = context;
    }

    public void showMessage(String text) {
        showMessage(null, text);
    }

    /**
     * The accept button only closes the dialog; nothing is reported back to the caller.
     */
    public void showMessage(String title, String text) {
        AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setMessage(text);
        alert.setTitle(title);
        alert.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.aceptar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alert.show();
    }

    /**
     * Uses the dialog's standard positive and negative buttons, and the listener gets true for
     * accept and false for cancel. If the dialog is cancelable and is closed with back or an
     * outside touch, neither button runs and the listener is not called.
     */
    public void showMessageButtonsText(String text, boolean cancelable, final ResultEventListener resultEventListener) {
        AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setCancelable(cancelable);
        alert.setMessage(text);
        alert.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.aceptar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (resultEventListener != null) {
                            resultEventListener.onResult(true);
                        }
                    }
                });
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancelar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (resultEventListener != null) {
                            resultEventListener.onResult(false);
                        }
                    }
                });
        alert.show();
    }

    public void showMessage(String text, boolean cancelable, final ResultEventListener resultEventListener) {
        showMessage(null, text, cancelable, resultEventListener);
    }

    /**
     * Same true/false contract as showMessageButtonsText, but the buttons are ImageButtons from
     * R.layout.dialog_message, set as the dialog's view. The title is set only when non-null.
     */
    public void showMessage(String title, String text, boolean cancelable, final ResultEventListener resultEventListener) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated with a null parent because the dialog, not an existing view tree, will hold it.
        final View messageView = layoutInflater.inflate(R.layout.dialog_message, null);

        // Declared final so the click handlers below can dismiss it.
        final AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setCancelable(cancelable);
        if (title != null)
            alert.setTitle(title);
        alert.setMessage(text);

        ImageButton okImageButton = (ImageButton) messageView.findViewById(R.id.okButton);
        ImageButton cancelImageButton = (ImageButton) messageView.findViewById(R.id.cancelButton);

        okImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                if (resultEventListener != null) {
                    resultEventListener.onResult(true);
                }
            }
        });

        cancelImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                if (resultEventListener != null) {
                    resultEventListener.onResult(false);
                }
            }
        });

        alert.setView(messageView);
        alert.show();
    }

    /**
     * Callback for askText: success is true with the entered text, or false with null text when
     * cancel is pressed.
     */
    public interface ResultWithText {
        void onResult(boolean success, String text);

    }

    /**
     * Prompts for a single piece of text in R.layout.dialog_message_with_text. The hint appears in
     * the empty field, and the password flag masks the input. OK reports the field's current text,
     * which is an empty string if nothing was typed.
     */
    public void askText(String title, String text, String hint, boolean inputTypePassword, boolean cancelable, final ResultWithText resultWithText) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View messageView = layoutInflater.inflate(R.layout.dialog_message_with_text, null);

        final AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setCancelable(cancelable);
        alert.setTitle(title);
        alert.setMessage(text);
        final EditText editText = messageView.findViewById(R.id.textEditText);
        editText.setHint(hint);
        if (inputTypePassword) {
            // The password variation is combined with TYPE_CLASS_TEXT because a variation alone
            // does not select the text input class.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        ImageButton okImageButton = (ImageButton) messageView.findViewById(R.id.okButton);
        ImageButton cancelImageButton = (ImageButton) messageView.findViewById(R.id.cancelButton);

        okImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                if (resultWithText != null) {
                    resultWithText.onResult(true, editText.getText().toString());
                }
            }
        });

        cancelImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                if (resultWithText != null) {
                    resultWithText.onResult(false, null);
                }
            }
        });

        alert.setView(messageView);
        alert.show();
    }

    /**
     * This CharSequence overload lets styled text such as a Spanned keep its formatting. A plain
     * String argument resolves to the String overload instead, which adds a null title.
     */
    public void showMessage(CharSequence text) {
        AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setMessage(text);
        alert.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.aceptar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alert.show();
    }

    public void showWeb(String url) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        WebView wv = new WebView(context);
        wv.loadUrl(url);
        // Returning true after loading the link in this same view keeps navigation inside the
        // dialog instead of handing it to another app.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        dialog.setView(wv);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.aceptar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dialog.show();
    }

    public void showErrorGuardar() {
        // getString returns a String, so this call resolves to showMessage(String) and then to the
        // two-argument form with a null title.
        showMessage(context.getString(R.string.error_saving));
    }

    public void showGuardado() {
        showMessage(context.getString(R.string.saved));
    }
}
