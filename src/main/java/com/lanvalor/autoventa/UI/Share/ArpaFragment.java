/*
 * Base fragment that the app's screens can extend for shared behaviour. It builds a progress
 * dialog in onCreate for subclasses to use, and it calls an overridable button hook on every
 * onStart. It records detachment in a bindable state object that outside code can read. Its
 * helpers act on the host activity through getActivity(), so they are meant for use while the
 * fragment is attached.
 */
package com.lanvalor.autoventa.UI.Share;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lanvalor.autoventa.General.Bindable;
import com.lanvalor.autoventa.R;

public class ArpaFragment extends Fragment {

    public enum LiveCycleState {
        idle,
        detached
    }

    /**
     * Starts as idle and is moved only to detached, by onDetach; nothing here sets it back to
     * idle.
     */
    private Bindable liveCycleState = new Bindable(LiveCycleState.idle); //evento para saber el estado de la vista

    protected static final int REQUEST_PERMISSION = 1;

    protected View rootView;

    protected ArpaProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ArpaProgressDialog(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        enableButtons(true);
    }

    /**
     * Empty hook that subclasses override to toggle their own buttons; onStart always passes true,
     * so buttons are re-enabled each time the fragment becomes visible.
     */
    protected void enableButtons(Boolean enabled) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        liveCycleState.setValue(LiveCycleState.detached);
    }

    public Bindable getLiveCycleState() {
        return liveCycleState;
    }

    /**
     * A null text keeps the toolbar's current title, and a layout without an R.id.toolbar view is
     * left untouched. The cast requires the host to be an AppCompatActivity.
     */
    protected void showToolBar(View view, String text, boolean icon) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            if (text != null) {
                toolbar.setTitle(text);
            }
            if (icon) {
                toolbar.setNavigationIcon(R.drawable.arpa_logo_transparente);
            }
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }
    }

    protected void showTitle(String msg) {

        if (getActivity() instanceof ArpaActivity) {
            ((ArpaActivity) getActivity()).setTitle(msg);
        }
    }

    /**
     * Delegates to the static check on ArpaActivity, passing the host activity as its context.
     */
    protected Boolean validaInformacion(EditText editText) {
        return ArpaActivity.validaInformacion(getActivity(), editText);
    }

    protected Boolean validaInformacionInteger(EditText editText) {
        return ArpaActivity.validaInformacionInteger(getActivity(), editText);
    }

    protected void hideSoftKeyBoard() {
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to hide the keyboard from, so the call
        // is skipped.
        if (inputManager != null && getActivity().getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

}
