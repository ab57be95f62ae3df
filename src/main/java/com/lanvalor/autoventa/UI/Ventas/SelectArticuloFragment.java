/*
 * Dialog for picking an article and a quantity for a sales document. It builds its own
 * SelectArticuloViewModel, observes its read state, and fills the recycler view once articles
 * load. Tapping a row while the quantity is positive shows that row's total from the sales view
 * model and records the article as selected. Enter in the quantity field reprices the current
 * selection. OK passes article and quantity to the listener and closes the dialog only when both
 * are valid.
 */
package com.lanvalor.autoventa.UI.Ventas;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvalor.autoventa.Application.ArpaApplication;
import com.lanvalor.autoventa.General.Bindable;
import com.lanvalor.autoventa.General.State;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.Model.Articulo;
import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.UI.Share.ArpaDialogFragment;
import com.lanvalor.autoventa.UI.Share.ArpaUIMessage;
import com.lanvalor.autoventa.UI.Share.Listeners.ArticuloClickListener;
import com.lanvalor.autoventa.UI.Ventas.View.ListArticulosRecyclerViewAdapter;
import com.lanvalor.autoventa.UI.Ventas.ViewModel.AlbaranVentaViewModel;
import com.lanvalor.autoventa.UI.Ventas.ViewModel.SelectArticuloViewModel;

import java.util.Observable;
import java.util.Observer;

public class SelectArticuloFragment extends ArpaDialogFragment {
    /**
     * Prices every selection through calculaTotal; when null, onSelectedArticulo takes it from the
     * target fragment, cast to VentasFragment.
     */
    AlbaranVentaViewModel albaranVentaViewModel;
    SelectArticuloViewModel selectArticuloViewModel;

    @BindView(R.id.recyclerView) RecyclerView listArticulosRecyclerView;
    @BindView(R.id.cantidadEditText) EditText cantidadEditText;
    @BindView(R.id.pvpTextView) TextView pvpTextView;

    ListArticulosRecyclerViewAdapter listArticulosRecyclerViewAdapter;

    /**
     * Receives the confirmed choice in onOkButton; taken from the target fragment in onCreateView
     * when newInstance did not set it.
     */
    ArticuloSelectedListener listener;

    /**
     * Called once per confirmed choice, always with a quantity above zero, since onOkButton checks
     * it.
     */
    public interface ArticuloSelectedListener{
        void onSelected(Articulo articulo, int cantidad);
    }

    public SelectArticuloFragment() { }

    /**
     * Both arguments are set only here. albaranVentaViewModel is used for every price calculation.
     * A fragment listener is also the target fragment, which a dialog the system recreates takes
     * both from.
     */
    public static SelectArticuloFragment newInstance(AlbaranVentaViewModel viewModel, ArticuloSelectedListener listener) {
        SelectArticuloFragment fragment = new SelectArticuloFragment();
        fragment.albaranVentaViewModel = viewModel;
        fragment.listener = listener;
        if (listener instanceof Fragment) fragment.setTargetFragment((Fragment) listener, 0);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_add_articulo, container, false);
        ButterKnife.bind(this, v);
        // Fills in the listener when the system rebuilt the dialog through the no-argument
        // constructor; the cast fails if the target fragment does not implement the interface.
        if (listener == null) listener = (ArticuloSelectedListener) getTargetFragment();
        // setupUI touches only views; the read observer is then registered before readArticulos,
        // so the load's success state is observed.
        setupUI();

        selectArticuloViewModel = new SelectArticuloViewModel(getActivity(), ArpaApplication.getInstance().getDatabase());
        setupViewModels();
        selectArticuloViewModel.readArticulos();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Redraws the list, shows the total for the tapped article at the given quantity, and only
     * then stores it as the selection used by OK and Enter.
     */
    void onSelectedArticulo(Articulo articulo, int cantidad) {
            listArticulosRecyclerViewAdapter.notifyDataSetChanged();
            if (albaranVentaViewModel == null) albaranVentaViewModel = ((VentasFragment) getTargetFragment()).albaranVentaViewModel;
            showPrice(albaranVentaViewModel.calculaTotal(articulo, cantidad));
            selectArticuloViewModel.setArticuloSelected(articulo);
    }

    void onCantidadEditText(String cantidadStr) {
        Articulo articulo = selectArticuloViewModel.getArticuloSelected();
        // No selection yet, or a parsed quantity of zero or less, leaves the shown price
        // unchanged; for example "3" with an article selected reprices for three units.
        int cantidad = UtilsGeneral.parseInt(cantidadStr);
        if ( (articulo != null) && (cantidad > 0) ) {
            showPrice(albaranVentaViewModel.calculaTotal(articulo, cantidad));
        }
    }

    @OnClick(R.id.okButton)
    void onOkButton() {
        Articulo articulo = selectArticuloViewModel.getArticuloSelected();
        // Reads the field again at confirm time, so the quantity passed on is what is typed now
        // even if Enter was never pressed.
        int cantidad = UtilsGeneral.parseInt(cantidadEditText.getText().toString());
        if ( (articulo != null) && (cantidad > 0) ) {
            listener.onSelected(articulo, cantidad);
            dismiss();
        }
    }

    @OnClick(R.id.cancelButton)
    void onCancelButton() {
        dismiss();
    }

    //region Views
    void setupUI() {
        // Starts at quantity 1 so tapping an article prices it immediately.
        cantidadEditText.setText(String.valueOf(1));
        cantidadEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the Enter key-down is consumed; other keys return false so the field keeps
                // editing normally.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    String cantidadStr = ((EditText)v).getText().toString();
                    onCantidadEditText(cantidadStr);
                    return true;
                }
                return false;
            }
        });
    }
    //endregion

    //region Data providers
    void setupViewModels(){
        // On error it shows error_leer and the list stays empty; other states are ignored.
        selectArticuloViewModel.getReadState().addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                Bindable b = (Bindable) o;
                State state = (State) b.getValue();
                switch (state) {
                    case success:
                        showArticulos();
                        break;

                    case error:
                        new ArpaUIMessage(getActivity()).showMessage(getString(R.string.error_leer));
                        break;
                }
            }
        });
    }

    void showArticulos(){
        // Each row tap reads the quantity field at that moment; with zero or less the tap is
        // ignored and nothing is selected.
        ArticuloClickListener listener = new ArticuloClickListener() {
            @Override
            public void onSelected(Articulo article, int position) {
                int cantidad = UtilsGeneral.parseInt(cantidadEditText.getText().toString());
                if ( cantidad > 0) {
                    onSelectedArticulo(article, cantidad);
                }
            }
        };
        // A new adapter is built on each successful read, over the list getArticulos returns.
        listArticulosRecyclerViewAdapter = new ListArticulosRecyclerViewAdapter(selectArticuloViewModel.getArticulos(), listener);
        listArticulosRecyclerView.setAdapter(listArticulosRecyclerViewAdapter);
    }

    void showPrice(double price) {
        pvpTextView.setText(UtilsGeneral.currencyFormat(price));
    }

    /**
     * Shows articulo_anadido anchored to the list; the etiq argument is not put into the text.
     */
    void showAdded(String etiq) {
        Snackbar mySnackbar = Snackbar.make(listArticulosRecyclerView, getString(R.string.articulo_anadido), Snackbar.LENGTH_SHORT);
        mySnackbar.show();
    }
    //endregion
}
