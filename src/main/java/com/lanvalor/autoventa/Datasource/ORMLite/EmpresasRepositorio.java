/*
 * Repository for Empresa with only the inherited methods, on the Dao from database.getEmpresas().
 */
package com.lanvalor.autoventa.Datasource.ORMLite;

import android.app.Activity;

import com.lanvalor.autoventa.Model.Empresa;

public class EmpresasRepositorio extends ArpaRepositorio<Empresa> {

    public EmpresasRepositorio(ArpaDatabase database, Activity activity) {
        super(activity);
        setDao(database.getEmpresas());
    }
}
