/*
 * Repository for MotivoNoCompra rows, bound to the DAO from getMotivosNoCompra, that overrides
 * find so a reason is looked up by its CODIGO column.
 */
package com.lanvalor.autoventa.Datasource.ORMLite;

import android.app.Activity;

import com.lanvalor.autoventa.Model.MotivoNoCompra;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

public class MotivosNoCompraRepositorio extends ArpaRepositorio<MotivoNoCompra> {

    public MotivosNoCompraRepositorio(ArpaDatabase arpaDatabase, Activity activity) {
        super(activity);
        setDao(arpaDatabase.getMotivosNoCompra());
    }

    /**
     * Returns the first row whose CODIGO equals codigo, or null when nothing matches or the query
     * throws SQLException, after printing the trace.
     */
    @Override
    public MotivoNoCompra find(String codigo) {
        try {
            QueryBuilder<MotivoNoCompra, String> queryBuilder = getDao().queryBuilder();
            queryBuilder.where().eq("CODIGO", codigo);
            return getDao().queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
