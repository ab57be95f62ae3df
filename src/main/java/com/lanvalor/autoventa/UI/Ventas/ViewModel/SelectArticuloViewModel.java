/*
 * Loads the full list of articles for a selection screen and keeps the user's chosen article and
 * quantity. readArticulos sets readState to loading and asks an ArticulosRepositorio for all rows.
 * Its callback either stores the list and moves to success, or stores an Error and moves to error.
 * The view observes readState and then reads getArticulos or getErrorValue.
 */
package com.lanvalor.autoventa.UI.Ventas.ViewModel;

import android.app.Activity;

import com.lanvalor.autoventa.Datasource.General.DataSourceError;
import com.lanvalor.autoventa.Datasource.Listener.ListEventListener;
import com.lanvalor.autoventa.Datasource.ORMLite.ArpaDatabase;
import com.lanvalor.autoventa.Datasource.ORMLite.ArticulosRepositorio;
import com.lanvalor.autoventa.General.Bindable;
import com.lanvalor.autoventa.General.State;
import com.lanvalor.autoventa.Model.Articulo;

import java.util.ArrayList;

public class SelectArticuloViewModel {
    public Bindable getReadState() {
        return readState;
    }

    /**
     * Starts idle and goes through loading to success or error on each readArticulos call.
     */
    private Bindable readState = new Bindable(State.idle);

    public Error getErrorValue() {
        return errorValue;
    }

    private Error errorValue;

    Activity activity;
    ArpaDatabase database;
    ArrayList<Articulo> articulos;

    public void unbind(){
        readState.deleteObservers();
    }

    public SelectArticuloViewModel(Activity activity, ArpaDatabase database) {
        this.activity = activity;
        this.database = database;
    }

    public void readArticulos(){

        readState.setValue(State.loading);

        ArticulosRepositorio repositorio = new ArticulosRepositorio(database, activity);

        repositorio.all(new ListEventListener<Articulo>() {
            @Override
            public void onFind(ArrayList<Articulo> elements) {
                // Replaces the list reference instead of filling an existing list, so getArticulos
                // returns null until the first successful read.
                articulos = elements;
                readState.setValue(State.success);
            }

            @Override
            public void onError(DataSourceError error) {

                // Set before the state change so an observer reacting to error finds the message
                // already in place.
                errorValue = new Error(error.getMessage());
                readState.setValue(State.error);
            }
        });
    }

    public ArrayList<Articulo> getArticulos(){
        return articulos;
    }

    Articulo articuloSelected;



    public Articulo getArticuloSelected() {
        return articuloSelected;
    }

    public void setArticuloSelected(Articulo articuloSelected) {
        this.articuloSelected = articuloSelected;

    }

    int cantidad;


    public void updateCantidad(int newCantidad) {
        this.cantidad = newCantidad;

    }
}
