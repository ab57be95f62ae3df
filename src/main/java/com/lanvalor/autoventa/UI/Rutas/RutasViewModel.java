/*
 * Loads the albaranes of one idRepartidor for a given date, sorted by orden together with their
 * client and details, and exposes them through the inherited list and state. readRutas sets
 * loading, then queries the repository. A result sets the list before the success state, so
 * observers that read getList see the new data; a failure sets error.
 */
package com.lanvalor.autoventa.UI.Rutas;

import android.app.Activity;

import com.lanvalor.autoventa.Datasource.General.DataSourceError;
import com.lanvalor.autoventa.Datasource.Listener.ListEventListener;
import com.lanvalor.autoventa.Datasource.ORMLite.AlbaranesRepositorio;
import com.lanvalor.autoventa.Datasource.ORMLite.ArpaDatabase;
import com.lanvalor.autoventa.Datasource.ORMLite.ClientesRepositorio;
import com.lanvalor.autoventa.General.State;
import com.lanvalor.autoventa.Model.Albaran;
import com.lanvalor.autoventa.ViewModel.General.ViewModelList;

import java.util.ArrayList;
import java.util.Date;

public class RutasViewModel extends ViewModelList<Albaran> {

    /**
     * Both are fixed at construction, so another delivery person needs a new instance.
     */
    ArpaDatabase database;
    String idRepartidor;

    public RutasViewModel(Activity activity, ArpaDatabase database, String idRepartidor) {

        super(activity);

        this.database = database;
        this.idRepartidor = idRepartidor;
    }

    public void readRutas(Date date) {

        // Set before the query, so observers see loading first; RutasFragment's observer ignores
        // that value.
        getState().setValue(State.loading);

        // New repositories are built on each call. The client repository is handed to the albaran
        // query so each albaran comes back with its client filled in.
        AlbaranesRepositorio repository = new AlbaranesRepositorio(this.database, getActivity());
        ClientesRepositorio clientesRepositorio = new ClientesRepositorio(this.database, getActivity());
        repository.allInRepartidorAndDateSortedByOrdenWithClienteAndDetalles(this.idRepartidor, date, clientesRepositorio, null, new ListEventListener<Albaran>() {
            @Override
            public void onFind(ArrayList<Albaran> value) {
                // The list must be stored before success is signalled, because the success
                // observer immediately reads getList.
                setList(value);
                getState().setValue(State.success);
            }

            @Override
            public void onError(DataSourceError error) {
                getState().setValue(State.error);
            }
        });
    }

    /**
     * The repositories take an Activity, so getContext() is cast back to one; the constructor
     * passes an Activity to super for this.
     */
    Activity getActivity() {
        return (Activity) getContext();
    }

}
