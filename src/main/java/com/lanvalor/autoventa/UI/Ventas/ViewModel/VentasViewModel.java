/*
 * Holds the delivery notes for one delivery person and one date, with a cursor for stepping
 * through them. readAlbaranes replaces the list with the repository's result for idRepartidor and
 * date. The go* methods move positionAlbaranSeleccionado within that list and return the note
 * under it. addAlbaranWith creates and inserts a new note for a customer and appends it to the
 * list. Outcomes of both loading and inserting are reported on readState.
 */
package com.lanvalor.autoventa.UI.Ventas.ViewModel;

import android.app.Activity;

import com.lanvalor.autoventa.Datasource.General.DataSourceError;
import com.lanvalor.autoventa.Datasource.Listener.ListEventListener;
import com.lanvalor.autoventa.Datasource.Listener.UpdateEventListener;
import com.lanvalor.autoventa.Datasource.ORMLite.AlbaranesRepositorio;
import com.lanvalor.autoventa.Datasource.ORMLite.ArpaDatabase;
import com.lanvalor.autoventa.Datasource.ORMLite.ClientesRepositorio;
import com.lanvalor.autoventa.General.Bindable;
import com.lanvalor.autoventa.General.State;
import com.lanvalor.autoventa.Model.Albaran;
import com.lanvalor.autoventa.Model.Cliente;

import java.util.ArrayList;
import java.util.Date;

public class VentasViewModel {
    Activity activity;
    ArpaDatabase database;
    String idRepartidor;
    Date date;

    public VentasViewModel(Activity activity, ArpaDatabase database, String idRepartidor,
                           Date date) {
        this.activity = activity;
        this.database = database;
        this.idRepartidor = idRepartidor;
        this.date = date;
    }

    public void readAlbaranes() {

        readState.setValue(State.loading);

        AlbaranesRepositorio repositorio =
                new AlbaranesRepositorio(database, activity);

        repositorio.allInRepartidorAndDateSortedByOrdenWithClienteAndDetalles(
                idRepartidor,
                date,
                new ClientesRepositorio(database, activity),
                null,
                new ListEventListener<Albaran>() {
                    @Override
                    public void onFind(ArrayList<Albaran> elements) {
                        albaranes = elements;
                        readState.setValue(State.success);
                    }

                    @Override
                    public void onError(DataSourceError error) {

                        readState.setValue(State.error);
                    }
                });
    }

    //metodos para la seleccion del cliente

    public Albaran goNext() {
        // Moves only while a next element exists; at the last of three notes (position 2) it stays
        // at 2.
        if (albaranes.size() > positionAlbaranSeleccionado + 1) {
            positionAlbaranSeleccionado++;
        }
        return getAlbaranSeleccionado();
    }

    public Albaran goBefore() {
        // Stops at 0; from the initial -1 it stays at -1 and returns null.
        if (positionAlbaranSeleccionado - 1 >= 0) {
            positionAlbaranSeleccionado--;
        }
        return getAlbaranSeleccionado();
    }

    public Albaran goFirst() {
        positionAlbaranSeleccionado = 0;
        return getAlbaranSeleccionado();
    }

    public Albaran goLast() {
        // On an empty list this yields -1, so getAlbaranSeleccionado returns null.
        positionAlbaranSeleccionado = albaranes.size() - 1;
        return getAlbaranSeleccionado();
    }

    public void addAlbaranWith(Cliente cliente) {


        // Built from the view model's date and idRepartidor, so a new note belongs to the same day
        // and delivery person as the loaded ones.
        final Albaran albaran = new Albaran(cliente, date, idRepartidor);

        readState.setValue(State.loading);
        AlbaranesRepositorio repositorioAlbaranes = new AlbaranesRepositorio(
                database,
                activity);

        //consulto el mayor id creado
        Albaran lastAlbaran = repositorioAlbaranes.lastIdAlbaran();
        // The highest existing id is read synchronously before the insert and is passed to the new
        // note only when one exists. Otherwise the note keeps whatever id its constructor gave it.
        if (lastAlbaran != null && lastAlbaran.getIdAlbaran() != null)

            albaran.updateIdAlbaranWith(lastAlbaran.getIdAlbaran());


        repositorioAlbaranes.insert(albaran, new UpdateEventListener() {
            @Override
            public void onSuccess() {
                // Appended at the end without moving the cursor, so goLast reaches it.
                albaranes.add(albaran);
                readState.setValue(State.success);
            }

            @Override
            public void onError(DataSourceError error) {
                readState.setValue(State.error);
            }
        });
    }

    public Bindable getReadState() {
        return readState;
    }

    private Bindable readState = new Bindable(State.idle);
    ArrayList<Albaran> albaranes = new ArrayList<>();

    public void unbind() {
        readState.deleteObservers();
    }

    /**
     * -1 means nothing is selected; getAlbaranSeleccionado returns null for any position outside 0
     * to size-1.
     */
    int positionAlbaranSeleccionado = -1;

    public Albaran getAlbaranSeleccionado() {

        if (positionAlbaranSeleccionado >= 0 &&
                albaranes.size() > positionAlbaranSeleccionado) {
            return albaranes.get(positionAlbaranSeleccionado);
        } else {
            return null;
        }
    }
}
