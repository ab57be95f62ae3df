/*
 * Repository for MotivoCambio records that adds nothing to ArpaRepositorio beyond binding the DAO
 * returned by getMotivosCambio.
 */
package com.lanvalor.autoventa.Datasource.ORMLite;

import android.app.Activity;

import com.lanvalor.autoventa.Model.MotivoCambio;

public class MotivosCambioRepositorio extends ArpaRepositorio<MotivoCambio> {
    public MotivosCambioRepositorio(ArpaDatabase arpaDatabase, Activity activity) {
        super(activity);

        setDao(arpaDatabase.getMotivosCambio());
    }
}
