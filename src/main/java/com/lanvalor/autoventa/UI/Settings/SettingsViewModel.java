/*
 * Holds the editable settings in memory between the settings screen and SettingsDatasource. read()
 * copies the stored values at once, then loads the delegation list asynchronously and reports
 * loading, success or error through the inherited state. save() writes the fields back. The
 * delegation is kept as an Empresa taken from the loaded list, while the screen works with list
 * positions. For that reason getSiglasDelegaciones, getPositionOfDelegacion and setDelegacion all
 * index the same list in the same order.
 */
package com.lanvalor.autoventa.UI.Settings;

import android.app.Activity;

import com.lanvalor.autoventa.Datasource.DelegacionesDatasource;
import com.lanvalor.autoventa.Datasource.General.DataSourceError;
import com.lanvalor.autoventa.Datasource.Listener.ListEventListener;
import com.lanvalor.autoventa.Datasource.SettingsDatasource;
import com.lanvalor.autoventa.General.State;
import com.lanvalor.autoventa.Model.Empresa;
import com.lanvalor.autoventa.Model.General.TipoLectura;
import com.lanvalor.autoventa.ViewModel.General.ViewModel;

import java.util.ArrayList;

public class SettingsViewModel extends ViewModel {

    private String servidor;
    private String repartidor;
    private String almacen;
    private Empresa delegacion;
    private int tipoLectura;
    private double iva;
    private double rec;
    private String impresora;

    /**
     * Null until the datasource callback succeeds. Every position-based method depends on it.
     */
    private ArrayList<Empresa>delegaciones;

    public SettingsViewModel(Activity activity){
        super(activity);
    }

    public void read(){
        servidor = SettingsDatasource.getIpServidor();
        repartidor = SettingsDatasource.getIdRepartidor();
        almacen = SettingsDatasource.getIdAlmacen();
        tipoLectura = SettingsDatasource.getTipoLectura();
        iva = SettingsDatasource.getIva();
        rec = SettingsDatasource.getRec();
        impresora = SettingsDatasource.getImpresora();
        readDelegaciones();
    }

    public void save(){
        SettingsDatasource.setIpServidor(servidor);
        SettingsDatasource.setIdRepartidor(repartidor);
        SettingsDatasource.setIdAlmacen(almacen);
        // When no delegation is chosen the stored id is not written, so the id saved earlier
        // stays.
        if(delegacion != null) {
            SettingsDatasource.setIdDelegacion(delegacion.getId());
        }
        SettingsDatasource.setTipoLectura(tipoLectura);
        SettingsDatasource.setIva(iva);
        SettingsDatasource.setRec(rec);
        SettingsDatasource.setImpresora(impresora);
    }

    String[] getNombresTiposLectura(){
        return TipoLectura.names(this.getContext());
    }

    String[] getSiglasDelegaciones(){

        // Returns null, not an empty array, before the list loads. The fragment uses that to skip
        // filling the spinner.
        if(delegaciones == null) return null;

        // Example: companies A, B and C give their siglas in that order, so spinner position 1
        // maps back to delegaciones.get(1) in setDelegacion.
        String[] siglas = new String[delegaciones.size()];
        for(int i = 0; i < delegaciones.size(); i++){
            siglas[i] = delegaciones.get(i).getSiglas();
        }
        return siglas;
    }

    /**
     * Returns -1 when no delegation is set or when no entry in the list has its id. A non-null
     * delegation only ever comes from the loaded list, so delegaciones is non-null whenever the
     * loop runs.
     */
    int getPositionOfDelegacion(){
        if(getDelegacion() != null) {
            for (int i = 0; i < delegaciones.size(); i++) {
                if (getDelegacion().getId() == delegaciones.get(i).getId()) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void setTipoLectura(int tipoLectura){
        this.tipoLectura = tipoLectura;
    }

    public int getTipoLectura(){
        return this.tipoLectura;
    }

    /**
     * Example: with three delegations, position 2 selects the third one, while position 3 or -1
     * clears the choice.
     */
    public void setDelegacion(int position){
        // Sin lista cargada o sin selección no hay delegación
        if(delegaciones != null && position >= 0 && delegaciones.size() > position) {
            this.delegacion = delegaciones.get(position);
        }else{
            this.delegacion = null;
        }
    }

    public String getServidor() {
        return servidor;
    }

    public void setServidor(String servidor) {
        this.servidor = servidor;
    }

    public String getRepartidor() {
        return repartidor;
    }

    public void setRepartidor(String repartidor) {
        this.repartidor = repartidor;
    }

    public String getAlmacen() {
        return almacen;
    }

    public void setAlmacen(String almacen) {
        this.almacen = almacen;
    }

    public Empresa getDelegacion() {
        return delegacion;
    }

    public double getIva() {
        return iva;
    }

    public void setIva(double iva) {
        this.iva = iva;
    }

    public double getRec() {
        return rec;
    }

    public void setRec(double rec) {
        this.rec = rec;
    }

    public String getImpresora() {
        return impresora;
    }

    public void setImpresora(String impresora) {
        this.impresora = impresora;
    }

    void readDelegaciones(){
        // Loading is published before the request starts, so observers can show progress while it
        // runs.
        getState().setValue(State.loading);

        DelegacionesDatasource.all(getActivity(), new ListEventListener<Empresa>() {
            @Override
            public void onFind(ArrayList<Empresa> list) {

                delegaciones = list;

                // The saved id, if there is one, is resolved against the freshly loaded list, so
                // the stored choice becomes the current delegation.
                String idDelegacion = SettingsDatasource.getIdDelegacion();
                if(idDelegacion != null){
                    delegacion = DelegacionesDatasource.find(idDelegacion, list);
                }

                // Success is published only after delegaciones and delegacion are set, so
                // observers that read them on success see the loaded values.
                getState().setValue(State.success);
            }

            @Override
            public void onError(DataSourceError error) {
                getState().setValue(State.error);
            }
        });
    }

    /**
     * Casts the context returned by getContext back to an Activity for the datasource call in
     * readDelegaciones.
     */
    Activity getActivity(){
        return (Activity)this.getContext();
    }
}
