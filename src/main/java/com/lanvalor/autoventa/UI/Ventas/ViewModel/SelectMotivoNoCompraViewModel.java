/*
 * Loads the full list of reasons for not buying and keeps the one the user selects.
 * readMotivosNoCompra sets readState to loading and queries a MotivosNoCompraRepositorio for all
 * rows. The callback either refills motivoNoCompras and signals success, or records an Error and
 * signals error. The view observes readState, then reads getMotivoNoCompras or getErrorValue.
 */
package com.lanvalor.autoventa.UI.Ventas.ViewModel;

import android.app.Activity;

import com.lanvalor.autoventa.Datasource.General.DataSourceError;
import com.lanvalor.autoventa.Datasource.Listener.ListEventListener;
import com.lanvalor.autoventa.Datasource.ORMLite.ArpaDatabase;
import com.lanvalor.autoventa.Datasource.ORMLite.MotivosNoCompraRepositorio;
import com.lanvalor.autoventa.General.Bindable;
import com.lanvalor.autoventa.General.State;
import com.lanvalor.autoventa.Model.MotivoNoCompra;

import java.util.ArrayList;

public class SelectMotivoNoCompraViewModel {
    public Bindable getReadState() {
        return readState;
    }

    private Bindable readState = new Bindable(State.idle);

    public Error getErrorValue() {
        return errorValue;
    }

    private Error errorValue;

    Activity activity;
    ArpaDatabase database;
    /**
     * Created once and refilled in place, so a reference taken from getMotivoNoCompras before a
     * reload sees the new rows afterwards.
     */
    ArrayList<MotivoNoCompra> motivoNoCompras = new ArrayList<>();
    public void unbind(){
        readState.deleteObservers();
    }

    public SelectMotivoNoCompraViewModel(Activity activity, ArpaDatabase database) {
        this.activity = activity;
        this.database = database;
    }

    public ArrayList<MotivoNoCompra> getMotivoNoCompras(){
        return motivoNoCompras;
    }

    MotivoNoCompra motivoNoCompraSeleccionado;

    public MotivoNoCompra getMotivoNoCompraSelected() {
        return motivoNoCompraSeleccionado;
    }

    public void setMotivoNoCompraSelected(MotivoNoCompra motivoNoCompraSeleccionado) {
        this.motivoNoCompraSeleccionado = motivoNoCompraSeleccionado;

    }



    public void readMotivosNoCompra(){

        readState.setValue(State.loading);
        MotivosNoCompraRepositorio repositorio = new MotivosNoCompraRepositorio(database,
                activity);

        repositorio.all(new ListEventListener<MotivoNoCompra>() {
            @Override
            public void onFind(ArrayList<MotivoNoCompra> elements) {
                // Clearing first keeps repeated reads from duplicating rows.
                motivoNoCompras.clear();
                motivoNoCompras.addAll(elements);
                readState.setValue(State.success);
            }

            @Override
            public void onError(DataSourceError error) {

                // Stored before the state change so an observer reacting to error can already read
                // it.
                errorValue = new Error(error.getMessage());
                readState.setValue(State.error);
            }
        });
    }
}
