/*
 * Dialog that searches and pages through clients and hands the tapped one to a listener.
 * onCreateView builds a SelectClienteViewModel, observes its read state, sets up the list and
 * starts a first load with no search text. Each text change or Enter in the search field resets
 * paging and filters again, and the scroll listener shows a progress bar and asks the view model
 * for more. A successful read hides the bar and redraws the adapter; tapping a client records it,
 * calls the listener and closes the dialog.
 */
package com.lanvalor.autoventa.UI.Ventas;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanvalor.autoventa.Application.ArpaApplication;
import com.lanvalor.autoventa.General.Bindable;
import com.lanvalor.autoventa.General.EndlessRecyclerViewScrollListener;
import com.lanvalor.autoventa.General.State;
import com.lanvalor.autoventa.Model.Cliente;
import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.UI.Share.ArpaDialogFragment;
import com.lanvalor.autoventa.UI.Share.ArpaUIMessage;
import com.lanvalor.autoventa.UI.Ventas.View.ListClientesRecyclerViewAdapter;
import com.lanvalor.autoventa.UI.Ventas.ViewModel.SelectClienteViewModel;

import java.util.Observable;
import java.util.Observer;

public class SelectClienteFragment extends ArpaDialogFragment {
    SelectClienteViewModel selectClienteViewModel;

    @BindView(R.id.searchEditText) EditText searchEditText;
    @BindView(R.id.recyclerView) RecyclerView listClientesRecyclerView;
    @BindView(R.id.progressBar) ProgressBar progressBar;

    ListClientesRecyclerViewAdapter listClientesRecyclerViewAdapter;
    /**
     * Paging state for the list; onSearchEditText resets it so a new filter starts paging from the
     * beginning.
     */
    private EndlessRecyclerViewScrollListener scrollListener;

    /**
     * Set by newInstance or, after recreation, from the target fragment in onCreateView.
     */
    ClienteSelectedListener listener;

    public interface ClienteSelectedListener{
        void onSelected(Cliente cliente);
    }

    public SelectClienteFragment() { }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Replaces the default back handling with a plain dismiss of this dialog.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                dismiss();
            }
        };
    }

    /**
     * listener must be set. onSelectedCliente calls it with no null check. A fragment listener is
     * also the target fragment, which a dialog the system recreates takes it from.
     */
    public static SelectClienteFragment newInstance(ClienteSelectedListener listener) {
        SelectClienteFragment fragment = new SelectClienteFragment();
        fragment.listener = listener;
        if (listener instanceof Fragment) fragment.setTargetFragment((Fragment) listener, 0);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_add_cliente, container, false);
        ButterKnife.bind(this, v);
        // The cast fails when the target fragment does not implement ClienteSelectedListener.
        if (listener == null) listener = (ClienteSelectedListener) getTargetFragment();

        selectClienteViewModel = new SelectClienteViewModel(getActivity(), ArpaApplication.getInstance().getDatabase());
        // Observer first, then adapter and scroll listener, so the initial filterClientes load is
        // observed and has an adapter to redraw.
        setupViewModels();
        setupUI();
        selectClienteViewModel.filterClientes(null);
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
     * The selection is recorded before the listener runs, and the dialog closes straight after.
     */
    void onSelectedCliente(Cliente cliente) {
            listClientesRecyclerViewAdapter.notifyDataSetChanged();
            selectClienteViewModel.setClienteSelected(cliente);
            listener.onSelected(cliente);
            dismiss();
    }

    void onSearchEditText(String txtSearch) {
        // Reset comes before the new query so paging for the new results starts over.
        scrollListener.resetState();
        selectClienteViewModel.filterClientes(txtSearch);
    }

    //region Views
    void setupUI() {
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    String txtSearch = ((EditText)v).getText().toString();
                    onSearchEditText(txtSearch);
                    return true;
                }
                return false;
            }
        });
        // Filtering also runs on every change, so typing a word resets and queries once per
        // character; Enter then repeats the query for the full text.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtramos también al escribir
                onSearchEditText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        setupUIClientes();
    }

    void setupUIClientes() {
        ListClientesRecyclerViewAdapter.ClienteClickListener listener = new ListClientesRecyclerViewAdapter.ClienteClickListener() {
            @Override
            public void onSelected(Cliente client, int position) {
                onSelectedCliente(client);
            }
        };
        // Adapter built once over the view model's list; refreshClientes only notifies it, so
        // results appear only as changes to that same list.
        listClientesRecyclerViewAdapter = new ListClientesRecyclerViewAdapter(selectClienteViewModel.getClientes(), listener);
        listClientesRecyclerView.setAdapter(listClientesRecyclerViewAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        listClientesRecyclerView.setLayoutManager(layoutManager);

        // Called by the scroll listener to load another page; the bar is hidden again only by
        // refreshClientes, after a successful read.
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                progressBar.setVisibility(View.VISIBLE);
                searchMore();
            }
        };
        listClientesRecyclerView.addOnScrollListener(scrollListener);
    }
    //endregion

    //region Data providers
    void setupViewModels(){
        // On error it shows error_leer; other states are ignored.
        selectClienteViewModel.getReadState().addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                Bindable b = (Bindable) o;
                State state = (State) b.getValue();
                switch (state) {
                    case success:
                        refreshClientes();
                        break;

                    case error:
                        new ArpaUIMessage(getActivity()).showMessage(getString(R.string.error_leer));
                        break;
                }
            }
        });
    }

    void refreshClientes(){
        progressBar.setVisibility(View.GONE);
        listClientesRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * The next page is fetched by the view model, and its result returns through the read-state
     * observer.
     */
    void searchMore() {
        selectClienteViewModel.readMore();

    }
    //endregion
}
