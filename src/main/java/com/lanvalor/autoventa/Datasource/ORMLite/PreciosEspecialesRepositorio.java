/*
 * Repository for PrecioEspecial rows that adds a lookup keyed on terminal code and code together,
 * returning the first match.
 */
package com.lanvalor.autoventa.Datasource.ORMLite;

import android.app.Activity;

import com.lanvalor.autoventa.Model.PrecioEspecial;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

public class PreciosEspecialesRepositorio extends ArpaRepositorio<PrecioEspecial> {

    public PreciosEspecialesRepositorio(ArpaDatabase arpaDatabase, Activity activity) {
        super(activity);
        setDao(arpaDatabase.getPreciosEspeciales());
    }

    /**
     * Both TER_CODI and CODI must equal the given values; the result is null both when nothing
     * matches and when the query throws SQLException.
     */
    public PrecioEspecial find(String terminalCodigo, String codigo) {
        try {
            QueryBuilder<PrecioEspecial, String> queryBuilder = getDao().queryBuilder();
            queryBuilder.where().eq("TER_CODI", terminalCodigo)
                    .and().eq("CODI", codigo);
            return getDao().queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
