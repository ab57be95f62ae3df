/*
 * Repository for Tarifa price rows that looks up a tariff entry by tariff and article code, and
 * loads every tariff line by joining TARIFESART with TARIFES. The load runs on a background
 * thread, converts each raw row with parse, and delivers the list or a read error to the listener
 * on the activity's UI thread.
 */
package com.lanvalor.autoventa.Datasource.ORMLite;

import android.app.Activity;

import com.lanvalor.autoventa.Datasource.General.DataSourceError;
import com.lanvalor.autoventa.Datasource.Listener.ListEventListener;
import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.Model.Tarifa;
import com.lanvalor.autoventa.R;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;

public class TarifasRepositorio extends ArpaRepositorio<Tarifa> {

    public TarifasRepositorio(ArpaDatabase arpaDatabase, Activity activity) {
        super(activity);
        setDao(arpaDatabase.getTarifas());
    }

    /**
     * Both TAR_CODI and ART_CODI must match; returns the first hit, or null when none matches or
     * the query throws SQLException.
     */
    public Tarifa find(String tarifaCodigo, String articuloCodigo) {
        try {
            QueryBuilder<Tarifa, String> queryBuilder = getDao().queryBuilder();
            queryBuilder.where().eq("TAR_CODI", tarifaCodigo)
                    .and().eq("ART_CODI", articuloCodigo);
            return getDao().queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void execSqlForLoadFromServer(final ListEventListener<Tarifa> listEventListener) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The join pairs each article price line with its tariff header on both code
                    // and SA_CODSA, taking the header's DTO as the extra-discount column aliased
                    // DTE.
                    String sql = "SELECT D.TAR_CODI, D.TAR_SA_CODSA, D.ART_CODI, D.ART_SA_CODSA, D.UNITAT, D.PREU, C.DTO DTE, D.DESDE, D.HASTA, " +
                                    "D.TARART_ID " +
                                    "FROM TARIFESART D, TARIFES C " +
                                    "WHERE D.TAR_CODI=C.CODI AND D.TAR_SA_CODSA=C.SA_CODSA";

                    GenericRawResults<String[]> genericRawResults = getDao().queryRaw(sql);

                    final ArrayList<Tarifa> tarifas = new ArrayList<>();

                    // Each row is converted by parse, which relies on the SELECT column order.
                    for (String[] values: genericRawResults){
                        tarifas.add(parse(values));
                    }

                    // Results are closed before the list is handed to the UI thread.
                    genericRawResults.close();

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listEventListener.onFind(tarifas);
                        }
                    });

                } catch (SQLException e) {
                    // Only SQLException reaches this handler; it prints the trace and reports
                    // error_leer through the listener on the UI thread.
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listEventListener.onError(new DataSourceError(activity.getString(R.string.error_leer)));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Maps a raw row by position: values[0] to values[9] are TAR_CODI, TAR_SA_CODSA, ART_CODI,
     * ART_SA_CODSA, UNITAT, PREU, DTE, DESDE, HASTA and TARART_ID, so any change to the SELECT
     * list must be mirrored here.
     */
    private Tarifa parse(String[] values){

        Tarifa tarifa = new Tarifa();

        tarifa.setId(values[0]);
        tarifa.setIdEmpresa(values[1]);
        tarifa.setIdArticulo(values[2]);
        tarifa.setIdArticuloEmpresa(values[3]);
        tarifa.setUnidad(values[4]);
        // Price and discount go through UtilsGeneral.parseDouble, while the dates stay as the
        // strings the query returned.
        tarifa.setPrecio(UtilsGeneral.parseDouble(values[5]));
        tarifa.setDescuentoAdicional(UtilsGeneral.parseDouble(values[6]));
        tarifa.setFechaDesde(values[7]);
        tarifa.setFechaHasta(values[8]);
        tarifa.setIdTarifaArticulo(values[9]);

        return tarifa;
    }
}
