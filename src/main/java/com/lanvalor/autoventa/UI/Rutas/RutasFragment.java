/*
 * Shows the route of the delivery person stored in settings for one date. On view creation it
 * lists today's albaranes. Tapping the date field opens a date picker, and each picked date is
 * written into the field and read again. Every read builds a new RutasViewModel, observes its
 * state, and on success puts a new adapter over the view model's list; an error shows a message.
 */
package com.lanvalor.autoventa.UI.Rutas;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvalor.autoventa.Application.ArpaApplication;
import com.lanvalor.autoventa.Datasource.SettingsDatasource;
import com.lanvalor.autoventa.General.Bindable;
import com.lanvalor.autoventa.General.State;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.R;
import com.lanvalor.autoventa.UI.Share.ArpaDatePickerFragment;
import com.lanvalor.autoventa.UI.Share.ArpaFragment;
import com.lanvalor.autoventa.UI.Share.ArpaUIMessage;

import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class RutasFragment extends ArpaFragment {

    private RutasViewModel rutasViewModel;

    private ListRutasRecyclerViewAdapter listRutasRecyclerViewAdapter;

    @BindView(R.id.fechaEditText)
    TextView fechaEditText;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Registers the fragment for options menu callbacks from the hosting activity.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ruta, container, false);
        // Binding must come before setupUI and readRutas, which use fechaEditText and, through
        // showRutas, recyclerView.
        ButterKnife.bind(this, view);

        setupUI();
        readRutas(new Date());

        return view;
    }

    @OnClick(R.id.fechaEditText)
    void onFechaTextView() {

        // Reads the field back in the same format setupUI writes. Text that does not parse gives
        // null, and the picker then opens on today.
        Date date = UtilsGeneral.dateFormatoGeneral(fechaEditText.getText().toString());
        if (date == null) {
            date = new Date();
        }

        ArpaDatePickerFragment frag = ArpaDatePickerFragment.newInstance(date,
                new ArpaDatePickerFragment.TimePickedListener() {
                    @Override
                    public void onTimePicked(Calendar calendar) {

                        hideSoftKeyBoard();
                        Date date = calendar.getTime();
                        fechaEditText.setText(UtilsGeneral.fechaFormatoGeneral(date));

                        // Each picked date starts a new read with its own view model.
                        readRutas(date);

                    }
                });
        // The picker is tagged with its class name in the fragment manager.
        frag.show(getFragmentManager(), ArpaDatePickerFragment.class.getName());
    }

    void setupUI() {

        fechaEditText.setText(UtilsGeneral.fechaFormatoGeneral(new Date()));
    }


    void readRutas(Date date) {

        // Without a valid idRepartidor the method returns before any read. The previous view model
        // and the list stay as they were, and no message is shown.
        String idRepartidor = SettingsDatasource.getIdRepartidor();
        if (!UtilsGeneral.isValid(idRepartidor)) {
            return;
        }

        // View Model inicializacion
        rutasViewModel = new RutasViewModel(getActivity(),ArpaApplication.getInstance().getDatabase(), idRepartidor);
        // The observer is added before readRutas, so a state set synchronously is not missed. It
        // removes itself on success or error and ignores loading, so it is still registered for
        // the final state. Each call builds a new view model, so an earlier read still reports to
        // its own observer, which shows nothing once a newer read has replaced its view model.
        rutasViewModel.getState().addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {

                Bindable<State> state = (Bindable<State>) o;
                // Checked by identity against the field, which always holds the newest view
                // model's state.
                if (state != rutasViewModel.getState()) {
                    state.deleteObserver(this);
                    return;
                }
                // loading has no case, so the observer stays registered through it.
                switch (state.getValue()) {
                    case success:
                        rutasViewModel.getState().deleteObserver(this);
                        showRutas();
                        break;
                    case error:
                        rutasViewModel.getState().deleteObserver(this);
                        ArpaUIMessage arpaUIMessage = new ArpaUIMessage(getActivity());
                        arpaUIMessage.showMessage(getString(R.string.error_leer));
                        break;
                }
            }
        });

        rutasViewModel.readRutas(date);
    }

    /**
     * Called only after the view model reports success. Each call replaces the adapter with a new
     * one whose click listener is null, so tapping a row does nothing.
     */
    void showRutas() {
        // Adapter inicializacion
        listRutasRecyclerViewAdapter = new ListRutasRecyclerViewAdapter(rutasViewModel.getList(),
                null);
        recyclerView.setAdapter(listRutasRecyclerViewAdapter);
    }

}
