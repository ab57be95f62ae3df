/*
 * Loads customers whose alias matches a text filter into one growing list, a page at a time.
 * filterClientes(text) starts a new search at offset 0, and readMore fetches the next page of the
 * same search. Both go through the package-private filterClientes(text, from), which reports
 * progress on readState. fromRegister and textFiltered hold the current search, and each callback
 * compares against them so only the page requested last is applied.
 */
package com.lanvalor.autoventa.UI.Ventas.ViewModel;

import android.app.Activity;

import com.lanvalor.autoventa.Datasource.General.DataSourceError;
import com.lanvalor.autoventa.Datasource.Listener.ListEventListener;
import com.lanvalor.autoventa.Datasource.ORMLite.ArpaDatabase;
import com.lanvalor.autoventa.Datasource.ORMLite.ClientesRepositorio;
import com.lanvalor.autoventa.General.Bindable;
import com.lanvalor.autoventa.General.State;
import com.lanvalor.autoventa.Model.Cliente;

import java.util.ArrayList;

public class SelectClienteViewModel {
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
    ArrayList<Cliente> clientes = new ArrayList<>();
    public void unbind(){
        readState.deleteObservers();
    }

    public SelectClienteViewModel(Activity activity, ArpaDatabase database) {
        this.activity = activity;
        this.database = database;
    }

    /**
     * Offset of the next page to request; a new filter resets it to 0, and it advances by 50 only
     * when a page is accepted.
     */
    Long fromRegister =0L;
    String textFiltered;
    public void filterClientes(String text){
        fromRegister = 0L;
        textFiltered = text;
        filterClientes(text, fromRegister);
    }

    public void readMore(){
        filterClientes(textFiltered, fromRegister);
    }

    void filterClientes(final String text, final Long from){
        readState.setValue(State.loading);

        ClientesRepositorio repositorio = new ClientesRepositorio(database, activity);

        repositorio.allWithAliasFiltered(text, from, new ListEventListener<Cliente>() {
            @Override
            public void onFind(ArrayList<Cliente> elements) {
                // ignore results of a filter, or of a page, that is no longer the current one
                if(from.equals(fromRegister)
                        && (text==null ? textFiltered==null : text.equalsIgnoreCase(textFiltered))){
                    // A first page replaces the list and later pages append to it. Example: filter
                    // "ana" from 0 clears the list, adds the rows, and sets fromRegister to 50;
                    // readMore then requests from 50, appends, and sets it to 100. A second
                    // readMore issued before the first answers carries the same offset of 50, so
                    // it is dropped once the first has advanced it.
                    if(fromRegister==0) {

                        clientes.clear();
                    }
                    fromRegister += 50L;
                    clientes.addAll(elements);
                    readState.setValue(State.success);
                }
            }

            @Override
            public void onError(DataSourceError error) {

                errorValue = new Error(error.getMessage());
                readState.setValue(State.error);
            }
        });
    }
    public ArrayList<Cliente> getClientes(){
        return clientes;
    }

    Cliente clienteSeleccionado;



    public Cliente getClienteSelected() {
        return clienteSeleccionado;
    }

    public void setClienteSelected(Cliente clienteSeleccionado) {
        this.clienteSeleccionado = clienteSeleccionado;

    }
}
