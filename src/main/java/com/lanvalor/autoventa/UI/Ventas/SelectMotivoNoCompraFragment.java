/*
 * Shows a dialog that lists no-purchase reasons (MotivoNoCompra) from the app database and reports
 * the tapped one, or null on back, to a MotivoNoCompraSelectedListener before closing.
 * onCreateView binds the views, resolves the listener and builds the view model. It then registers
 * an observer on the read state and builds the adapter, and only after that starts the read. A
 * successful read just redraws the adapter, whose list came from the view model when it was built.
 * Choosing a reason or pressing back stores the choice in the view model, calls the listener once
 * and dismisses the dialog.
 */
package com.lanvalor.autoventa.UI.Ventas;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.lanvalor.autoventa.Application.ArpaApplication;
import com.lanvalor.autoventa.General.Bindable;
import com.lanvalor.autoventa.General.State;
import com.lanvalor.autoventa.Model.MotivoNoCompra;
import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.UI.Share.ArpaDialogFragment;
import com.lanvalor.autoventa.UI.Share.ArpaUIMessage;
import com.lanvalor.autoventa.UI.Ventas.View.ListMotivosNoCompraRecyclerViewAdapter;
import com.lanvalor.autoventa.UI.Ventas.ViewModel.SelectMotivoNoCompraViewModel;

import java.util.Observable;
import java.util.Observer;

public class SelectMotivoNoCompraFragment extends ArpaDialogFragment {
    /**
     * Callback for the outcome: a chosen reason, or null when the dialog is left with back.
     */
    public interface MotivoNoCompraSelectedListener {
        void onSelected(MotivoNoCompra motivoNoCompra);
    }

    RecyclerView listMotivosNoCompraRecyclerView;
    ListMotivosNoCompraRecyclerViewAdapter listMotivosNoCompraRecyclerViewAdapter;
    SelectMotivoNoCompraViewModel selectMotivoNoCompraViewModel;

    /**
     * Set by newInstance, and null after the system recreates the fragment until onCreateView
     * takes it from the target fragment.
     */
    MotivoNoCompraSelectedListener listener;

    public static SelectMotivoNoCompraFragment newInstance(MotivoNoCompraSelectedListener listener) {
        SelectMotivoNoCompraFragment fragment = new SelectMotivoNoCompraFragment();
        fragment.listener = listener;
        // A dialog the system recreates takes a fragment listener back from its target fragment.
        if (listener instanceof Fragment) fragment.setTargetFragment((Fragment) listener, 0);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_select_motivo_no_compra, container, false);
        // Must run before setupUI, because setupUIMotivosNoCompra uses
        // listMotivosNoCompraRecyclerView, which this binding fills.
        ButterKnife.bind(this, rootView);
        // The cast throws ClassCastException if the target fragment does not implement
        // MotivoNoCompraSelectedListener.
        if (listener == null) listener = (MotivoNoCompraSelectedListener) getTargetFragment();

        selectMotivoNoCompraViewModel = new SelectMotivoNoCompraViewModel(getActivity(), ArpaApplication.getInstance().getDatabase());

        // The observer and adapter are set up before the read below starts, so a read that
        // finishes at once still finds an adapter to refresh.
        setupViewModels();
        setupUI();

        selectMotivoNoCompraViewModel.readMotivosNoCompra();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The anonymous Dialog overrides back so that leaving without a choice is still reported
        // to the listener.
        return new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                // Clears the stored choice and reports null, so the caller can tell cancelling
                // apart from choosing.
                selectMotivoNoCompraViewModel.setMotivoNoCompraSelected(null);
                listener.onSelected(null);

                dismiss();
            }
        };
    }

    /**
     * Redraws the list, stores the choice in the view model, hands it to the listener and closes,
     * in that order; dismiss comes last because the listener call uses this fragment's fields.
     */
    void onSelectedMotivoNoCompra(MotivoNoCompra motivoNoCompra) {
        listMotivosNoCompraRecyclerViewAdapter.notifyDataSetChanged();

        selectMotivoNoCompraViewModel.setMotivoNoCompraSelected(motivoNoCompra);
        listener.onSelected(motivoNoCompra);

        dismiss();
    }

    // View Setup

    void setupUI() {
        setupUIMotivosNoCompra();
    }

    void setupUIMotivosNoCompra() {
        // The adapter gets the view model's list once here; later refreshes only call
        // notifyDataSetChanged and pass no new list.
        listMotivosNoCompraRecyclerViewAdapter = new ListMotivosNoCompraRecyclerViewAdapter(selectMotivoNoCompraViewModel.getMotivoNoCompras(), new ListMotivosNoCompraRecyclerViewAdapter.MotivoNoCompraClickListener() {
            @Override
            public void onSelected(MotivoNoCompra motivoNoCompra, int position) {
                // The position passed with the click is not used; only the reason object is
                // forwarded.
                SelectMotivoNoCompraFragment.this.onSelectedMotivoNoCompra(motivoNoCompra);
            }
        });

        listMotivosNoCompraRecyclerView.setAdapter(listMotivosNoCompraRecyclerViewAdapter);
    }

    // ViewModel Setup

    void setupViewModels() {
        // The observable is cast to Bindable and its value to State, so the read state must always
        // hold a State.
        selectMotivoNoCompraViewModel.getReadState().addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                Bindable bindable = (Bindable) observable;
                State s = (State) bindable.getValue();

                switch (s) {
                    case success:
                        refreshMotivosNoCompra();
                        break;
                    case error:
                        // On a failed read the list stays as it was and only a message is shown.
                        new ArpaUIMessage(getActivity()).showMessage(getString(R.string.error_leer));
                        break;
                    // Any other state, such as a read still running, changes nothing.
                    default:
                        break;
                }
            }
        });
    }

    // Logic

    void refreshMotivosNoCompra() {
        // Depends on the adapter sharing the view model's list, since no data is passed here.
        listMotivosNoCompraRecyclerViewAdapter.notifyDataSetChanged();
    }
}
